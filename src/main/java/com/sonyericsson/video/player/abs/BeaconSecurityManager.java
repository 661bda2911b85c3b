package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sonyericsson.video.common.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Manages generate HMAC-SHA1 and the verification of HMAC-SHA1.
 */
class BeaconSecurityManager {

    /**
     * Only the first SHARED_SECRET_LENGTH bytes of the decrypted secret become the HMAC key, so
     * the decrypted array must hold at least 64 bytes.
     */
    private static final String ALGORITHM_HMACSHA1 = "HmacSHA1";
    private static final String CHARSET_NAME_UTF8 = "UTF-8";
    private static final int SHARED_SECRET_LENGTH = 64;

    /**
     * Sign the target string.
     *
     * @param context The context. Cannot be null.
     * @param target The string to be signed.
     * @param encryptedSharedSecret The encrypted shared secret.
     * @param sharedSecretIv The IV used to decrypt the shared secret.
     * @return The signature of the target string. Return null if an error occurs.
     * @throws IllegalArgumentException If context is null.
     */
    String sign(Context context, String target, String encryptedSharedSecret,
            String sharedSecretIv) {
        String signature = null;
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }

        // An empty target gives a null signature rather than the HMAC of an empty string.
        if (TextUtils.isEmpty(target)) {
            Logger.w("target was null");
        } else {
            byte[] hmac = generateHmacSha1(context, target, encryptedSharedSecret,
                    sharedSecretIv);
            if (hmac != null) {
                signature = encodeBase64(hmac);
            }
        }
        return signature;
    }

    /**
     * Check the signature which is received from Beacon Server.
     *
     * @param context The context. Cannot be null.
     * @param target The string to be checked.
     * @param signature The signature received from Beacon Server.
     * @param encryptedSharedSecret The encrypted shared secret.
     * @param sharedSecretIv The IV used to decrypt the shared secret.
     * @return True if the signature is verified. False if an error occurs.
     * @throws IllegalArgumentException If context is null.
     */
    boolean checkSignature(Context context, String target, String signature,
            String encryptedSharedSecret, String sharedSecretIv) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        boolean result = false;
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(signature)) {
            Logger.w("target or signature was null");
        } else {
            // The local signature is recomputed from the same secret and compared with the
            // received one.
            String realSigneture = sign(context, target, encryptedSharedSecret,
                    sharedSecretIv);
            if (TextUtils.isEmpty(realSigneture)) {
                Logger.w("real signature was null");
            } else {
                // Exact string comparison, so the server must send the same standard Base64 form
                // without line breaks that encodeBase64 produces.
                result = realSigneture.equals(signature);
            }
        }
        return result;
    }

    /**
     * Generate HMAC-SHA1 of the specified target string.
     *
     * @param context The context. Cannot be null.
     * @param target The string to generate HMAC-SHA1.
     * @param encryptedSharedSecret The encrypted shared secret.
     * @param sharedSecretIv The IV used to decrypt the shared secret.
     * @return The HMAC-SHA1 byte array. Return null if an error occurs.
     */
    private byte[] generateHmacSha1(Context context, String target,
            String encryptedSharedSecret, String sharedSecretIv) {
        byte[] hmac = null;
        byte[] secret = getSharedSecret(context, encryptedSharedSecret, sharedSecretIv);
        if (secret == null) {
            Logger.w("Secret was null");
        } else {
            // A secret shorter than 64 bytes makes this constructor throw
            // IllegalArgumentException, which is not caught here and leaves sign by exception.
            Key key = new SecretKeySpec(secret, 0, SHARED_SECRET_LENGTH, ALGORITHM_HMACSHA1);
            try {
                Mac mac = Mac.getInstance(key.getAlgorithm());
                mac.init(key);
                // The target is signed as UTF-8 bytes, so both sides must encode the text the same
                // way.
                hmac = mac.doFinal(target.getBytes(CHARSET_NAME_UTF8));
            } catch (UnsupportedEncodingException e) {
                Logger.e("Cannot generate HMAC-SHA1", e);
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot generate HMAC-SHA1", e);
            } catch (InvalidKeyException e) {
                Logger.e("Cannot generate HMAC-SHA1", e);
            }
        }
        return hmac;
    }

    /**
     * Get shared secret.
     *
     * @param context The context. Cannot be null.
     * @param encryptedSharedSecret The encrypted shared secret.
     * @param sharedSecretIv The IV used to decrypt the shared secret.
     * @return The shared secret. Return null if an error occurs.
     */
    private byte[] getSharedSecret(Context context, String encryptedSharedSecret,
            String sharedSecretIv) {
        // The secret is decrypted again on every call and held only in a local array, never in a
        // field.
        com.sonyericsson.video.security.SecurityManager securityManager =
                new com.sonyericsson.video.security.SecurityManager();
        return securityManager.decryptToByte(context, encryptedSharedSecret, sharedSecretIv);
    }

    /**
     * Encode the byte array.
     *
     * @param target The byte array to be encoded.
     * @return The encoded string.
     */
    private String encodeBase64(byte[] target) {
        // NO_WRAP keeps the result on one line, as a header value needs. A 20-byte HMAC-SHA1
        // becomes 28 characters, ending in one '=' pad.
        return Base64.encodeToString(target, Base64.NO_WRAP);
    }
}
