package com.syveno.rider.commons.ui;

import java.net.URL;
import java.util.Enumeration;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * A plug-in whose image registry holds each image in the bundle's icons/ folder, keyed by its
 * file name.
 */
public abstract class ImagesActivatorSupport extends AbstractUIPlugin {

    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        Bundle bundle = getBundle();
        // findEntries gives null when nothing matches, so a missing or empty icons folder leaves
        // the registry empty. False keeps subfolders out.
        Enumeration<URL> icons = bundle != null ? bundle.findEntries("icons", "*", false) : null;
        while (icons != null && icons.hasMoreElements()) {
            URL url = icons.nextElement();
            String path = url.getPath();
            // The key is the text after the last slash, so "/icons/subscriptions.jpg" becomes
            // "subscriptions.jpg".
            registry.put(path.substring(path.lastIndexOf('/') + 1), ImageDescriptor.createFromURL(url));
        }
    }
}
