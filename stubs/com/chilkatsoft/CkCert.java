// Small replacement for the Chilkat class CkCert (commercial, not served), written over javax.net.ssl.
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class CkCert {
    private X509Certificate certificate;
    private PrivateKey privateKey;

    public CkCert() {
    }

    // Reads an X.509 certificate, PEM or DER.
    public boolean LoadFromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return true;
        } catch (Exception e) {
            certificate = null;
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void get_IssuerDN(CkString out) {
        out.value = certificate == null ? "" : certificate.getIssuerX500Principal().getName();
    }

    // Takes an unencrypted "PRIVATE KEY" (PKCS#8) or "RSA PRIVATE KEY" (PKCS#1) PEM.
    public boolean SetPrivateKeyPem(String pem) {
        privateKey = null;
        try {
            if (pem.contains("-----BEGIN RSA PRIVATE KEY-----")) {
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(pkcs1ToPkcs8(pemBody(pem, "RSA PRIVATE KEY"))));
            } else if (pem.contains("-----BEGIN PRIVATE KEY-----")) {
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pemBody(pem, "PRIVATE KEY"));
                for (String algorithm : new String[] {"RSA", "EC", "DSA"}) {
                    try {
                        privateKey = KeyFactory.getInstance(algorithm).generatePrivate(spec);
                        break;
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            privateKey = null;
        }
        return privateKey != null;
    }

    X509Certificate certificate() {
        return certificate;
    }

    PrivateKey privateKey() {
        return privateKey;
    }

    private static byte[] pemBody(String pem, String label) {
        String begin = "-----BEGIN " + label + "-----";
        int start = pem.indexOf(begin) + begin.length();
        int end = pem.indexOf("-----END " + label + "-----", start);
        StringBuilder base64 = new StringBuilder();
        for (String line : pem.substring(start, end).split("\r?\n")) {
            if (!line.contains(":")) base64.append(line.trim());   // skips "Proc-Type:" style headers
        }
        return Base64.getDecoder().decode(base64.toString());
    }

    // PrivateKeyInfo ::= SEQUENCE { INTEGER 0, SEQUENCE { rsaEncryption OID, NULL }, OCTET STRING pkcs1 }
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) {
        byte[] versionAndAlgorithm = {
                0x02, 0x01, 0x00,
                0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(versionAndAlgorithm, 0, versionAndAlgorithm.length);
        writeTlv(body, 0x04, pkcs1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTlv(out, 0x30, body.toByteArray());
        return out.toByteArray();
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(length >>> (8 * i));
        }
        out.write(value, 0, value.length);
    }
}
