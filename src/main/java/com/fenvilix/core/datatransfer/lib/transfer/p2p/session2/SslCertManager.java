/*
 * Generates a 1024-bit key pair with KeyGen and writes the certificate and private key as PEM
 * files in the app's files directory. It loads them back into a CkCert for a Chilkat SSL server
 * socket and registers the certificate's issuer DN as an acceptable client CA. generateKeys must
 * run before loadCertForSocket and getPublicKey, since it writes both files and sets publicKey.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.content.Context;

import com.chilkatsoft.CkCert;
import com.chilkatsoft.CkSocket;
import com.chilkatsoft.CkString;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.utils.KeyGen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SslCertManager {
    private final String certPath;
    private String publicKey;
    private CkCert cert;
    Context context;
    String keyPath;

    public SslCertManager(Context ctx) {
        context = ctx;
        cert = new CkCert();

        // Both paths are fixed, so each generateKeys overwrites the previous files.
        String basePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        certPath = basePath + "/cert.pem";
        keyPath = basePath + "/key.pem";
    }

    public CkCert loadCertForSocket(CkSocket socket) throws ConnectionException {
        File myCertFile = new File(certPath);
        CkCert cert = new CkCert();
        CkString ckString = new CkString();
        String pemKey;
        boolean result;
        try {
            pemKey = readPrivateKey();
        } catch (IOException e) {
            // Only the message of the IOException is kept.
            throw new ConnectionException(e.getMessage());
        }
        cert.LoadFromFile(myCertFile.getAbsolutePath());

        cert.get_IssuerDN(ckString);
        // Adds the DN to the socket's list of acceptable client CA DNs; a false result is treated
        // as fatal.
        result = socket.AddSslAcceptableClientCaDn(ckString.getString());
        if(!result) {
            throw new ConnectionException("Cert not authorised");
        }

        // Set the private key property:
        cert.SetPrivateKeyPem(pemKey);
        return cert;
    }

    private String readPrivateKey() throws IOException {
        File file = null;
        FileInputStream fis = null;
        try {
            file = new File(keyPath);
            fis = new FileInputStream(file);
            StringBuilder sb = new StringBuilder();

            byte[] buffer = new byte[1024];
            int read;
            // Reads until end of stream (-1), decoding each block of up to 1024 bytes as it is
            // read.
            while ((read = fis.read(buffer, 0, buffer.length)) > 0) {
                sb.append(new String(buffer, 0, read));
            }
            return new String(sb);
        } finally {
            if(fis != null) {
                fis.close();
            }
        }
    }

    public void generateKeys() {
        KeyGen sslCert = new KeyGen();
        // 1024 is the key size passed to KeyGen.
        sslCert.generalKeys(1024);
        sslCert.makeCertPemFile(certPath);
        sslCert.makePrivateKeyPem(keyPath);

        // ContentReceiver builds the socket password from this value.
        publicKey = sslCert.getPublicKey50Identify();
    }

    public String getPublicKey() {
        return publicKey;
    }
}
