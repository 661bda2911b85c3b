package com.sonyericsson.video.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sonyericsson.video.common.CredentialManagerWrapperService;
import com.sonyericsson.video.common.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption/Decryption manager.
 */
public class SecurityManager {
    private static final String CHARSET_NAME_ISO8859 = "ISO-8859-1";
    /**
     * cipher algorithm type
     */
    private static final String ALGORITHM_AES = "AES";

    /**
     * cipher transformation type
     */
    private static final String TRANSFORMATION = ALGORITHM_AES + "/CBC/PKCS5Padding";

    /**
     * initial vector
     */
    private static final byte[] AES_IV = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
    };

    private Environment mEnvironment = Environment.UNKNOWN;

    /**
     * Get DecryptionEnvironment.
     *
     * @return mode
     */
    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Provide decryption bytes by specifying encryption strings. And insert necessary Environment manager.
     *
     * Cautions: concrete encryption algorithm, salt and key is encapsulated/hidden.
     *
     * @param context context
     * @param encryptedTargetLive encryption strings for live
     * @param encryptedTargetTest encryption strings for test
     * @return decryption bytes
     */
    public byte[] decryptToByte(Context context, String encryptedTargetLive, String encryptedTargetTest) {

        byte[] result = null;

        if (context == null) {
            return null;
        }

        try {
            // get key of live with Cedential Manager
            String credentialKey = getCredentialKey(context,
                    SecurityManagerConst.LIVE_CREDENTIAL_KEY_ID);

            if (!TextUtils.isEmpty(credentialKey) && !TextUtils.isEmpty(encryptedTargetLive)) {
                result = getSharedSecret(encryptedTargetLive, credentialKey, Cipher.DECRYPT_MODE);
            }

            if (result == null) {
                // retry with key of test
                mEnvironment = Environment.TEST;
                credentialKey = getCredentialKey(context, SecurityManagerConst.TEST_CREDENTIAL_KEY_ID);

                if (!TextUtils.isEmpty(credentialKey) && !TextUtils.isEmpty(encryptedTargetTest)) {
                    result = getSharedSecret(encryptedTargetTest, credentialKey, Cipher.DECRYPT_MODE);
                }

            } else {
                mEnvironment = Environment.LIVE;
            }

        } catch (Exception e) {
            Logger.e("decryptToByte failed. " + e.toString());
            result = null;
        }

        return result;
    }

    /**
     * Decrypt string. This is wrapper method of decryptToByte.
     *
     * @param context context to get live/test key
     * @param encryptedTargetLive encrypted string to be decrypted with live
     * @param encryptedTargetTest encrypted string to be decrypted with test
     * @return decrypted string
     */
    public String decryptToString(Context context, String encryptedTargetLive, String encryptedTargetTest) {

        String result = null;

        try {
            byte[] decryptBytes = decryptToByte(context, encryptedTargetLive, encryptedTargetTest);

            if (decryptBytes != null) {
                result = new String(decryptBytes, "UTF-8");
            }
        } catch (Exception e) {
            Logger.e("decryptToString is fail " + e.toString());
            result = null;
        }

        return result;
    }

    /**
     * Get key from credential manager.
     */
    protected String getCredentialKey(Context context, String id) {
        return CredentialManagerWrapperService.getKey(context, id);
    }

    /**
     * Decode Base64 target and decrypt it with the key.
     *
     * @return shared secret bytes
     */
    private byte[] getSharedSecret(String encryptedTarget, String key, int mode) {

        byte[] result;
        result = decodeBase64(encryptedTarget);

        result = decryptAES(result, key, mode);

        return result;
    }

    /**
     * Decode Base64 string without line wrap.
     */
    private byte[] decodeBase64(String encode) {
        byte[] result = Base64.decode(encode, Base64.NO_WRAP);
        return result;
    }

    private byte[] decryptAES(byte[] encode, String sharedSecret, int padding) {

        byte[] result = null;
        dump(sharedSecret, CHARSET_NAME_ISO8859);
        try {
            SecretKey secretKey = new SecretKeySpec(sharedSecret.getBytes(CHARSET_NAME_ISO8859), ALGORITHM_AES);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(padding, secretKey, new IvParameterSpec(AES_IV));

            result = cipher.doFinal(encode);
        } catch (UnsupportedEncodingException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (NoSuchPaddingException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (InvalidKeyException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (InvalidAlgorithmParameterException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (IllegalBlockSizeException e) {
            Logger.e("Cannot decryptToString AES", e);
        } catch (BadPaddingException e) {
            Logger.e("Cannot decryptToString AES", e);
        }

        return result;
    }

    /**
     * Debug dump hook; does nothing.
     *
     * @param src source string
     * @param charsetName character set name
     */
    private void dump(String src, String charsetName) {
    }

    /**
     * Environment for decryption
     */
    public enum Environment {
        /** Initial value */
        UNKNOWN,
        /** Production */
        LIVE,
        /** TEST */
        TEST
    }
}
