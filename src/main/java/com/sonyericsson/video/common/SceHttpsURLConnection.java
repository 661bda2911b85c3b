/*
 * Opens an HTTPS connection to a URL whose TLS sockets check server certificates against the key
 * store held by SceKeyStore instead of the platform default. createConnection fetches the shared
 * key store, builds an SSLSocketFactory from a trust manager factory initialised with it, and
 * installs that factory on the connection. If the key store is missing or any setup step fails,
 * null is returned instead of a connection.
 */
package com.sonyericsson.video.common;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Https connection class.<br/>
 * Connections trust the certificates of the bundled key store.<br/>
 *
 */
public class SceHttpsURLConnection {

    private static final String SSL_PROTOCOL = "TLS";

    /**
     * Create a connection.
     *
     * @param url URL for connect.
     * @param context the context.
     * @return HttpsURLConnection the https connection to the URL, returns null if can't create
     * @throws IOException
     */
    public static HttpsURLConnection createConnection(final URL url, final Context context)
            throws IOException {
        // The cast assumes an https URL; a connection for any other scheme makes it throw
        // ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

        KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
        SSLSocketFactory sslSocketFactory = getSSLSocketFactory(keyStore);

        // A null factory turns the whole result into null, so callers must check for null as well
        // as catching IOException.
        if (sslSocketFactory == null) {
            conn = null;
        } else {
            conn.setSSLSocketFactory(sslSocketFactory);
        }

        return conn;
    }

    /**
     * Get SSLSocketFactory.
     *
     * @param keyStore Key store.
     * @return SSLSocketFactory.
     */
    private static SSLSocketFactory getSSLSocketFactory(final KeyStore keyStore) {
        SSLSocketFactory ret = null;
        if (keyStore != null) {
            TrustManagerFactory tmrFactory;
            try {
                tmrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with the key store makes the trust managers validate server chains
                // against its entries.
                tmrFactory.init(keyStore);
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get TrustManagerFactory : " + e.getMessage());
                return ret;
            } catch (KeyStoreException e) {
                Logger.e("Cannot init TrustManagerFactory : " + e.getMessage());
                return ret;
            }

            try {
                SSLContext ctx = SSLContext.getInstance(SSL_PROTOCOL);
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // selects the default source.
                ctx.init(null, tmrFactory.getTrustManagers(), null);

                ret = ctx.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get SSLContext : " + e.getMessage());
            } catch (KeyManagementException e) {
                Logger.e("Cannot init SSLContext : " + e.getMessage());
            }
        }
        return ret;
    }
}
