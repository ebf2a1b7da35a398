/*
 * Checked exception with a fixed message, thrown when a login is rejected.
 */
package com.syveno.rider.sus;

public class InvalidUserOrPasswordException extends Exception {
    private static final long serialVersionUID = -6255330781194420465L;

    public InvalidUserOrPasswordException() {
        super("Invalid user name or password");
    }
}
