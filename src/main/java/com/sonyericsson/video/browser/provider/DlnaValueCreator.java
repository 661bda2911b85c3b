package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.dlna.DlnaDownloadStartInfo;
import com.sonyericsson.video.dlna.DlnaInformationParams;

import java.util.EnumSet;

/**
 * Provides utility operations for creating DLNA browser items values.
 */
final class DlnaValueCreator {

    /**
     * Static helpers only; not instantiable.
     */
    private DlnaValueCreator() {
    }

    /**
     * Creates a instance of the {@code BrowserContextMenuInfo} based on the
     * specified parameters.
     *
     * @param context the context to use.
     * @param menuIds the menu identifiers to be included.
     * @param metadataGetter the metadata getter.
     * @param providerAuthority the provider authority.
     * @param deviceId the device id.
     * @param deviceName the device name.
     * @param intent the custom play back intent.
     * @return the created BrowserContextMenuInfo. Never null.
     */
    static BrowserContextMenuInfo createContextMenuInfo(final Context context,
            final EnumSet<BrowserContextMenuInfo.MenuId> menuIds, final IMetadataGetter metadataGetter,
            final String providerAuthority, final String deviceId, final String deviceName,
            final IntentHolder intent) {

        // providerAuthority, deviceId and deviceName are not checked here. The START_DOWNLOAD and
        // INFORMATION entries pass them on to creators that throw if any of them is null or empty.
        if (context == null || metadataGetter == null || menuIds == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        final BrowserContextMenuInfo result = new BrowserContextMenuInfo();
        final Resources resources = context.getResources();

        // Without an intent the play-from-beginning entry is left out even when requested; the
        // other entries have no such condition.
        if (menuIds.contains(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING) && intent != null) {
            result.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                    resources.getString(R.string.mv_context_list_play_beginning_txt),
                    true,
                    intent.getIntent());
        }
        // Entries are added in this fixed order: play, download, information.
        if (menuIds.contains(BrowserContextMenuInfo.MenuId.START_DOWNLOAD)) {
            result.addContextMenuItem(BrowserContextMenuInfo.MenuId.START_DOWNLOAD,
                    resources.getString(R.string.mv_download_txt),
                    true,
                    createDownloadIntent(providerAuthority, deviceId, deviceName, metadataGetter));
        }
        if (menuIds.contains(BrowserContextMenuInfo.MenuId.INFORMATION)) {
            result.addContextMenuItem(BrowserContextMenuInfo.MenuId.INFORMATION,
                    resources.getString(R.string.mv_context_list_information_txt),
                    true,
                    createInformationIntent(providerAuthority, deviceId, deviceName, metadataGetter, context));
        }

        return result;
    }

    /**
     * Creates the download intent based on the specified parameters.
     *
     * @param providerAuthority the provider authority.
     * @param deviceId the device id.
     * @param deviceName the device name.
     * @param metadataGetter the download data.
     * @return the created download intent. Never null.
     */
    static Intent createDownloadIntent(final String providerAuthority,
            final String deviceId, final String deviceName,
            final IMetadataGetter metadataGetter) {

        // Empty strings are rejected as well as null, despite the message.
        if (metadataGetter == null || TextUtils.isEmpty(providerAuthority)
                || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceName)) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        // The start info is put into the Bundle the getter returns, and that Bundle's extras are
        // copied into the intent. The intent carries every download extra plus
        // "key_dlna_start_download".
        final Bundle downloadExtra = metadataGetter.getDownloadExtra();
        if (downloadExtra == null) {
            throw new IllegalArgumentException("Download extra must not be null");
        }

        final Intent result = new Intent();
        result.setAction("com.sonyericsson.video.action.DLNA_START_DOWNLOAD");

        final DlnaDownloadStartInfo info =
                DlnaDownloadStartInfo.create(providerAuthority, deviceId, deviceName, metadataGetter);

        downloadExtra.putParcelable("key_dlna_start_download", info);
        result.putExtras(downloadExtra);

        return result;
    }

    /**
     * Creates the information intent based on the specified parameters.
     *
     * @param providerAuthority the provider authority.
     * @param deviceId the device id.
     * @param deviceName the device name.
     * @param metadataGetter the data to create the params from.
     * @param context the context to use.
     * @return the created information intent. Never null.
     */
    static Intent createInformationIntent(final String providerAuthority,
            final String deviceId, final String deviceName,
            final IMetadataGetter metadataGetter, final Context context) {

        // Same checks as the download intent. Context is not checked here and is passed through to
        // DlnaInformationParams.create.
        if (metadataGetter == null || TextUtils.isEmpty(providerAuthority)
                || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceName)) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        final Intent result = new Intent();
        result.setAction("com.sonyericsson.video.action.DLNA_SHOW_INFORMATION");

        // A fresh Bundle holds only the information params; the getter's download extra is not
        // used here.
        final Bundle extra = new Bundle();

        DlnaInformationParams params =
                DlnaInformationParams.create(context, providerAuthority,
                        deviceId, metadataGetter);
        extra.putParcelable("key_dlna_start_information", params);
        result.putExtras(extra);

        return result;
    }
}
