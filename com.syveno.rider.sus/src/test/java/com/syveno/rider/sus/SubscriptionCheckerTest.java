/*
 * Checks that with no license under user.home the dev check answers false and a
 * subscription-required window appears; a timer finds and closes that window.
 */
package com.syveno.rider.sus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens SWT windows: needs a display (Xvfb in CI).
 */
class SubscriptionCheckerTest {

    @Test
    void noLicenseAnswersFalseAndOpensRequiredDialog(@TempDir Path home) {
        System.setProperty("user.home", home.toString());
        Display display = Display.getDefault();
        StringBuilder title = new StringBuilder();
        // Every 100 ms looks for a visible shell; the first one found has its title recorded and
        // is closed, otherwise the check is scheduled again.
        Runnable closeDialog = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible()) {
                        title.append(shell.getText());
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialog);

        // The timer fires whether the window opens inside this call, through its own event loop,
        // or later, so the call cannot hang on it.
        assertFalse(SubscriptionChecker.isDevSubscriptionValid());

        // Pumps events for up to 20 s until the timer has recorded a title; readAndDispatch
        // answers false when idle, and sleep then waits for the next event or timer.
        long deadline = System.currentTimeMillis() + 20000;
        while (title.length() == 0 && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(title.toString().contains("Development Subscription Required"), title.toString());
        display.dispose();
    }
}
