/*
 * Checked exception carrying the directory that could not be created, so callers can report its
 * path.
 */
package com.syveno.rider.sus;

import java.io.File;

public class CouldNotCreateDirectoryException extends Exception {
    private static final long serialVersionUID = 4272991754932938128L;
    private final File directory;

    public CouldNotCreateDirectoryException(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
