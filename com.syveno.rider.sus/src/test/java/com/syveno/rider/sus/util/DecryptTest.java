/*
 * Runs Decrypt as a separate java process and checks its output and exit code, both with a license
 * made on the spot and with too few arguments.
 */
package com.syveno.rider.sus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Decrypt command line as its users do, in a JVM of its own.
 */
class DecryptTest {

    /**
     * Starts the java binary of the running JVM with the same class path, merges stderr into
     * stdout so that one stream holds all output, and waits for the process to end.
     */
    private static Process run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Decrypt.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.waitFor();
        return process;
    }

    @Test
    void decryptsLicenseWithTheGivenPublicKey(@TempDir Path dir) throws Exception {
        // A throwaway key pair, made for this test only.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypting with the private key means that Decrypt must recover the text with the public
        // key alone, which is all it is given.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] encrypted = cipher.doFinal("u=someone\nprod=2031-01-31".getBytes(StandardCharsets.UTF_8));
        // The license file holds the Base64 of the cipher bytes; the key file holds the X.509
        // encoded form that getEncoded gives.
        File license = Files.write(dir.resolve("license.key"), Base64.getEncoder().encode(encrypted)).toFile();
        File key = Files.write(dir.resolve("rsa_public.der"), pair.getPublic().getEncoded()).toFile();

        Process process = run(license.getPath(), key.getPath());

        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.exitValue(), output);
        // Decrypt prints the recovered text after "decrypt() output is ", line breaks included.
        assertTrue(output.contains("decrypt() output is u=someone\nprod=2031-01-31"), output);
    }

    @Test
    void printsUsageAndExitsWithFewerThanTwoArguments() throws Exception {
        Process process = run("license.key");

        // One argument is too few: the exit code is 1, and the output echoes the argument as
        // arg[0]=license.key.
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("arg[0]=license.key"));
    }
}
