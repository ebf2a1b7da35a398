package com.syveno.rider.commons;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Stops and starts the installed bundles that carry a given Bundle-Name header. A name that no
 * installed bundle carries is skipped.
 */
public class Bundles {

    public static void stopBundle(BundleContext context, String bundleName) throws BundleException {
        for (Bundle bundle : context.getBundles()) {
            // Every bundle with this name is stopped, not just the first. A bundle without the
            // header never matches, and a null bundleName throws.
            if (bundleName.equals(bundle.getHeaders().get(Constants.BUNDLE_NAME))) {
                bundle.stop();
            }
        }
    }

    public static void startBundle(BundleContext context, String bundleName) throws BundleException {
        for (Bundle bundle : context.getBundles()) {
            if (bundleName.equals(bundle.getHeaders().get(Constants.BUNDLE_NAME))) {
                bundle.start();
            }
        }
    }
}
