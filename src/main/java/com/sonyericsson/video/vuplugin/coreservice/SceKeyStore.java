/*
 * Loads a key store from the app's assets once per process and keeps it both as a KeyStore and as
 * Base64 text. getInstance creates the single instance lazily under the class lock. The
 * constructor loads the store and then encodes it, so both values are fixed for the instance's
 * lifetime. If loading fails, both getters return null, and if only encoding fails, just the
 * Base64 form is null.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.sonyericsson.video.vuplugin.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * class for loading a SceKeyStore.
 */
public class SceKeyStore {
    private static final String KEYSTORE_FILE = "certs.bks";
    private static final String KEYSTORE_TYPE = "BKS";

    /**
     * Created from the first context passed to getInstance; later contexts are ignored.
     */
    private static SceKeyStore mSceKeyStoreRetriever = null;
    private KeyStore mKeyStore;
    private String mBase64KeyStore = null;

    private SceKeyStore(final Context context) {
        // A null context throws on the first getInstance call only, since later calls reuse the
        // instance.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mKeyStore = prepareKeyStore(context);
        // Encoding depends on the loaded store, so a failed load leaves both fields null.
        mBase64KeyStore = encBase64KeyStore(mKeyStore);
    }

    /**
     * Get instance of SceKeyStore.
     * @param context Context.
     * @return SceKeyStore.
     */
    public static synchronized SceKeyStore getInstance(final Context context) {
        // Synchronization prevents two threads from each loading and encoding the asset.
        if (mSceKeyStoreRetriever == null) {
            mSceKeyStoreRetriever = new SceKeyStore(context);
        }
        return mSceKeyStoreRetriever;
    }

    /**
     * Load SceKeyStore from assets.
     * @param context Context.
     * @return KeyStore.
     */
    private KeyStore prepareKeyStore(final Context context) {
        KeyStore keyStore = null;
        try {
            // An unsupported store type returns null before the asset is opened.
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            Logger.e("Cannot get KeyStore : " + e.getMessage());
            return null;
        }

        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = new BufferedInputStream(am.open(KEYSTORE_FILE));
        } catch (IOException e) {
            Logger.e("Cannot open KeyStore file : " + e.getMessage());
            return null;
        }

        try {
            // The store is loaded without a password from the buffered asset stream.
            keyStore.load(is, null);
        } catch (CertificateException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            // Each load failure resets the result to null, while the finally block still closes
            // the stream.
            keyStore = null;
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            keyStore = null;
        } catch (IOException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            keyStore = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.e("InputStream close error");
            }
        }
        return keyStore;
    }

    /**
     * Encode SceKeyStore.
     * @param keyStore loaded KeyStore.
     * @return SceKeyStore in BASE64 format.
     */
    private String encBase64KeyStore(final KeyStore keyStore) {
        String base64KeyStore = null;
        if (keyStore != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Bytes written to base64 are encoded into buf as they arrive.
            OutputStream base64 = new Base64OutputStream(buf, Base64.DEFAULT);
            try {
                // The store is serialized without a password straight into the encoding stream.
                keyStore.store(base64, null);
                // closing writes the final encoded block into buf
                base64.close();
                // Base64 output contains only ASCII characters, so decoding it as US-ASCII loses
                // nothing.
                base64KeyStore = new String(buf.toByteArray(), "US-ASCII");
            } catch (KeyStoreException e) {
                // Any failure here leaves the Base64 form null but keeps the loaded store usable.
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (IOException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (CertificateException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } finally {
                try {
                    base64.close();
                } catch (IOException e) {
                    Logger.e("OutputStream close error");
                }
            }
        }
        return base64KeyStore;
    }

    /**
     * Null if the asset could not be loaded.
     */
    public KeyStore getKeyStore() {
        return mKeyStore;
    }

    /**
     * Null if loading or encoding failed.
     */
    public String getBase64KeyStore() {
        return mBase64KeyStore;
    }
}
