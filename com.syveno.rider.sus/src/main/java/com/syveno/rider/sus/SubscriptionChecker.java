/*
 * Decides whether the development or production subscription allows use by loading the local
 * license and mapping its status to a boolean, and shows the matching expired, expiring or
 * required dialog on the UI thread. Each dialog kind has its own static flag, so a request for
 * that dialog made while its task is running is dropped, and the expiring warning is further
 * limited to once every 24 hours through a shared timestamp. Load failures are only logged.
 */
package com.syveno.rider.sus;

import com.syveno.rider.sus.dialog.SubscriptionDialogSupport;
import com.syveno.rider.sus.dialog.SubscriptionExpiredDialog;
import com.syveno.rider.sus.dialog.SubscriptionExpiringDialog;
import com.syveno.rider.sus.dialog.SubscriptionRequiredDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SubscriptionChecker {
    /**
     * Time in milliseconds when the expiring warning was last opened; null until the first one.
     */
    private static transient Long lastShownWarning = null;
    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    private static AtomicBoolean flagSubscriptionRequiredDialog = new AtomicBoolean(false);
    private static AtomicBoolean flagSubscriptionExpiredDialog = new AtomicBoolean(false);
    private static AtomicBoolean flagSubscriptionAboutToExpireDialog = new AtomicBoolean(false);

    /**
     * Returns true if the local license has a valid DEV subscription
     */
    public static boolean isDevSubscriptionValid() {
        return isSubscriptionValid("Development");
    }

    public static boolean isProdSubscriptionValid() {
        return isSubscriptionValid("Production");
    }

    /**
     * Returns true if the subscription is valid, otherwise shows a dialog telling the user
     * that the subscription is required or has expired.
     */
    public static boolean isSubscriptionValid(String name) {
        try {
            Subscriptions subscriptions = Subscriptions.load();

            // Any name starting with P, in any case, selects production, e.g. Production; all
            // others, e.g. Development, select development.
            boolean production = name.toUpperCase().startsWith("P");
            LicenseStatus status = production ? subscriptions.getProdStatus() : subscriptions.getDevStatus();
            Date date = production ? subscriptions.getProdExpiryDate() : subscriptions.getDevExpiryDate();
            switch (status) {
                // Expired falls out of the switch to return false; ExpiresSoon still returns true
                // after queueing the warning.
                case Expired:
                    displaySubscriptionExpiredDialog(name, date);
                    break;
                case Valid:
                    return true;
                case ExpiresSoon:
                    displaySubscriptionAboutToExpireWarning(name, date);
                    return true;
                case None:
                default:
                    displaySubscriptionRequiredDialog(name);
            }
        } catch (Exception e) {
            // Any failure while loading or parsing is logged and counts as not valid.
            displayFailedToloadSubscriptionDialog(e);
        }
        return false;
    }

    protected static void displaySubscriptionRequiredDialog(final String name) {
        runIfNotVisible(flagSubscriptionRequiredDialog, new Runnable() {
            public void run() {
                SubscriptionDialogSupport dialog = new SubscriptionRequiredDialog(
                        getActiveShell(), name);
                dialog.open();
            }
        });
    }

    protected static void displaySubscriptionExpiredDialog(final String name, final Date date) {
        runIfNotVisible(flagSubscriptionExpiredDialog, new Runnable() {
            public void run() {
                SubscriptionExpiredDialog dialog = new SubscriptionExpiredDialog(
                        getActiveShell(), name, format(date));
                dialog.open();
            }
        });
    }

    protected static void displaySubscriptionAboutToExpireWarning(final String name, final Date date) {
        runIfNotVisible(flagSubscriptionAboutToExpireDialog, new Runnable() {
            public void run() {
                // show the warning at most once a day
                long now = System.currentTimeMillis();
                // 24 hours is 86,400,000 ms; a warning an hour after the last one is skipped, one
                // a day later is shown.
                if (lastShownWarning != null && now - lastShownWarning < 1000 * 60 * 60 * 24) {
                    return;
                }
                lastShownWarning = now;

                SubscriptionExpiringDialog dialog = new SubscriptionExpiringDialog(
                        getActiveShell(), name, format(date));
                dialog.open();
            }
        });
    }

    /**
     * Queues the task on the SWT UI thread and returns at once. The flag stays set while the task
     * runs, so a second request for the same dialog that runs while it is set is skipped rather
     * than retried.
     */
    protected static void runIfNotVisible(final AtomicBoolean flag, final Runnable runnable) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (flag.compareAndSet(false, true)) {
                    runnable.run();
                    flag.set(false);
                }
            }
        });
    }

    protected static void displayFailedToloadSubscriptionDialog(final Exception e) {
        Activator.getLogger().warning("Failed to load subscription: " + e, e);
    }

    /**
     * Display.getCurrent is null off the UI thread, giving a null parent shell; the dialogs are
     * opened from asyncExec tasks, which run on the UI thread.
     */
    protected static Shell getActiveShell() {
        try {
            Display current = Display.getCurrent();
            return current != null ? current.getActiveShell() : null;
        } catch (Exception e) {
            Activator.getLogger().debug("Caught: " + e, e);
        }
        return null;
    }

    /**
     * Uses the shared long-style date format of the default locale.
     */
    protected static String format(Date date) {
        return dateFormat.format(date);
    }
}
