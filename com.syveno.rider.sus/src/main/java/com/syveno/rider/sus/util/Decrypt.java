package com.syveno.rider.sus.util;

import com.syveno.rider.commons.logging.RiderLogFacade;
import com.syveno.rider.sus.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.fusesource.scalate.util.IOUtil;
import org.osgi.framework.Bundle;

public class Decrypt {

    private RiderLogFacade logger = Activator.getLogger();

	/**
	 * Main application method:
	 * Requires two parameters: the encrypted license file to decrypt and the public RSA key file.
	 * @param argv the command line arguments
	 */
	public static void main(String[] argv) {

		// check that two args were passed in
		if (argv.length < 2) {
			System.out.println("mvn exec:java -Dexec.mainClass=com.syveno.rider.sus.util.Decrypt -Dexec.args=\"license.key rsa_public.der\"");
			System.out.println("where:    arg[0]=license.key sample user license key file");
			// Exits with status 1 when arguments are missing, so decryption is never attempted.
			System.exit(1);
		}
		try {
			new Decrypt().doIt(argv);

		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Add the Bouncy Castle security provider to the security registry.
	 */
	public Decrypt() {
		// add the Bouncy Castle security provider to the provider
		// registry
		Security.addProvider(new BouncyCastleProvider());
	}

    /**
     * Looks up the key in this order: the bundle, the thread context class loader, this class's
     * loader, then the file system relative to the working directory.
     */
    public String decrypt(InputStream licenseFileStream) throws Exception {
        String rsaPublicKey = "keys/rsa_public.der";
        Bundle bundle = Activator.getDefault().getBundle();
        InputStream rsaPublicKeyStream = null;

        URL url = null;
        if (bundle != null) {
            url = bundle.getResource(rsaPublicKey);
        }
        if (url == null) {
            url = Thread.currentThread().getContextClassLoader().getResource(rsaPublicKey);
            if (url == null) {
                url = getClass().getClassLoader().getResource(rsaPublicKey);
            }
            if (url == null) {
                String baseDir="com.syveno.rider.sus/";
                String path = baseDir + rsaPublicKey;
                File file = new File(path);

                // fall back to the parent directory when the key is not found here
                if (!file.exists()) {
                    // The parent-directory path is used whether or not it exists; a missing file
                    // makes the FileInputStream below throw FileNotFoundException.
                    file = new File("../" + path);
                }

               rsaPublicKeyStream = new FileInputStream(file);
            }
        }

        // The stream is still null only when a class-loader or bundle URL was found, so it is
        // opened here.
        if (rsaPublicKeyStream == null) {
            if (url == null) {
                throw new Exception("Could not find rsa_public.der inside bundle!");
            }
            rsaPublicKeyStream = url.openStream();
        }

        return decrypt(licenseFileStream, rsaPublicKeyStream);
    }

	/**
	 * The key stream must hold an X.509 SubjectPublicKeyInfo (DER) RSA key. The license stream
	 * holds Base64 text, which is decoded before decryption.
	 */
	public String decrypt(InputStream licenseFileStream, InputStream rsaPublicKeyStream) throws Exception {
		// create a key factory
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");

		// read in the public key file
		byte[] publicKeyBytes = readBytes(rsaPublicKeyStream);

		// decode public key
		KeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

		// create the public key
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

		// read in the license file
		byte[] license64ByteArray = readBytes(licenseFileStream);

		// decode the base64 encoded string
		byte[] encryptedBytes = Base64.decodeBase64(license64ByteArray);

        return decrypt(encryptedBytes, publicKey);
    }

    protected byte[] readBytes(InputStream input) throws IOException {
        return IOUtil.loadBytes(input);
    }

	/**
	 * argv[0] is the license file and argv[1] is the public key file. main ensures there are at
	 * least two arguments before this runs.
	 */
	protected String doIt(String[] argv) throws Exception {
		InputStream rsaPublicKeyStream = new FileInputStream(argv[1]);

		// read in the encrypted license file
		InputStream encryptedStream = new FileInputStream(argv[0]);

        return decrypt(encryptedStream, rsaPublicKeyStream);
	}

	/**
	 * Decrypts the given bytes with RSA using the given public key
	 * and returns the result as a string.
	 *
	 * @param in the encrypted data
	 * @param key the RSA public key
	 * @throws Exception
	 */
	private String decrypt(byte[] in, PublicKey key) throws Exception {
		// create the RSA cipher
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");

		// initialize the cipher with the key
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] decryptedBytesAllData = (byte[])null;

		// Decrypts the whole input as one RSA block, so the input length must match the key's
		// modulus size in bytes.
		decryptedBytesAllData = cipher.doFinal(in);

        // convert the decrypted bytes to a string
		String output = new String(decryptedBytesAllData);
        logger.debug("decrypt() output is " + output);
		return output;
	}

}
