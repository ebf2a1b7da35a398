/*
 * Holds a user's development and production expiry dates and turns them into a license status.
 * load reads .fusesource/license.key under the user home through LicenseParser, which decrypts it
 * and hands the text to parse; without the file it returns an instance with only the user name,
 * whose statuses are None. downloadLicense and installLicenseFile both write that file after
 * renaming any existing one to a timestamped backup. The date formats are shared static instances.
 */
package com.syveno.rider.sus;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.fusesource.scalate.util.IOUtil;

public class Subscriptions {
    /**
     * Seven days in milliseconds, 604,800,000.
     */
    protected static final long EXPIRE_SOON = 1000 * 60 * 60 * 24 * 7;
    public static final String FUSESOURCE_DIR = ".fusesource";
    public static final String LICENSE_FILE = "license.key";

    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Backup suffix: a dash, the date, then hour (kk, 1 to 24), minutes, seconds and milliseconds.
     */
    protected static SimpleDateFormat timestampFormat = new SimpleDateFormat("-yyyy-MM-dd_kk-mm-ss-SSS");
    private String userName;
    private Date devExpiryDate;
    private Date prodExpiryDate;
    private Properties properties;

    /**
     * Returns the subscriptions loaded from the local FuseSource directory
     */
    public static Subscriptions load() throws Exception {
        File fuseDir = getFuseSourceDirectory();
        // A missing directory or file is not an error; it only leads to the default instance
        // below.
        if (fuseDir.exists() && fuseDir.isDirectory()) {
            File license = new File(fuseDir, LICENSE_FILE);
            if (license.exists() && license.isFile()) {
                LicenseParser parser = new LicenseParser();
                try (FileInputStream in = new FileInputStream(license)) {
                    // The stream is closed by try-with-resources even if decrypting or parsing
                    // fails.
                    return parser.parse(in);
                }
            } else {
                Activator.getLogger().debug("No FuseSource license file: " + license);
            }
        } else {
            Activator.getLogger().debug("No FuseSource directory: " + fuseDir);
        }


        // lets create a default subscriptions...
        String userName = System.getProperty("user.name", null);
        return new Subscriptions(userName);
    }

    /**
     * Automatically downloads the FuseSource license for the given user and password
     */
    public static void downloadLicense(String userName, String password) throws CouldNotCreateDirectoryException, CannotRenameFileException, InvalidUserOrPasswordException {
        // The download happens before the directory is touched, so a rejected login leaves the
        // existing file in place.
        Activator.getLogger().debug("Attempting to download the subscription file!");

        LicenseDownloader downloader = new LicenseDownloader();
        downloader.setUserName(userName);
        downloader.setPassword(password);
        String license = downloader.downloadLicenseFile();

        File fuseDir = getFuseSourceDirectory();
        // mkdirs may fail or find the directory already present; the exists and isDirectory check
        // below decides either way.
        fuseDir.mkdirs();
        if (fuseDir.exists() && fuseDir.isDirectory()) {
            File outFile = new File(fuseDir, Subscriptions.LICENSE_FILE);

            // Back up an existing license file under a timestamped name.
            if (outFile.exists()) {
                File newFile = null;

                // Each pass builds a name from the current time to the millisecond; if that name
                // exists, the loop sleeps up to two seconds at random and tries a new time.
                while (true) {
                    newFile = new File(fuseDir, Subscriptions.LICENSE_FILE + timestampFormat.format(new Date()));

                    if (!newFile.exists()) {
                        if (!outFile.renameTo(newFile)) {
                            throw new CannotRenameFileException(outFile, newFile);
                        } else {
                            break;
                        }
                    }
                    // The backup name is taken; wait a moment and try again.
                    try {
                        Thread.sleep(Math.round(2000 * Math.random()));
                    } catch (InterruptedException ie) {
                    }
                }
            }
            // Written only after any old file has been renamed away.
            IOUtil.writeText(outFile, license);
        } else {
            throw new CouldNotCreateDirectoryException(fuseDir);
        }
    }

    /**
     * Resolves .fusesource under user.home, or under the working directory when that property is
     * absent; it does not create the directory.
     */
    public static File getFuseSourceDirectory() {
        // the .fusesource folder in the user's home directory
        File homeDir = new File(System.getProperty("user.home", "."));
        Activator.getLogger().debug("Home dir is: " + homeDir);
        File fuseDir = new File(homeDir, FUSESOURCE_DIR);

        return fuseDir;
    }

    public static boolean installLicenseFile(String path) {

        Activator.getLogger().debug("Attempting to manually install the subscription file " + path);

        String license = null;

        // Reads with the platform default charset; a null result is treated as unreadable below.
        license = IOUtil.loadTextFile(new File(path), Charset.defaultCharset().name());

        if (license == null) {
            Activator.getLogger().error("Unable to read the FuseSource license file " + path);
            return false;
        }

        File fuseDir = getFuseSourceDirectory();
        fuseDir.mkdirs();
        if (fuseDir.exists() && fuseDir.isDirectory()) {
            File outFile = new File(fuseDir, Subscriptions.LICENSE_FILE);

            // Back up an existing license file under a timestamped name.
            if (outFile.exists()) {
                File newFile = null;

                while (true) {
                    newFile = new File(fuseDir, Subscriptions.LICENSE_FILE + timestampFormat.format(new Date()));

                    if (!newFile.exists()) {
                        // Unlike downloadLicense, failures here are logged and reported as false
                        // rather than thrown.
                        if (!outFile.renameTo(newFile)) {
                            Activator.getLogger().error("Unable to backup the old license file. Aborting...");
                            return false;
                        } else {
                            break;
                        }
                    }
                    // The backup name is taken; wait a moment and try again.
                    try {
                        Thread.sleep(Math.round(2000 * Math.random()));
                    } catch (InterruptedException ie) {
                    }
                }
            }
            IOUtil.writeText(outFile, license);
        } else {
            Activator.getLogger().error("Unable to create the FuseSource license folder " + fuseDir.getPath());
            return false;
        }
        return true;
    }

    /**
     * Parses the text of a subscriptions file
     */
    public static Subscriptions parse(String text) {
        // Keys read: u for the user, prod and dev as yyyy-MM-dd dates; a missing key leaves its
        // field null. If loading or a date fails, the error is logged and only fields parsed
        // before it are kept, e.g. a bad prod date leaves dev null too, since dev is parsed after.
        String userName = null;
        Date devExpiryDate = null;
        Date prodExpiryDate = null;
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
            userName = properties.getProperty("u");

            // ISO 8601
            prodExpiryDate = date(properties.getProperty("prod"));
            devExpiryDate = date(properties.getProperty("dev"));

        } catch (Exception e) {
            Activator.getLogger().warning("Error loading license: " + text + ". Reason: " + e, e);
        }
        return new Subscriptions(userName, devExpiryDate, prodExpiryDate, properties);
    }

    /**
     * null stays null, so a missing key means no subscription rather than an error.
     */
    private static Date date(String value) throws ParseException {
        if (value == null) {
            return null;
        } else {
            return dateFormat.parse(value);
        }
    }


    public Subscriptions() {
        properties = new Properties();
    }

    public Subscriptions(String userName) {
        this();
        this.userName = userName;
    }

    public Subscriptions(String userName, Date devExpiryDate, Date prodExpiryDate, Properties properties) {
        this.userName = userName;
        this.devExpiryDate = devExpiryDate;
        this.prodExpiryDate = prodExpiryDate;
        this.properties = properties;
    }

    @Override
    public String toString() {
        // DEV shows the stored field, not the prod fallback used by getDevExpiryDate.
        return "Subscription("
                + userName
                + (devExpiryDate != null ? "[DEV:" + dateFormat.format(devExpiryDate) + "]" : "")
                + (prodExpiryDate != null ? "[PROD:" +  dateFormat.format(prodExpiryDate) + "]" : "")
                + ")";
    }

    public LicenseStatus getDevStatus() {
        // Uses getDevExpiryDate, so a license with only a prod date reports that date's status for
        // development too.
        return status(getDevExpiryDate());
    }

    public LicenseStatus getProdStatus() {
        return status(prodExpiryDate);
    }

    public boolean isDevValid() {
        return isValid(getDevExpiryDate());
    }

    public boolean isProdValid() {
        return isValid(prodExpiryDate);
    }

    public boolean isDevSubscriber() {
        if (getDevExpiryDate() != null) {
            return true;
        }
        return false;
    }

    public boolean isProdSubscriber() {
        if (prodExpiryDate != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a dev date the prod date stands in, so a production subscriber also counts as a
     * development one.
     */
    public Date getDevExpiryDate() {
        if (devExpiryDate == null) {
            return prodExpiryDate;
        }
        return devExpiryDate;
    }

    public void setDevExpiryDate(Date devExpiryDate) {
        this.devExpiryDate = devExpiryDate;
    }

    public Date getProdExpiryDate() {
        return prodExpiryDate;
    }

    public void setProdExpiryDate(Date prodExpiryDate) {
        this.prodExpiryDate = prodExpiryDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    // Impl methods

    protected static boolean isValid(Date expiryDate) {
        // Valid until one minute before the day after the expiry date: expiry + 86,400,000 −
        // 60,000 ms. A date parsed as midnight stays valid until 23:59 that day; null is never
        // valid.
        if (expiryDate != null) {
            Date dayAfter = new Date(expiryDate.getTime() + 1000 * 60 *60 *24 - 1000*60);
            Date now = new Date();
            return now.before(dayAfter);
        } else {
            return false;
        }
    }

    protected LicenseStatus status(Date date) {
        if (date == null) {
            return LicenseStatus.None;
        } else if (isValid(date)) {
            // delta runs from now to the expiry instant, so it turns negative on the last valid
            // day, which still counts as ExpiresSoon; e.g. 3 days left gives ExpiresSoon, 10 days
            // gives Valid.
            long delta = date.getTime() - new Date().getTime();
            if (delta < EXPIRE_SOON) {
                return LicenseStatus.ExpiresSoon;
            } else {
                return LicenseStatus.Valid;
            }
        }
        // Reached only for a non-null date that isValid rejects.
        return LicenseStatus.Expired;
    }
}
