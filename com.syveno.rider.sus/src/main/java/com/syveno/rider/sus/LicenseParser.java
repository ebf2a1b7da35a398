package com.syveno.rider.sus;

import com.syveno.rider.sus.util.Decrypt;

import java.io.InputStream;

/**
 * Turns an encrypted license stream into Subscriptions: decrypt to text, then parse that text as
 * properties.
 */
public class LicenseParser {
    private Decrypt decrypt = new Decrypt();
   
    /**
     * Parses the given license file and returns its subscriptions
     */
    public Subscriptions parse(InputStream licenseFile) throws Exception {
        String license = decrypt.decrypt(licenseFile);
        return Subscriptions.parse(license);
    }

    /**
     * Parses the given license file and returns its subscriptions
     */
    public Subscriptions parse(InputStream licenseFile, InputStream publicKey) throws Exception {
        String license = decrypt.decrypt(licenseFile, publicKey);
        return Subscriptions.parse(license);
    }

    public Decrypt getDecrypt() {
        return decrypt;
    }

    public void setDecrypt(Decrypt decrypt) {
        this.decrypt = decrypt;
    }
}
