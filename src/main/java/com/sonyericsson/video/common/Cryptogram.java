/*
 * Decrypts a Base64 text with a password: the password and a fixed salt are run through a PBE key
 * factory to make a 256-bit key, and an AES/CBC cipher from the BC provider decrypts the bytes,
 * which are read as UTF-8. Every failure is logged and turned into an empty result instead of an
 * exception.
 */
package com.sonyericsson.video.common;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Cryptogram {
    // Placeholder salt, the real value has to be supplied
    private static final byte[] SALT = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00
    };
    private static final String PROVIDER = "BC";
    /**
     * Key-derivation algorithm name for SecretKeyFactory; the derived key is then used by the
     * separate AES/CBC cipher transformation below.
     */
    private static final String ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String getDecryptString(String decryptStr, String decriptPass) {
        // Stays empty when Base64 decoding, key derivation, decryption or padding checks fail, so
        // callers cannot tell a failure from an empty plaintext.
        String result = "";
        try {
            byte[] cryptStr = Base64.decode(decryptStr, Base64.DEFAULT);
            byte[] decryptedString;
            decryptedString = decrypt(cryptStr, getSecretKey(decriptPass));
            result = new String(decryptedString, "UTF-8");
        } catch (Exception exception) {
            Logger.e("Decrypted error");
        }
        return result;
    }

    private static SecretKey getSecretKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] psw = key.toCharArray();
        // 1024 iterations of the PBE function over the password and SALT yield a 256-bit key.
        KeySpec keySpec = new PBEKeySpec(psw, SALT, 1024, 256);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        return factory.generateSecret(keySpec);
    }

    private static byte[] decrypt(byte[] src, SecretKey secretKey)throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
        // No parameter spec is passed, so the cipher takes whatever IV the provider derives from
        // the key.
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(src);
    }
}
