/*
 * Connects to a server named by an http or https URL, records the certificate chain it presents
 * during a TLS handshake, and can add that chain to the trust store file named by the
 * javax.net.ssl.trustStore system property. Both public methods go through getTrustManager, which
 * parses the URL, creates an empty store file if none exists, loads it with the
 * javax.net.ssl.trustStorePassword property, and runs one handshake through a SavingTrustManager
 * that keeps the chain it was asked to check. SSLSupportHolder carries the host, store, file,
 * password and that trust manager back to the caller. Both properties are read on every call and
 * are expected to be set.
 */
package org.brarimex.foundation3.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLSupport {

    public static final Pattern SERVER_URL_PATTERN = Pattern.compile("^(http|https)://([^:/]+)(:([0-9]+))?(/[^\\?]+)?$"); //$NON-NLS-1$

    /**
     * Read on each call to getTrustManager; its value is the trust store file that is created,
     * loaded and rewritten.
     */
    private static final String SSL_TRUST_STORE = "javax.net.ssl.trustStore"; // $NON-NLS-1$

    private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword"; // $NON-NLS-1$

    private static final Logger _logger = LoggerFactory.getLogger(SSLSupport.class);

    /**
     * Runs the handshake without giving up on failure, then writes every certificate the server
     * sent into the loaded store and saves it over the same file.
     */
    public static void downloadServerCertificates(final String serverUrl) throws SSLSupportException {

        final SSLSupportHolder sslSupportHolder = getTrustManager(serverUrl, false);

        final String host = sslSupportHolder.getHost();
        final KeyStore keyStore = sslSupportHolder.getKeyStore();
        final char[] trustStorePassword = sslSupportHolder.getTrustStorePassword();
        final File keyStoreFile = sslSupportHolder.getKeyStoreFile();
        final SavingTrustManager trustManager = sslSupportHolder.getTrustManager();

        final X509Certificate[] chain = trustManager._chain;
        // A null chain means the handshake failed before the server's certificates were checked,
        // so there is nothing to save.
        if (chain == null) {
            if (_logger.isInfoEnabled()) {
                _logger.info(Messages.getString("SSLSupport.0")); //$NON-NLS-1$
            }
            return;
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format(Messages.getString("SSLSupport.1"), Integer.valueOf(chain.length))); //$NON-NLS-1$
        }

        // add each certificate to store
        try {
            for (int i = 0; i < chain.length; i++) {
                final X509Certificate cert = chain[i];
                // A three-certificate chain from "example.com" gives aliases "example.com-1",
                // "example.com-2" and "example.com-3".
                final String alias = host + '-' + (i + 1);
                // An existing entry with the same alias is replaced, so running this again for one
                // host overwrites its earlier entries.
                keyStore.setCertificateEntry(alias, cert);
            }

            final OutputStream out = new FileOutputStream(keyStoreFile);
            try {
                // The password the store was loaded with is reused, so the file can be opened
                // again later.
                keyStore.store(out, trustStorePassword);
            } finally {
                out.close();
            }

        } catch (Exception e) {
            throw new SSLSupportException(Messages.getString("SSLSupport.3"), e); //$NON-NLS-1$
        }
    }

    /**
     * Returns true only when the handshake succeeds against the current trust store; a failed
     * handshake yields a null holder and so false.
     */
    public static boolean haveServerCertificates(final String serverUrl) throws SSLSupportException {
        SSLSupportHolder sslSupportHolder = getTrustManager(serverUrl, true);
        return sslSupportHolder != null;
    }

    /**
     * With extitIfNoCertificate true a failed handshake returns null; with it false the holder is
     * still returned so the caller can read the chain captured before the failure.
     */
    private static SSLSupportHolder getTrustManager(final String serverUrl, final boolean extitIfNoCertificate)
                                                                                                              throws SSLSupportException {

        final String trustStorePassword = System.getProperty(TRUST_STORE_PASSWORD);
        final char[] password = trustStorePassword.toCharArray();
        final Matcher matcher = SERVER_URL_PATTERN.matcher(serverUrl);
        if (matcher.find()) {

            final String host = matcher.group(2);
            final String portValue = matcher.group(4);
            // With no port in the URL 443 is used, even for an http URL.
            final int port = portValue != null ? Integer.valueOf(portValue).intValue() : 443;

            final String systemTrustStorePath = System.getProperty(SSL_TRUST_STORE); // $NON-NLS-N$
            final File keyStoreFile = new File(systemTrustStorePath);

            if (keyStoreFile.isDirectory()) {
                throw new SSLSupportException(String.format(Messages.getString("SSLSupport.8"), systemTrustStorePath)); //$NON-NLS-1$
            }

            if (!keyStoreFile.exists()) {
                try {
                    keyStoreFile.createNewFile();
                    // A missing file is first filled with an empty store of the default type, so
                    // the load below always has a valid store to read.
                    final KeyStore newKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    newKeyStore.load(null, password);
                    final OutputStream out = new FileOutputStream(keyStoreFile);
                    try {
                        newKeyStore.store(out, password);
                    } finally {
                        out.close();
                    }
                } catch (final Exception e) {
                    // Removes the file created just above so a later call does not try to load a
                    // partial store.
                    keyStoreFile.delete();
                    throw new SSLSupportException(String.format(Messages.getString("SSLSupport.14"), systemTrustStorePath), //$NON-NLS-1$
                                                  e);
                }
            }

            if (_logger.isDebugEnabled()) {
                _logger.debug(String.format(Messages.getString("SSLSupport.6"), keyStoreFile.getAbsolutePath())); //$NON-NLS-1$
            }

            KeyStore keyStore = null;
            SSLSocket socket = null;
            SavingTrustManager trustManager = null;

            try {
                final InputStream in = new FileInputStream(keyStoreFile);
                try {
                    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(in, password);
                } finally {
                    in.close();
                }
            } catch (final Exception e) {
                _logger.error(e.getMessage(), e);
                throw new SSLSupportException(String.format(Messages.getString("SSLSupport.7"), keyStoreFile.getAbsolutePath()), //$NON-NLS-1$
                                              e);
            }

            try {
                // check accepted server certificate
                final SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                // Takes the first trust manager and casts it to the X509 type.
                final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                // Wrapping the default trust manager keeps its usual checks while recording the
                // chain it receives.
                trustManager = new SavingTrustManager(defaultTrustManager);
                context.init(null, new TrustManager[] { trustManager }, null);

                final SSLSocketFactory factory = context.getSocketFactory();

                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format(Messages.getString("SSLSupport.9"), host, Integer.valueOf(port))); //$NON-NLS-1$
                }
                socket = (SSLSocket) factory.createSocket(host, port);
                // A 10 second read timeout, so a server that never answers the handshake cannot
                // block the call indefinitely.
                socket.setSoTimeout(10000);

            } catch (final Exception e) {
                _logger.error(e.getMessage(), e);
                throw new SSLSupportException(Messages.getString("SSLSupport.10"), e); //$NON-NLS-1$
            }

            try {
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format(Messages.getString("SSLSupport.11"), host)); //$NON-NLS-1$
                }
                try {
                    // The handshake is what calls checkServerTrusted; an untrusted chain makes it
                    // throw, and the socket is closed either way.
                    socket.startHandshake();
                } finally {
                    socket.close();
                }
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format(Messages.getString("SSLSupport.12"), host)); //$NON-NLS-1$
                }
            } catch (final Exception e) {
                if (_logger.isInfoEnabled()) {
                    _logger.info(Messages.getString("SSLSupport.13"), e); //$NON-NLS-1$
                }
                if (extitIfNoCertificate) {
                    return null;
                }

            }

            SSLSupportHolder sslSupportHolder = new SSLSupportHolder(host, password, keyStoreFile, trustManager, keyStore);
            return sslSupportHolder;

        } else {
            _logger.error(String.format(Messages.getString("SSLSupport.4"), serverUrl)); //$NON-NLS-1$
            throw new SSLSupportException(String.format(Messages.getString("SSLSupport.5"), serverUrl)); //$NON-NLS-1$
        }
    }

    /**
     * Carries the values getTrustManager built so downloadServerCertificates can use them without
     * redoing the work.
     */
    private static class SSLSupportHolder {
        private String _host;
        private KeyStore _keyStore;
        private File _keyStoreFile;
        private SavingTrustManager _trustManager;
        private char[] _trustStorePassword;

        private SSLSupportHolder(String host, char[] trustStorePassword, File keyStoreFile,
                SavingTrustManager trustManager, KeyStore keyStore) {
            this._host = host;
            this._trustStorePassword = trustStorePassword;
            this._keyStoreFile = keyStoreFile;
            this._trustManager = trustManager;
            this._keyStore = keyStore;
        }

        private String getHost() {
            return _host;
        }

        private KeyStore getKeyStore() {
            return _keyStore;
        }

        private File getKeyStoreFile() {
            return _keyStoreFile;
        }

        private SavingTrustManager getTrustManager() {
            return _trustManager;
        }

        private char[] getTrustStorePassword() {
            return _trustStorePassword;
        }
    }

    /**
     * Delegates each check to the wrapped trust manager after storing the server chain in _chain
     * for the caller to read.
     */
    private static class SavingTrustManager implements X509TrustManager {

        private X509Certificate[] _chain;

        private final X509TrustManager _tm;

        SavingTrustManager(final X509TrustManager tm) {

            this._tm = tm;
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // The wrapper is only installed in a client-side context, so client checks are not
            // supported.
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // Stored before delegating so the chain is kept even when the wrapped manager rejects
            // it.
            this._chain = chain;
            this._tm.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this._tm.getAcceptedIssuers();
        }
    }
}
