package com.fenvilix.core.datatransfer.lib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The key pair and self-signed certificate of the phone-to-phone TLS server, written as PEM
 * files: the certificate as "CERTIFICATE", the private key as PKCS#8 "PRIVATE KEY".
 */
public class KeyGen {

    private static final SecureRandom random = new SecureRandom();
    // sha256WithRSAEncryption 1.2.840.113549.1.1.11
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};
    // commonName 2.5.4.3
    private static final byte[] COMMON_NAME = {0x55, 0x04, 0x03};

    private KeyPair keyPair;
    private String identify;

    /**
     * A random number of the given count of decimal digits, e.g. 0-9 for 1.
     */
    public static int generalRandomNumber(int digits) {
        return random.nextInt((int) Math.pow(10, digits));
    }

    public void generalKeys(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits, random);
            keyPair = generator.generateKeyPair();
            identify = String.format("%050x", new BigInteger(200, random));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void makeCertPemFile(String path) {
        writePem(path, "CERTIFICATE", makeCertificate());
    }

    public void makePrivateKeyPem(String path) {
        writePem(path, "PRIVATE KEY", keyPair.getPrivate().getEncoded());
    }

    /**
     * 50 random hex digits made with the key pair. The pairing password starts with them, so
     * they are not derived from the public key, which every client sees in the certificate.
     */
    public String getPublicKey50Identify() {
        return identify;
    }

    private byte[] makeCertificate() {
        try {
            byte[] algorithm = der(0x30, cat(der(0x06, SHA256_WITH_RSA), new byte[]{0x05, 0x00}));
            byte[] name = der(0x30, der(0x31, der(0x30, cat(der(0x06, COMMON_NAME), der(0x0c, "DataTransfer".getBytes(Charset.forName("UTF-8")))))));
            long now = System.currentTimeMillis();
            byte[] validity = der(0x30, cat(time(new Date(now - 24L * 3600 * 1000)), time(new Date(now + 365L * 24 * 3600 * 1000))));
            byte[] tbs = der(0x30, cat(
                    der(0xa0, der(0x02, new byte[]{0x02})),                       // version 3
                    der(0x02, new BigInteger(63, random).toByteArray()),          // serial number
                    algorithm, name, validity, name,
                    keyPair.getPublic().getEncoded()));                           // SubjectPublicKeyInfo

            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(tbs);
            byte[] signature = cat(new byte[]{0x00}, signer.sign());
            return der(0x30, cat(tbs, algorithm, der(0x03, signature)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(date).getBytes(Charset.forName("US-ASCII")));
    }

    private static byte[] der(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) out.write(length >>> (8 * i));
        }
        out.write(value, 0, length);
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static void writePem(String path, String label, byte[] der) {
        String body = Base64.encodeToString(der, Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder("-----BEGIN " + label + "-----\n");
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        pem.append("-----END ").append(label).append("-----\n");
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(pem.toString().getBytes(Charset.forName("US-ASCII")));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
