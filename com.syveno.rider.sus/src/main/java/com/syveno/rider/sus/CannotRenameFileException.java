package com.syveno.rider.sus;

import java.io.File;

/**
 * Thrown when an existing license file cannot be moved aside to its backup name.
 */
public class CannotRenameFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CannotRenameFileException(File from, File to) {
        // Both paths go into the message, source first.
        super("Cannot rename " + from + " to " + to);
    }
}
