/*
 * Gets DRM action tokens from the session and passes them to the DLS controller. registerDevice
 * activates the device with a registration token, and acquireLicense saves rights with an
 * acquisition token. Both first turn the session account id into 16 hex digits and fail with
 * ERROR_INVALID_ACCOUNT when it is missing. The session writes each token to a file in the app's
 * files directory, one name for license-only flows and one for downloads. The file is read with
 * ActionTokenConverter and deleted after the controller call. Offline licenses go under the
 * storage's MLN_ROOT/LICENSE folder.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.LicenseDownloadResultInfo;
import com.sonyericsson.video.vuplugin.coreservice.VUDownloadContentInfo;
import com.sonyericsson.video.vuplugin.coreservice.np.NPSession;
import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.drm.DlsController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class LicenseRegister {

    /**
     * A long's width in bytes, sizing the buffer for the byte-order swap.
     */
    private static final int BYTES_OF_ACCOUNT_ID = 8;
    /**
     * Token file for full downloads; license-only flows use ABS_TOKEN_FILE_NAME, so the two modes
     * never write the same file.
     */
    private static final String DOWNLOAD_TOKEN_FILE_NAME = "downloadActionToken.atn";
    private static final String ABS_TOKEN_FILE_NAME = "absActionToken.atn";
    private final DlsController mDlsController;
    private final Context mContext;
    private final NPSession mSession;
    private final Storage.StorageType mStorageType;

    /**
     * Context, session and controller are required. storageType is not checked and is only passed
     * on to FolderMaker.
     */
    public LicenseRegister(Context context, NPSession session, DlsController dlsController,
            Storage.StorageType storageType) {
        if (context == null || session == null ||
                dlsController == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
        mSession = session;
        mDlsController = dlsController;

        mStorageType = storageType;
    }

    /**
     * A successful session call that leaves the token file missing or empty gives
     * ERROR_NETWORK_CONNECTION, and an unreadable token gives ERROR_UNKNOWN. The systemActivate
     * result is returned, and the token file is deleted afterwards whether or not activation
     * worked.
     */
    public VUError registerDevice(boolean isOnlyLicenseDownload, LicenseDownloadResultInfo resultInfo) {
        VUError result = VUError.SUCCESS;
        String accountId = convertAccountIdToMarlinFormat(mSession.getAccountId());
        if (TextUtils.isEmpty(accountId)) {
            result = VUError.ERROR_INVALID_ACCOUNT;
            return result;
        }

        File regActionTokenFile;
        File filesDir = mContext.getFilesDir();
        if (isOnlyLicenseDownload) {
            regActionTokenFile = new File(filesDir, ABS_TOKEN_FILE_NAME);
        } else {
            regActionTokenFile = new File(filesDir, DOWNLOAD_TOKEN_FILE_NAME);
        }
        String filePath = regActionTokenFile.getAbsolutePath();

        result = mSession.getRegistrationActionToken(mContext, filePath, resultInfo);
        if (result == VUError.SUCCESS) {
            if (regActionTokenFile != null && regActionTokenFile.length() > 0) {
                String regActionToken = ActionTokenConverter.getActionTokenData(
                        regActionTokenFile);
                if (TextUtils.isEmpty(regActionToken)) {
                    result = VUError.ERROR_UNKNOWN;
                    return result;
                }
                result = mDlsController.systemActivate(true, false, accountId, regActionToken);
                try {
                    if (!regActionTokenFile.delete()) {
                        Logger.w("Cannnot delete regActionToken");
                    }
                } catch (SecurityException e) {
                    Logger.w("Cannnot delete regActionToken: " + e);
                }
            } else {
                result = VUError.ERROR_NETWORK_CONNECTION;
            }
        }

        return result;
    }

    /**
     * License-only requests use STREAMING mode with no license path. Downloads first make sure
     * MLN_ROOT/LICENSE exists, then use OFFLINE mode with the content's license path. A missing or
     * empty token file gives ERROR_NETWORK_CONNECTION.
     */
    public VUError acquireLicense(VUDownloadContentInfo contentInfo, boolean isOnlyLicenseDownload, LicenseDownloadResultInfo resultInfo) {
        VUError result = VUError.SUCCESS;
        String accountId = convertAccountIdToMarlinFormat(mSession.getAccountId());
        if (TextUtils.isEmpty(accountId)) {
            result = VUError.ERROR_INVALID_ACCOUNT;
            return result;
        }

        File actionTokenFile;
        File filesDir = mContext.getFilesDir();
        if (isOnlyLicenseDownload) {
            actionTokenFile = new File(filesDir, ABS_TOKEN_FILE_NAME);
        } else {
            actionTokenFile = new File(filesDir, DOWNLOAD_TOKEN_FILE_NAME);
        }

        String filePath = actionTokenFile.getAbsolutePath();
        result = mSession.getAcquisitionActionToken(mContext, filePath, contentInfo.getContentId(), resultInfo);
        if (result != VUError.SUCCESS) {
            // For a download, a refused license still succeeds when a non-empty license file
            // already exists at the content's license path.
            if (!isOnlyLicenseDownload && result == VUError.ERROR_OBTAIN_LICENSE) {
                result = checkLicenseFile(contentInfo.getLicensePath());
            }
            return result;
        }
        if (actionTokenFile != null && actionTokenFile.length() > 0) {
            String acqActionToken = ActionTokenConverter.getActionTokenData(
                    actionTokenFile);
            if (TextUtils.isEmpty(acqActionToken)) {
                result = VUError.ERROR_UNKNOWN;
                return result;
            }
            // Make license folder if it doesn't exist
            if (!isOnlyLicenseDownload) {
                String licenseFolderPath = createLicenseFolderPath(contentInfo.getStoragePath());
                result = FolderMaker.make(licenseFolderPath, mStorageType);
                if (result != VUError.SUCCESS) {
                    return result;
                }
            }
            DlsController.ContentMode contentMode;
            if (isOnlyLicenseDownload) {
                contentMode = DlsController.ContentMode.STREAMING;
            } else {
                contentMode = DlsController.ContentMode.OFFLINE;
            }
            String licPath;
            if (isOnlyLicenseDownload) {
                licPath = null;
            } else {
                licPath = contentInfo.getLicensePath();
            }
            result = mDlsController.saveRights(contentMode, accountId,
                    acqActionToken, licPath);
            try {
                if (!actionTokenFile.delete()) {
                    Logger.w("Cannnot delete regActionToken");
                }
            } catch (SecurityException e) {
                Logger.w("Cannnot delete regActionToken: " + e);
            }
        } else {
            result = VUError.ERROR_NETWORK_CONNECTION;
        }

        return result;
    }

    /**
     * Builds storage/MLN_ROOT/LICENSE, for example /mnt/sd gives /mnt/sd/MLN_ROOT/LICENSE.
     */
    private String createLicenseFolderPath(String storagePath) {
        StringBuilder licenseFolPath = new StringBuilder();
        licenseFolPath.append(storagePath);
        licenseFolPath.append(File.separator);
        licenseFolPath.append("MLN_ROOT");
        licenseFolPath.append(File.separator);
        licenseFolPath.append("LICENSE");
        return new String(licenseFolPath);
    }

    /**
     * Only a regular, non-empty file counts. A zero-length file is deleted and the error kept, and
     * the same error comes back for a missing path or a directory.
     */
    private VUError checkLicenseFile(String licenseFilePath) {
        VUError result = VUError.ERROR_OBTAIN_LICENSE;
        File file = new File(licenseFilePath);
        if (file.exists() && file.isFile()) {
            if (file.length() != 0) {
                result = VUError.SUCCESS;
            } else {
                Logger.w("Existing license file length is 0");
                if (!file.delete()) {
                    Logger.w("Error occurred at deleting license file");
                }
            }
        } else {
            Logger.w("License file does not exist or is directory name");
        }
        return result;
    }

    /**
     * Parses the decimal id as a long, writes its 8 bytes big-endian, rereads them little-endian
     * and prints 16 zero-padded hex digits. Example: "1" is stored as 00 … 01 and read back as
     * 0x0100000000000000, giving "0100000000000000".
     */
    private String convertAccountIdToMarlinFormat(String accountId) {
        if (accountId == null) {
            return null;
        }

        // Re-read the big-endian account id bytes as little-endian
        ByteBuffer key = ByteBuffer.allocate(BYTES_OF_ACCOUNT_ID);
        key.putLong(Long.parseLong(accountId));
        key.order(ByteOrder.LITTLE_ENDIAN);

        // %x prints a negative long as its unsigned two's-complement value, so the output is still
        // 16 digits.
        return String.format(Locale.US, "%016x", key.getLong(0));
    }

}
