/*
 * Collapses the plugin's VUError values into the smaller DownloadError.Error set that download
 * state uses. convError is a pure switch: each recognised VUError maps to one Error, and any other
 * value falls back to Fatal.
 */
package com.sonyericsson.video.vu;

import com.draratro.snei.vu.vuplugin.VUError;

/**
 * The class to consolidate download errors.
 */
public final class DownloadError {

    /**
     * Enum to group download errors.
     */
    public enum Error {
        /**
         * DownloadInfo.setError moves a download into its ERROR state for every value except
         * Success.
         */
        Success,
        StorageFull,
        StorageProtected,
        CountryError,
        RegistrationError,
        NetworkError,
        StorageOverwrite,
        NoStorage,
        AuthError,
        AccountError,
        DeviceError,
        LicenseError,
        ActivationAccountError,
        /**
         * DownloadInfo.isAutoPaused treats exactly these four values as auto-pauses rather than
         * failures.
         */
        AutoPauseOutOfWiFiRange,
        AutoPauseLowBattery,
        AutoPauseDuringCall,
        AutoPauseOutOfNetwork,
        Cancelled,
        UnknownDownloadError,
        Fatal
    }

    /**
     * Converts the VUError to the Error.
     * @param vuError The VUError.
     * @return the Error.
     */
    public static Error convError(final VUError vuError) {
        // Fatal is the fallback; any VUError not listed below, such as ERROR_UNKNOWN, keeps it.
        Error ret = Error.Fatal;
        // Switching on a null vuError throws NullPointerException, so callers must pass a value.
        switch (vuError) {
            case SUCCESS:
                ret = Error.Success;
                break;

            case CANCELED:
                ret = Error.Cancelled;
                break;

            // Internal and external storage-full both become StorageFull, so which storage filled
            // up is not kept.
            case ERROR_STORAGE_FULL_INTERNAL:
            case ERROR_STORAGE_FULL_EXTERNAL:
                ret = Error.StorageFull;
                break;

            case ERROR_STORAGE_NOT_WRITABLE:
                ret = Error.StorageProtected;
                break;

            case ERROR_DIFFERENT_COUNTRY:
                ret = Error.CountryError;
                break;

            case ERROR_REGISTERED_MAX_NUM_OF_DEVICE:
                ret = Error.RegistrationError;
                break;

            case ERROR_NETWORK_CONNECTION:
                ret = Error.NetworkError;
                break;

            case ERROR_OVERWRITE:
                ret = Error.StorageOverwrite;
                break;

            case ERROR_NO_STORAGE:
                ret = Error.NoStorage;
                break;

            // An invalid account becomes AuthError, while a suspended one becomes AccountError.
            case ERROR_INVALID_ACCOUNT:
                ret = Error.AuthError;
                break;

            case ERROR_SUSPENTED_ACCOUNT:
                ret = Error.AccountError;
                break;

            case ERROR_SUSPENTED_DEVICE:
                ret = Error.DeviceError;
                break;

            case ERROR_OBTAIN_LICENSE:
                ret = Error.LicenseError;
                break;

            case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                ret = Error.ActivationAccountError;
                break;

            case PAUSED_WIFI_DISCONNECT:
                ret = Error.AutoPauseOutOfWiFiRange;
                break;

            case PAUSED_LOW_BATTERY:
                ret = Error.AutoPauseLowBattery;
                break;

            case PAUSED_DURING_CALL:
                ret = Error.AutoPauseDuringCall;
                break;

            case PAUSED_NETWORK_DISCONNECT:
                ret = Error.AutoPauseOutOfNetwork;
                break;

            // Only this unknown-while-downloading code maps to UnknownDownloadError; other unknown
            // codes reach Fatal.
            case ERROR_UNKNOWN_WHILE_DOWNLOAD:
                ret = Error.UnknownDownloadError;
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Private so that the class, which has only static members, cannot be instantiated.
     */
    private DownloadError() {
        // Do nothing.
    }
}
