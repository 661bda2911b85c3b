/*
 * Loads the key store that SceKeyStore gives for the application and checks its type is BKS. It
 * then decodes getBase64KeyStore, loads the bytes with no password into a fresh BKS store and
 * compares entry counts, so both forms hold the same number of entries.
 */
package com.sonyericsson.video.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceKeyStoreTest {

    @Test
    public void bundledTrustStoreLoadsAndEncodes() throws Exception {
        SceKeyStore store = SceKeyStore.getInstance(RuntimeEnvironment.getApplication());

        KeyStore keyStore = store.getKeyStore();
        assertNotNull(keyStore);
        assertEquals("BKS", keyStore.getType());

        // The Base64 form is a store of the same type that loads again.
        KeyStore copy = KeyStore.getInstance("BKS");
        copy.load(new ByteArrayInputStream(Base64.decode(store.getBase64KeyStore(), Base64.DEFAULT)),
                null);
        assertEquals(keyStore.size(), copy.size());
    }
}
