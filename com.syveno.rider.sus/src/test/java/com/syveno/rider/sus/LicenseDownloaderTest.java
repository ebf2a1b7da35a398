/*
 * Runs the license download against a local site that refuses every login, and checks the
 * hidden-field parser on a small HTML form.
 */
package com.syveno.rider.sus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import licensing.LicensingSite;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseDownloaderTest {
    private static HttpServer site;

    /**
     * LicenseDownloader reads its site once, when its class loads.
     */
    @BeforeAll
    static void startSite() throws Exception {
        // Port 0 lets the system pick a free port; the property below is built from the port
        // actually bound.
        site = LicensingSite.start(0);
        System.setProperty("rider.licensing.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopSite() {
        site.stop(0);
    }

    @Test
    void downloadIsRefusedAndWritesNothing(@TempDir Path home) throws Exception {
        // The license directory is taken from user.home, so pointing it at the temporary directory
        // keeps the real license out of reach.
        System.setProperty("user.home", home.toString());
        File dir = Subscriptions.getFuseSourceDirectory();
        dir.mkdirs();
        File license = Files.writeString(new File(dir, Subscriptions.LICENSE_FILE).toPath(), "old license").toFile();

        InvalidUserOrPasswordException refused = assertThrows(InvalidUserOrPasswordException.class,
                () -> Subscriptions.downloadLicense("someone", "secret"));

        assertEquals("Invalid user name or password", refused.getMessage());
        // The directory must still hold only the old license: a refused login leaves no backup and
        // no partial download.
        assertArrayEquals(new String[] { Subscriptions.LICENSE_FILE }, dir.list());
        assertEquals("old license", Files.readString(license.toPath()));
    }

    @Test
    void parseHiddenFormField() {
        LicenseDownloader downloader = new LicenseDownloader();
        String html = "<form>\n<input type=\"hidden\" name=\"authenticity_token\" value=\"a1B2_c3\">\n</form>";

        assertEquals("a1B2_c3", downloader.parseHiddenFormField(html, "authenticity_token"));
        // Answers null when the form has no field of that name.
        assertNull(downloader.parseHiddenFormField(html, "eloqua_customer_guid"));
    }
}
