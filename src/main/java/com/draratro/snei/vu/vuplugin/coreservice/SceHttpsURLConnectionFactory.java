/*
 * Creates HttpsURLConnections whose server certificates are checked against the key store provided
 * by SceKeyStore instead of the platform's default trust store. createConnection fetches that key
 * store and turns it into an SSLSocketFactory through a TrustManagerFactory and a TLS SSLContext.
 * It then attaches the factory to the new connection. Any failure in that chain gives null rather
 * than an exception, except I/O errors from opening the connection.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;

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

public class SceHttpsURLConnectionFactory {

    private static final String SSL_PROTOCOL = "TLS";
    
    /**
     * The URL must use https because the opened connection is cast to HttpsURLConnection.
     * HttpHelper only calls this for https URLs.
     */
    public static HttpsURLConnection createConnection(final URL url, Context context) 
            throws IOException {
        
        // Fetch keyStore
        SceKeyStore instance = SceKeyStore.getInstance(context);
        KeyStore keyStore = instance.getKeyStore();
        
        final SSLSocketFactory factory = getSSLSocketFactory(keyStore);
        
        // A null factory means the key store was missing or trust setup failed, so no connection
        // is opened.
        if (factory == null) {
            return null;
        }
        
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        if (connection == null) {
            return null;
        }
        
        // The factory is set on this connection only, before it connects, and the process-wide
        // default is left unchanged.
        connection.setSSLSocketFactory(factory);
        return connection;
    }
    
    /**
     * Returns null when the key store is null or any step of building the trust managers or SSL
     * context fails.
     */
    private static SSLSocketFactory getSSLSocketFactory(KeyStore ks) {
        
        SSLSocketFactory factory = null;
        
        if (ks == null) {
            return null;
        }

        TrustManagerFactory tmf = null;
        
        try {
            final String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(algorithm);
            // Initializing with the key store makes its certificates the trust anchors for server
            // verification.
            tmf.init(ks);
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Cannot get TrustManagerFactory : " + e.getMessage());
            return factory;
        } catch (KeyStoreException e) {
            Logger.e("Cannot init TrustManagerFactory : " + e.getMessage());
            return factory;
        }

        try {
            final SSLContext sslContext = SSLContext
                    .getInstance(SSL_PROTOCOL);
            // Null key managers mean no client certificate is offered. A null SecureRandom lets
            // the provider pick its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            factory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Cannot get SSLContext : " + e.getMessage());
        } catch (KeyManagementException e) {
            Logger.e("Cannot init SSLContext : " + e.getMessage());
        }
        return factory;
    }
}
