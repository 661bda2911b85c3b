/*
 * Builds HTTPS connections whose TLS trust comes from the key store loaded by SceKeyStore.
 * createConnection gets that store, turns it into a socket factory through a TrustManagerFactory
 * and SSLContext, and sets the factory on the opened connection. Servers are therefore checked
 * against that store's certificates. A failure at any step yields null rather than an exception,
 * except for IOException from opening the connection.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;

import com.sonyericsson.video.vuplugin.Logger;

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
 * factory class of creating {@link HttpsURLConnection} instance.
 */
public class SceHttpsURLConnectionFactory {
    /**
     * Protocol name passed to SSLContext.getInstance.
     */
    private static final String SSL_PROTOCOL = "TLS";

    /**
     * create HttpsURLConnection instance.
     * @param url URL.
     * @param context context.
     * @return connection instance.
     * @throws IOException
     */
    public static HttpsURLConnection createConnection(final URL url, final Context context)
            throws IOException {
        // The key store is built once per process by SceKeyStore's singleton, and is null if
        // loading failed.
        final KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
        SSLSocketFactory factory = getSSLSocketFactory(keyStore);
        // A null factory means the key store or TLS setup failed, and HttpHelper treats the null
        // connection as a failed request.
        if (factory == null) {
            return null;
        }
        // The cast relies on the URL using HTTPS; HttpHelper calls this only when the protocol is
        // https.
        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
        if (connection == null) {
            return null;
        }
        // The factory is set before any connect, so the handshake uses the custom trust managers.
        connection.setSSLSocketFactory(factory);
        return connection;
    }

    /**
     * get {@link SSLSocketFactory} instance loaded SceKeyStore.
     * @param keyStore key store.
     * @return {@link SSLSocketFactory} instance.
     */
    private static SSLSocketFactory getSSLSocketFactory(final KeyStore keyStore) {
        SSLSocketFactory sslsf = null;
        if (keyStore != null) {
            SSLContext sc = null;
            TrustManagerFactory tmf = null;
            try {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The trust managers accept only server chains anchored in the certificates of
                // this store.
                tmf.init(keyStore);
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get TrustManagerFactory : " + e.getMessage());
                return sslsf;
            } catch (KeyStoreException e) {
                Logger.e("Cannot init TrustManagerFactory : " + e.getMessage());
                return sslsf;
            }
            try {
                sc = SSLContext.getInstance(SSL_PROTOCOL);
                // Null key managers mean no client certificate is offered; a null random source
                // lets the platform choose its default.
                sc.init(null, tmf.getTrustManagers(), null);
                sslsf = sc.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get SSLContext : " + e.getMessage());
            } catch (KeyManagementException e) {
                Logger.e("Cannot init SSLContext : " + e.getMessage());
            }
        }
        // Null when the key store is null or any setup step threw.
        return sslsf;
    }
}
