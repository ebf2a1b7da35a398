/*
 * Plug-in activator kept as a static singleton that restarts the Jersey bundles on start and hands
 * out a shared log facade and registry images. The logger is built lazily on first use and prints
 * to standard output when no bundle is attached, so it also works in plain tests.
 */
package com.syveno.rider.sus;

import com.syveno.rider.commons.Bundles;
import com.syveno.rider.commons.logging.RiderLogFacade;
import com.syveno.rider.commons.ui.ImagesActivatorSupport;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends ImagesActivatorSupport {
	private static Activator instance;
	private static RiderLogFacade logger;

	public Activator() {
		instance = this;
	}

	public static Activator getDefault() {
		if (instance == null) {
			instance = new Activator();
		}
		return instance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

        // Dependents go down first and come up last: client is stopped before core and started
        // after it.
        Bundles.stopBundle(context, "jersey-client");
        Bundles.stopBundle(context, "jersey-core");

        Bundles.startBundle(context, "jersey-core");
        Bundles.startBundle(context, "jersey-client");
	}

	public static RiderLogFacade getLogger() {
		if (logger == null) {
			ILog log = getDefault().getBundle() != null ? getDefault().getLog() : null;
			if (log == null) {
				// lets handle running in test cases with no platform setup
				log = new ILog() {
					public void addLogListener(ILogListener listener) {
					}

					public Bundle getBundle() {
						return null;
					}

					public void log(IStatus status) {
						System.out.println(status);
					}

					public void removeLogListener(ILogListener listener) {
					}
				};
			}
			logger = RiderLogFacade.getLog(log);
		}
		return logger;
	}

	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}
}
