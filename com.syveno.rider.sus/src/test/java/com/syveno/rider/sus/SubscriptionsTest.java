/*
 * Tests license text parsing and status rules, loading with no license or an unverifiable one, and
 * installing a chosen license file; each test runs under a temporary user.home, so the real
 * license directory is never read or changed.
 */
package com.syveno.rider.sus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubscriptionsTest {
    @TempDir
    Path home;
    private String realHome;

    @BeforeEach
    void useTemporaryHome() {
        // Saved before the change so that restoreHome can put it back for later tests in the same
        // JVM.
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    private static LicenseStatus prodStatus(int daysFromToday) {
        // LocalDate prints as yyyy-MM-dd, the form the prod line is parsed in; the date is
        // relative to today so the test does not age.
        return Subscriptions.parse("prod=" + LocalDate.now().plusDays(daysFromToday)).getProdStatus();
    }

    @Test
    void statusRules() {
        // Thirty days out is Valid, three days and today are ExpiresSoon, and yesterday is
        // Expired, so the day of expiry itself still counts as usable.
        assertEquals(LicenseStatus.Valid, prodStatus(30));
        assertEquals(LicenseStatus.ExpiresSoon, prodStatus(3));
        assertEquals(LicenseStatus.ExpiresSoon, prodStatus(0));
        assertEquals(LicenseStatus.Expired, prodStatus(-1));

        // Without any date line both subscriptions are None, and the user name comes from the u
        // line.
        Subscriptions none = Subscriptions.parse("u=someone");
        assertEquals("someone", none.getUserName());
        assertEquals(LicenseStatus.None, none.getDevStatus());
        assertFalse(none.isProdValid());

        Subscriptions prodOnly = Subscriptions.parse("prod=" + LocalDate.now().plusDays(30));
        // With no dev line the dev status follows the prod one, so a prod subscriber counts as a
        // dev subscriber.
        assertEquals(LicenseStatus.Valid, prodOnly.getDevStatus());
        assertTrue(prodOnly.isDevSubscriber());

        // A dev line overrides that: dev expired two days ago and is Expired even though prod is
        // Valid.
        Subscriptions both = Subscriptions.parse("prod=" + LocalDate.now().plusDays(30) + "\ndev=" + LocalDate.now().minusDays(2));
        assertEquals(LicenseStatus.Expired, both.getDevStatus());
        assertEquals(LicenseStatus.Valid, both.getProdStatus());
    }

    @Test
    void loadWithoutLicenseGivesDefaultSubscriptions() throws Exception {
        Subscriptions subscriptions = Subscriptions.load();

        // Without a license file the user name falls back to the system property user.name.
        assertEquals(System.getProperty("user.name"), subscriptions.getUserName());
        assertEquals(LicenseStatus.None, subscriptions.getDevStatus());
        assertEquals(LicenseStatus.None, subscriptions.getProdStatus());
    }

    @Test
    void loadThrowsForLicenseThatNoKeyVerifies() throws Exception {
        File dir = Subscriptions.getFuseSourceDirectory();
        dir.mkdirs();
        // The file holds Base64 text that no key verifies; load must throw instead of answering
        // default subscriptions.
        Files.writeString(new File(dir, Subscriptions.LICENSE_FILE).toPath(), "bm90IGEgbGljZW5zZQ==");

        assertThrows(Exception.class, Subscriptions::load);
    }

    @Test
    void installLicenseFileCopiesAndKeepsTheOldOne() throws Exception {
        Path chosen = Files.writeString(home.resolve("new.key"), "new license");
        File dir = Subscriptions.getFuseSourceDirectory();
        dir.mkdirs();
        Files.writeString(new File(dir, Subscriptions.LICENSE_FILE).toPath(), "old license");

        assertTrue(Subscriptions.installLicenseFile(chosen.toString()));

        assertEquals("new license", Files.readString(new File(dir, Subscriptions.LICENSE_FILE).toPath()));
        // A backup is named license.key- followed by a timestamp down to the millisecond, laid out
        // as year-month-day_hour-minute-second-millis.
        File[] backups = dir.listFiles((d, name) -> name.matches("license\\.key-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d{3}"));
        assertEquals(1, backups.length);
        assertArrayEquals("old license".getBytes(), Files.readAllBytes(backups[0].toPath()));
    }

    @Test
    void installLicenseFileAnswersFalseForUnreadablePath() {
        assertFalse(Subscriptions.installLicenseFile(home.resolve("missing.key").toString()));
        // An unreadable source answers false before the license directory is even created.
        assertFalse(Subscriptions.getFuseSourceDirectory().exists());
    }
}
