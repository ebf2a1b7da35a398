/*
 * Stand-in: a small replacement for the IOUtil of an outside library that cannot be had here,
 * written from the calls that this project makes to it and holding only those.
 */
package org.fusesource.scalate.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class IOUtil {

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] loadBytes(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the text of the file in the given charset, or null when it cannot be read.
     */
    public static String loadTextFile(File file, String charset) {
        try {
            return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the file in UTF-8, replacing what it held.
     */
    public static void writeText(File file, String text) {
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
