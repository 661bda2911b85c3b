package com.sonyericsson.video.vuplugin.coreservice.downloader;

import com.sonyericsson.video.vuplugin.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * @hide
 * The class converts an Action Token file to String data.
 */
class ActionTokenConverter {

    private ActionTokenConverter() {
    }

    /**
     * Returns action token data from txt file.
     * @param actionTokenFile Path of action token file
     * @return Action Token data in String format, null if the file cannot be read
     */
    static String getActionTokenData(final File actionTokenFile) {
        String tokenData = null;
        InputStream is = null;
        try {
            is = new FileInputStream(actionTokenFile);
            //Reads the file and converts its bytes to a decimal string.
            byte[] xml = new byte[(int)actionTokenFile.length()];
            int red;
            int offset = 0;
            while (offset < xml.length && (red = is.read(xml, offset, xml.length - offset)) >= 0) {
                offset += red;
            }
            // BigInteger reads the bytes as a big-endian two's-complement number, so a leading
            // byte of 0x80 or more gives a negative value, e.g. bytes {0x01, 0x00} give "256".
            if (xml.length > 0) {
                tokenData = new BigInteger(xml).toString();
            }
        } catch (FileNotFoundException e) {
            Logger.e("convertActionTokenFileToString failed: " + e);
        } catch (IOException e) {
            Logger.e("convertActionTokenFileToString failed: " + e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Logger.e("convertActionTokenFileToString failed: " + e);
            }
        }
        // Stays null when the file is missing or any read fails.
        return tokenData;
    }
}
