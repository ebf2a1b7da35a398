package com.syveno.rider.example;

import com.syveno.rider.sus.SubscriptionChecker;

import org.eclipse.core.runtime.ILog;
import org.eclipse.ui.IStartup;

/**
 * Example caller of SubscriptionChecker: checks both subscriptions once after the workbench starts
 * and logs the answers.
 */
public class SubscriptionCheckExample implements IStartup {

    /**
     * Eclipse calls this off the UI thread once the workbench is up. With no license installed,
     * the dev check opens a dialog, as SubscriptionCheckerTest shows.
     */
    @Override
    public void earlyStartup() {
        ILog log = ILog.of(SubscriptionCheckExample.class);
        log.info("Development subscription valid: " + SubscriptionChecker.isDevSubscriptionValid());
        log.info("Production subscription valid: " + SubscriptionChecker.isProdSubscriptionValid());
    }
}
