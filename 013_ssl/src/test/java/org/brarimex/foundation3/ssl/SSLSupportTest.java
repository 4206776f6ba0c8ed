/*
 * Starts a local TLS server with a freshly generated self-signed key and checks SSLSupport against
 * it using a temporary trust store. The trust store system properties point at the temporary file
 * for the test and are restored afterwards, so later code in the same JVM sees their earlier
 * values.
 */
package org.brarimex.foundation3.ssl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSLSupportTest {

    private static final String TRUST_STORE = "javax.net.ssl.trustStore";

    private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private static KeyStore load(File file, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        return store;
    }

    /** Job 7: a server's self-signed chain is not trusted, is downloaded into the trust store, then is trusted. */
    @Test
    public void downloadsTheServerChainIntoTheTrustStore() throws Exception {
        char[] password = "secret".toCharArray();
        File keys = new File(_tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe. The
        // text becomes the failure message if keytool exits non-zero.
        String output = new String(keytool.getInputStream().readAllBytes());
        assertEquals(output, 0, keytool.waitFor());
        KeyStore serverKeys = load(keys, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // The server presents its key but trusts nothing, since it only has to offer its chain
        // during the handshake.
        context.init(kmf.getKeyManagers(), new TrustManager[0], null);
        // Port 0 takes a free port, read back below to build the URL.
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5,
                InetAddress.getByName("127.0.0.1"));
        // Accepts connections until the socket is closed; a handshake the client aborts throws,
        // and the loop goes on.
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (IOException e) {
                    // the client refused the certificate, or the server was closed
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if closing the server does not end it.
        acceptor.setDaemon(true);
        acceptor.start();

        String url = "https://127.0.0.1:" + server.getLocalPort() + "/service";
        File trustStore = new File(_tmp.getRoot(), "trust.p12");
        String oldStore = System.getProperty(TRUST_STORE);
        String oldPassword = System.getProperty(TRUST_STORE_PASSWORD);
        System.setProperty(TRUST_STORE, trustStore.getPath());
        System.setProperty(TRUST_STORE_PASSWORD, "changeit");
        try {
            assertFalse(SSLSupport.haveServerCertificates(url));
            SSLSupport.downloadServerCertificates(url);
            assertTrue(SSLSupport.haveServerCertificates(url));
            assertEquals(serverKeys.getCertificate("server"), load(trustStore, "changeit".toCharArray()).getCertificate("127.0.0.1-1"));
            try {
                // An ftp URL is refused with SSLSupportException.
                SSLSupport.haveServerCertificates("ftp://127.0.0.1/file");
                fail();
            } catch (SSLSupportException expected) {
            }
        } finally {
            restore(TRUST_STORE, oldStore);
            restore(TRUST_STORE_PASSWORD, oldPassword);
            server.close();
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
