/*
 * Holds the texts of the subscription dialogs and the preference page as static fields, filled
 * once when the class loads, so they are read straight from the fields with no lookup call.
 */
package com.syveno.rider.sus;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the subscription dialogs and the preference page, from messages.properties.
 */
public class Messages extends NLS {
    /**
     * A base name, not a file path: it resolves to messages.properties, and any locale variants of
     * it, in this package.
     */
    private static final String BUNDLE_NAME = "com.syveno.rider.sus.messages";

    public static String openFuseSourceButtonLabel;
    public static String openSubscriptionPreferencesButtonLabel;
    public static String subscriptionExpiredDialogTitle;
    public static String subscriptionExpiredLabel;
    public static String subscriptionExpiringDialogTitle;
    public static String subscriptionExpiringLabel;
    public static String subscriptionRequiredDialogTitle;
    public static String subscriptionRequiredLabel;
    public static String subscriptionRequiredAfterIconLabel;
    public static String linkBlueLabelPart;
    public static String linkToFuseSourceLabel;
    public static String subscriberName;
    public static String subscriberPassword;
    public static String subscriberExpDate;
    public static String downloadLicenseLabel;
    public static String installLicenseLabel;
    public static String installLicenseFileDialogText;
    public static String licenseInstalledTitle;
    public static String licenseInstalledText;
    public static String licenseNotInstalledTitle;
    public static String licenseNotInstalledText;
    public static String subscriptionPageDescription;

    static {
        // Fills each field from the key of the same name, so renaming a field without its key
        // still compiles but leaves that field with a missing-message text.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
