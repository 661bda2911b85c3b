/*
 * Loads a BKS key store from the app's assets once per process and keeps it, together with a
 * Base64 text copy, in a lazily created singleton. getInstance builds the instance on its first
 * call and uses only that call's context; later contexts are ignored. The constructor runs
 * prepareKeyStore first, and encBase64KeyStore then serialises its result. Either step yields null
 * on any failure, so both getters can return null.
 */
package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64OutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * KeyStore class for Https connection.<br/>
 * Loads the key store bundled in the assets.<br/>
 *
 */
public class SceKeyStore {

    private final static String KEYSTORE_TYPE = "BKS";
    private static final String KEYSTORE_FILE = "certs.bks";

    private KeyStore mKeyStore = null;
    private String mBase64KeyStore = null;

    /**
     * Shared by every caller and only written inside the class-locked getInstance.
     */
    private static SceKeyStore mSceKeyStoreRetriever = null;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    private SceKeyStore(final Context context) {
        // Reached only on the first getInstance call, because later calls never construct a new
        // instance.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mKeyStore = prepareKeyStore(context);
        mBase64KeyStore = encBase64KeyStore(mKeyStore);
    }

    /**
     * Singleton.
     *
     * @param context the context.
     * @return SceKeyStore.
     */
    public synchronized static SceKeyStore getInstance(final Context context) {
        // The synchronized method keeps two threads making their first call from creating two
        // instances.
        if (mSceKeyStoreRetriever == null) {
            mSceKeyStoreRetriever = new SceKeyStore(context);
        }
        return mSceKeyStoreRetriever;
    }

    /**
     * Prepare Key store.
     *
     * @param context the context.
     * @return KeyStore
     */
    private KeyStore prepareKeyStore(final Context context) {
        KeyStore keyStore;
        try {
            // KeyStoreException here means no provider offers the BKS type, so no key store is
            // built.
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            Logger.e("Cannot get KeyStore : " + e.getMessage());
            return null;
        }

        AssetManager assetManager = context.getAssets();
        InputStream is;
        try {
            is = new BufferedInputStream(assetManager.open(KEYSTORE_FILE));
        } catch (IOException e) {
            Logger.e("Cannot open KeyStore file : " + e.getMessage());
            return null;
        }

        try {
            // Any load failure sets the key store to null, while the finally block still closes
            // the stream.
            keyStore.load(is, null);
        } catch (CertificateException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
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
     * Encode keystore to Base64.
     *
     * @param keystore the keystore.
     * @return String.
     */
    private String encBase64KeyStore(final KeyStore keystore) {
        String result = null;
        if (keystore != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // DEFAULT flags wrap the encoded text with line breaks every 76 characters.
            Base64OutputStream out = new Base64OutputStream(bs, android.util.Base64.DEFAULT);

            try {
                keystore.store(out, null);
                // Closing flushes the final Base64 group and its padding into bs; reading the
                // bytes before this could drop the tail.
                out.close();
                // Base64 output is pure ASCII, so decoding it as US-ASCII loses nothing.
                result = new String(bs.toByteArray(), "US-ASCII");
            } catch (KeyStoreException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (IOException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (CertificateException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } finally {
                try {
                    // Also runs when store throws, so the encoder stream is closed on every path.
                    out.close();
                } catch (IOException e) {
                    Logger.e("OutputStream close error");
                }
            }
        }
        return result;
    }

    /**
     * Get KeyStore.
     *
     * @return KeyStore.
     */
    public KeyStore getKeyStore() {
        // Null when the asset could not be opened or loaded.
        return mKeyStore;
    }

    /**
     * Get Base64 KeyStore.
     *
     * @return Base64KeyStore.
     */
    public String getBase64KeyStore() {
        // Null when the key store is null or it could not be encoded.
        return mBase64KeyStore;
    }
}
