/*
 * Drives the video player's option and action-bar menu. onCreateOptionsMenu inflates the menu and
 * caches each MenuItem. updateMenus later sets each item's visibility from the mode flags in
 * PlayerOptionMenuSettings and from the capability, video metadata and stream metadata pushed in
 * through the update and setMode methods. onOptionsItemSelected sends each item id to an intent
 * launch, a stream dialog or a listener callback. Cached items and metadata stay null until their
 * setters or onCreateOptionsMenu run, and null values make the visibility checks hide items. The
 * throw action provider controller is created in the constructor, refreshed by onResume and
 * onPrepareOptionsMenu, and handed the listener again in destroy.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ShareManager;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.details.LookupStartInfo;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

public class PlayerOptionMenuController {
    private final Activity mActivity;
    private final PlayerOptionMenuSettings mSettings;
    private final IOptionMenuActionListener mListener;
    /**
     * Set by updateMetadata and updateCapability; while either is null, every check that reads it
     * reports false and its item is hidden.
     */
    private VideoMetadata mVideoMetadata;
    private StreamMetadata mStreamMetadata;
    private Capability mCapability;
    /**
     * Menu item references stay null until onCreateOptionsMenu runs; updateMenusImpl skips any
     * reference that is still null, including ids the inflated menu lacks.
     */
    private MenuItem mItemInfo;
    private MenuItem mItemEditMovie;
    private MenuItem mItemThrowOption;
    private MenuItem mItemThrowAction;
    private MenuItem mItemFullScreen;
    private MenuItem mItemSettings;
    private MenuItem mItemShareOption;
    private MenuItem mItemLookup;
    private MenuItem mItemClearInfo;
    private MenuItem mItemAudio;
    private MenuItem mItemSubtitle;
    private MenuItem mItemSoundSettings;
    private MenuItem mItemDisplaySettings;
    private MenuItem mItemHelpMain;
    private ThrowActionProviderController mProviderController;
    /**
     * Kept so that updateStreamMetadata can push new tracks into the open dialog and
     * closeStreamSelectDialog can dismiss it.
     */
    private StreamSelectionDialog mStreamSelectionDialog;

    /**
     * Given to the provider controller in the constructor and passed again to its destroy.
     * Choosing throw in the provider takes the same path as the throw menu item, through
     * startThrow.
     */
    private final ThrowActionProvider.OnThrowActionListener mThrowActionListener =
            new ThrowActionProvider.OnThrowActionListener() {
                @Override
                public void onThrowSelected() {
                    startThrow();
                }

                @Override
                public void onHqSelected() {
                    if (mListener != null) {
                        mListener.onHqSelected();
                    }
                }
            };

    /**
     * Only the activity is required; the listener may be null, because every listener call in this
     * class is guarded by a null check.
     */
    public PlayerOptionMenuController(Activity activity, IOptionMenuActionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mActivity = activity;
        mListener = listener;
        mSettings = new PlayerOptionMenuSettings();
        mProviderController = new ThrowActionProviderController(activity, mThrowActionListener);
    }

    /**
     * Inflates the player option menus.
     *
     * @param menu The menu.
     * @return True if something was inflated, otherwise false.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result = false;

        // Always clear any old menu stuff.
        menu.clear();

        MenuInflater inflater = mActivity.getMenuInflater();

        inflater.inflate(R.menu.player, menu);
        // Set right after inflation, so the method returns true unless inflation throws.
        result = true;
        // Zero means the sound settings item keeps its title from the menu resource; it is renamed
        // only when ClearAudio+ is enabled on the device.
        int idResource = 0;
        if (DeviceProperty.isClearAudioPlusEnable(mActivity)) {
            idResource = R.string.mvp_option_sound_effect_txt;
        }
        // Each call re-fetches every item, so references from an earlier menu are replaced;
        // updateMenus must run again for the new items to get their visibility.
        mItemInfo = menu.findItem(R.id.actionbar_info);
        mItemThrowOption = menu.findItem(R.id.menu_throw_option);
        mItemThrowAction = menu.findItem(R.id.actionbar_throw);
        mItemFullScreen = menu.findItem(R.id.actionbar_fullscreen);
        mItemSettings = menu.findItem(R.id.menu_settings);
        mItemShareOption = menu.findItem(R.id.menu_share_option);
        mItemLookup = menu.findItem(R.id.menu_lookup_option);
        mItemClearInfo = menu.findItem(R.id.menu_clear_info_option);
        mItemSoundSettings = menu.findItem(R.id.menu_sound_settings_option);
        mItemDisplaySettings = menu.findItem(R.id.menu_display_settings_option);
        mItemSubtitle = menu.findItem(R.id.menu_subtitle_option);
        mItemAudio = menu.findItem(R.id.menu_audio_option);
        mItemEditMovie = menu.findItem(R.id.actionbar_edit_movie);
        mItemHelpMain = menu.findItem(R.id.menu_help_main);
        if (idResource != 0 && mItemSoundSettings != null) {
            mItemSoundSettings.setTitle(idResource);
        }
        // The provider is attached only when both it and the throw item exist; updateMenusImpl
        // later reads it back through MenuItemCompat.getActionProvider.
        ThrowActionProvider throwProvider = mProviderController.getThrowActionProvider();
        if (throwProvider != null && mItemThrowAction != null) {
            MenuItemCompat.setActionProvider(mItemThrowAction, throwProvider);
        }

        return result;
    }

    /**
     * Handles a selected option item.
     *
     * @param itemId optionMenu item.
     * @return True if handled, otherwise false.
     */
    public boolean onOptionsItemSelected(int itemId, VideoMetadata metadata, boolean isThreeBoxPush,
            int audioSessionId) {
        // Every known id returns true even when its handler does nothing, for example when
        // metadata is null. Only unknown ids return false, which lets the caller handle them.
        switch (itemId) {
            case android.R.id.home:
                onOptionsHomeSelected();
                return true;

            case R.id.menu_throw_option:
                startThrow();
                return true;

            case R.id.menu_settings:
                // Passes the current stream metadata and the same audio and subtitle checks that
                // drive those items' visibility.
                SettingsLauncher.startSettings(mActivity, mStreamMetadata,
                        isAudioEnable(), isSubtitleEnable());
                return true;

            case R.id.menu_help_main: {
                Intent intent;
                // The installed help app is preferred and opened on its "Main" page; otherwise the
                // online help intent is used.
                if (IntentHelper.isHelpAppAvailable(mActivity)) {
                    intent = IntentHelper.getHelpAppIntent(mActivity, "Main");
                } else {
                    intent = IntentHelper.getOnlineHelpIntent(mActivity);
                }
                mActivity.startActivity(intent);
                String category = mActivity.getString(R.string.category_option);
                String action = mActivity.getString(R.string.action_help);
                String label = mActivity.getString(R.string.label_help_main);
                // The event is tracked after the activity starts, with a value of 0.
                EasyTrackerWrapper.getInstance().trackEvent(category, action, label, 0L);
                return true;
            }

            case R.id.actionbar_info:
                onOptionInfoSelected();
                return true;

            case R.id.actionbar_fullscreen:
                onOptionFullScreenSelected();
                return true;

            case R.id.actionbar_edit_movie:
                onOptionEditMovieSelected(metadata);
                return true;

            case R.id.menu_share_option:
                startShare(metadata, isThreeBoxPush);
                return true;

            case R.id.menu_audio_option:
                onOptionAudioSelected();
                return true;

            case R.id.menu_subtitle_option:
                onOptionSubtitleSelected();
                return true;

            case R.id.menu_sound_settings_option:
                onOptionSoundSettingsSelected(audioSessionId);
                return true;

            case R.id.menu_display_settings_option:
                onOptionDisplaySettingsSelected();
                return true;

            case R.id.menu_lookup_option:
                showLookup(metadata);
                return true;

            case R.id.menu_clear_info_option:
                clearInfo(metadata);
                return true;

            default:
                return false;
        }
    }

    private void onOptionSoundSettingsSelected(int audioSessionId) {
        // The listener is told before the launch, so it hears about the selection even when no
        // transition manager is found and nothing starts.
        if (mListener != null) {
            mListener.selectSoundSettings();
        }
        Intent intent = new Intent("com.sonyericsson.video.action.SOUND_SETTINGS");
        Bundle extras = new Bundle();
        // The player's audio session id goes along as an extra under "key_audio_session_id".
        extras.putInt("key_audio_session_id", audioSessionId);
        intent.putExtras(extras);
        PlayerTransitionManager transitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transitionManager != null) {
            transitionManager.start(mActivity, intent);
        }
    }

    private void onOptionDisplaySettingsSelected() {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        // Checked first because startActivity throws ActivityNotFoundException when nothing
        // resolves the intent; a missing handler only logs a warning.
        if (IntentHelper.isIntentAvailable(mActivity, intent)) {
            mActivity.startActivity(intent);
        } else {
            Logger.w("Display setting is not available. May be restricted");
        }
    }

    private void onOptionAudioSelected() {
        startStreamSelection(IPlayer.StreamType.Audio);
    }

    private void onOptionSubtitleSelected() {
        startStreamSelection(IPlayer.StreamType.Subtitle);
    }

    private void onOptionStreamSelected() {
        // Called from startStreamSelection after the dialog has been shown.
        if (mListener != null) {
            mListener.onStreamSelected();
        }
    }

    private void onOptionEditMovieSelected(VideoMetadata metadata) {
        // Null metadata makes this a no-op. Otherwise the edit event is tracked whether or not an
        // edit app was found.
        if (metadata != null) {
            boolean success = IntentHelper.startEditMovie(mActivity,
                    metadata.getMediaStoreUri(), metadata.getMimeType());
            if (!success) {
                Logger.e("Can't find movie edit app");
            }
            String category = mActivity.getString(R.string.category_option);
            String action = mActivity.getString(R.string.action_edit);
            String label = "";
            EasyTrackerWrapper.getInstance().trackEvent(category, action, label, 0L);
        }
    }

    private void onOptionInfoSelected() {
        if (mListener != null) {
            mListener.onInfoSelected();
        }
    }

    private void onOptionFullScreenSelected() {
        if (mListener != null) {
            mListener.onFullScreenSelected();
        }
    }

    /**
     * Start StreamSelection dialog.
     *
     * @param streamType Audio or Subtitle.
     */
    public void startStreamSelection(IPlayer.StreamType streamType) {
        // A null or other stream type reaches the else branch and throws. The dialog is built from
        // the current mStreamMetadata, which may still be null until updateStreamMetadata supplies
        // it.
        if (IPlayer.StreamType.Audio.equals(streamType)) {
            mStreamSelectionDialog = AudioStreamSelectionDialog.newInstance(mStreamMetadata);
        } else if (IPlayer.StreamType.Subtitle.equals(streamType)) {
            mStreamSelectionDialog = SubtitleStreamSelectionDialog.newInstance(mStreamMetadata);
        } else {
            throw new IllegalArgumentException("Invalid streamtype");
        }
        // Any dialog this field referred to before is overwritten without being dismissed.
        mStreamSelectionDialog.show(
                mActivity.getFragmentManager(), StreamSelectionDialog.TAG_STREAM_SELECT_DIALOG);
        onOptionStreamSelected();
    }

    /**
     * Release StreamSelectDialog without dismissing it.
     */
    public void releaseStreamSelectDialog() {
        // Only the reference is dropped and the dialog stays up; after this, stream metadata
        // updates and closeStreamSelectDialog no longer reach it.
        mStreamSelectionDialog = null;
    }

    /**
     * Closes StreamSelectdialog.
     */
    public void closeStreamSelectDialog() {
        // Does nothing when no dialog is tracked, so repeated calls are harmless.
        if (mStreamSelectionDialog != null) {
            mStreamSelectionDialog.dismiss();
            mStreamSelectionDialog = null;
        }
    }

    /**
     * Updates the throw action visibility on resume.
     */
    public void onResume() {
        // Same refresh as onPrepareOptionsMenu, so the throw button also reflects changes made
        // while the activity was paused.
        mProviderController.updateVisibility();
    }

    /**
     * Updates the throw action visibility before the menu is shown.
     */
    public void onPrepareOptionsMenu() {
        mProviderController.updateVisibility();
    }

    public void updateHqButtonState(boolean enable, boolean visible) {
        mProviderController.updateHqButtonState(enable, visible);
    }

    /**
     * This will clean up resources.
     */
    public void destroy() {
        // Hands the same listener instance given at construction back to the provider controller.
        mProviderController.destroy(mThrowActionListener);
    }

    public boolean isHqButtonEnabled() {
        return mProviderController.isHqButtonEnabled();
    }

    private void onOptionsHomeSelected() {
        if (mListener != null) {
            mListener.onHomeSelected();
        }
    }

    private void startShare(VideoMetadata metadata, boolean isThreeBoxPush) {
        // Share
        if (metadata != null) {
            Uri uri;
            // Reads the scheme of metadata.getUri(), so that URI must be non-null here even when
            // another URI is shared.
            final boolean isOnline =
                    VideoTypeChecker.isOnlineContent(metadata.getUri().getScheme());
            // For a three-box push the URI stays null, so the method only logs an error and
            // nothing is shared. Otherwise online content uses the content URI and local content
            // uses the MediaStore URI.
            if (isThreeBoxPush) {
                uri = null;
            } else {
                if (isOnline) {
                    uri = metadata.getContentUri();
                } else {
                    uri = metadata.getMediaStoreUri();
                }
            }
            // A fallback for non-push content: a local file with no MediaStore URI is shared by
            // its plain URI instead.
            if (uri == null && !isThreeBoxPush) {
                uri = metadata.getUri();
            }
            if (uri == null) {
                Logger.e("Uri must not be null!");
            } else {
                ShareManager.startShare(mActivity, uri, metadata.getMimeType(), isOnline);
            }
        }
    }

    private void showLookup(VideoMetadata metadata) {
        if (metadata != null) {
            int databaseId = metadata.getDatabaseId();
            String title = metadata.getTitle();
            // Built from the database id and title; the second argument is always 0 here.
            LookupStartInfo info = new LookupStartInfo(databaseId, 0, title);
            Intent intent = new Intent("com.sonyericsson.video.action.LOOKUP");
            Bundle extras = new Bundle();
            extras.putParcelable("lookup_start_info", info);
            intent.putExtras(extras);
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            // Without a transition manager the lookup intent is built but never started.
            if (transitionManager != null) {
                transitionManager.start(mActivity, intent);
            }
        }
    }

    private void clearInfo(VideoMetadata metadata) {
        if (metadata != null) {
            int id = metadata.getDatabaseId();
            String title = metadata.getTitle();
            // Clears stored metadata for this database id and title under Video.CONTENT_URI. The
            // item that calls this is enabled only when the current metadata reports
            // getHasMetadata() > 0.
            MetadataUtils.clearMetadata(mActivity, Video.CONTENT_URI, id, title,
                    metadata.getMimeType());
        }
    }

    /**
     * Controls menus that can be shown
     *
     * @param mode Mode.
     */
    public void setMode(int mode) {
        // Only the stored flags change; item visibility follows at the next updateMenus.
        mSettings.setMode(mode);
    }

    public void updateCapability(Capability capability) {
        // Like updateMetadata, this does not refresh the menu; callers need updateMenus to apply
        // the change.
        mCapability = capability;
    }

    public void updateMetadata(VideoMetadata metadata) {
        mVideoMetadata = metadata;
    }

    /**
     * Use this method to update stream metadata.
     *
     * @param streamMetadata Stream metadata to store in the controller.
     */
    public void updateStreamMetadata(StreamMetadata streamMetadata) {
        mStreamMetadata = streamMetadata;
        // A null value is still stored, which hides the audio and subtitle items. Only non-null
        // data is forwarded to an open dialog, so the dialog keeps its last track list.
        if (null != mStreamSelectionDialog && null != streamMetadata) {
            mStreamSelectionDialog.updateStreamMetadata(streamMetadata);
        }
    }

    /**
     * Use this method to retrieve current stream metadata.
     *
     * @return StreamMetadata Current stream metadata in use.
     */
    public StreamMetadata getStreamMetadata() {
        return mStreamMetadata;
    }

    /**
     * Call this method to change the state of the menu items.
     */
    public void updateMenus() {
        // The work is posted to the main looper, so this may be called from any thread. Item
        // changes happen later on the UI thread, not before this method returns.
        Handler handler = new Handler(mActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateMenusImpl();
            }
        });
    }

    /**
     * For most items the mode flag decides first: a disabled flag hides the item, and an enabled
     * one defers to a content check. Full screen, display settings, settings and help depend on
     * their mode flag alone.
     */
    private void updateMenusImpl() {
        if (mItemInfo != null) {
            if (mSettings.isInfoEnabled()) {
                mItemInfo.setVisible(isMenuInfoEnable());
            } else {
                mItemInfo.setVisible(false);
            }
        }

        if (mItemEditMovie != null) {
            if (mSettings.isEditMovieEnabled()) {
                mItemEditMovie.setVisible(isMenuEditMovieEnable());
            } else {
                mItemEditMovie.setVisible(false);
            }
        }

        if (mItemFullScreen != null) {
            mItemFullScreen.setVisible(mSettings.isFullScreenEnabled());
        }

        if (null != mItemThrowAction) {
            if (mSettings.isThrowEnabled()) {
                ThrowActionProvider throwProvider =
                        (ThrowActionProvider) MenuItemCompat.getActionProvider(mItemThrowAction);
                // If no provider is attached, the throw item's visibility is left as it was.
                if (throwProvider != null) {
                    mItemThrowAction.setVisible(isThrowEnable()
                            && throwProvider.isThrowButtonVisible());
                }
            } else {
                mItemThrowAction.setVisible(false);
            }
        }

        if (null != mItemThrowOption) {
            UserSetting userSetting = UserSetting.getInstance(mActivity);
            // The throw menu option also needs the user's acceptance of network usage, unlike the
            // action-bar throw button.
            boolean isNetworkAccepted = userSetting.isNetworkUsageAccepted();
            if (mSettings.isThrowEnabled() && isNetworkAccepted) {
                mItemThrowOption.setVisible(isThrowEnable());
            } else {
                mItemThrowOption.setVisible(false);
            }
        }

        if (mItemShareOption != null) {
            if (mSettings.isShareEnabled()) {
                mItemShareOption.setVisible(isSharable());
            } else {
                mItemShareOption.setVisible(false);
            }
        }

        if (mItemLookup != null) {
            if (mSettings.isLookupEnabled()) {
                mItemLookup.setVisible(isLookupable());
            } else {
                mItemLookup.setVisible(false);
            }
        }

        if (mItemClearInfo != null) {
            // Shares the lookup mode flag and lookup check. It is enabled only when the current
            // metadata reports getHasMetadata() > 0, so it can be visible yet greyed out.
            if (mSettings.isLookupEnabled()) {
                mItemClearInfo.setVisible(isLookupable());
                mItemClearInfo.setEnabled(mVideoMetadata != null
                        && mVideoMetadata.getHasMetadata() > 0);
            } else {
                mItemClearInfo.setVisible(false);
            }
        }

        if (mItemAudio != null) {
            if (mSettings.isAudioTrackEnabled()) {
                mItemAudio.setVisible(isAudioEnable());
            } else {
                mItemAudio.setVisible(false);
            }
        }

        if (mItemSubtitle != null) {
            if (mSettings.isSubtitleTrackEnabled()) {
                mItemSubtitle.setVisible(isSubtitleEnable());
            } else {
                mItemSubtitle.setVisible(false);
            }
        }

        if (mItemSoundSettings != null) {
            if (mSettings.isSoundSettingsEnabled()) {
                mItemSoundSettings.setVisible(isSoundSettingsEnable());
            } else {
                mItemSoundSettings.setVisible(false);
            }
        }

        if (mItemDisplaySettings != null) {
            mItemDisplaySettings.setVisible(mSettings.isDisplaySettingsEnabled());
        }

        if (mItemSettings != null) {
            mItemSettings.setVisible(mSettings.isMoviesSettingsEnabled());
        }

        if (mItemHelpMain != null) {
            mItemHelpMain.setVisible(mSettings.isHelpMainEnabled());
        }
    }

    public void startThrow() {
        // Public because the throw menu item and the provider's throw selection both start here.
        MediaRouteManagerWrapper.launchRemoteDeviceList(mActivity);
        String category = mActivity.getString(R.string.category_option);
        String action = mActivity.getString(R.string.action_throw);
        String label = "";
        EasyTrackerWrapper.getInstance().trackEvent(category, action, label, 0L);
    }

    /**
     * Update for info item (without checking VU-content).
     *
     * @return True if the Movie Info item is enable otherwise false.
     */
    private boolean isMenuInfoEnable() {
        // Needs both metadata and capability; otherwise the info item is hidden.
        return (mVideoMetadata != null && mCapability != null)
                ? mCapability.isAbleToShowDetail(mVideoMetadata)
                : false;
    }

    private boolean isMenuEditMovieEnable() {
        boolean enable = false;
        // Each condition must hold, in order: editing allowed by capability, not VU content, not
        // Odekake content, camera content, and both MediaStore URI and MIME type present. The
        // installed-app query runs only after all of them pass.
        if (mVideoMetadata != null
                && mCapability != null && mCapability.isEnableEditMovie()
                && !isVUContent()
                && !VideoTypeChecker.isOdekakeContent(mVideoMetadata.getUri())
                && mVideoMetadata.isCameraContent()
                && mVideoMetadata.getMediaStoreUri() != null
                && mVideoMetadata.getMimeType() != null) {
            boolean isInstalled = IntentHelper.isEditAppInstalled(
                    mActivity, mVideoMetadata.getMediaStoreUri(), mVideoMetadata.getMimeType());
            if (isInstalled) {
                enable = true;
            }
        }
        return enable;
    }

    private boolean isThrowEnable() {
        return MediaRouteManagerWrapper.isThrowAvailable(mActivity);
    }

    private boolean isSharable() {
        boolean shareable = false;
        // Capability must allow sharing and the URI must be non-null; VU, Odekake and URIs outside
        // MediaStore and the video database are then excluded before ShareManager decides.
        if (mCapability != null && mCapability.isSharable() && mVideoMetadata != null) {
            Uri uri = mVideoMetadata.getUri();
            if (uri != null && !isVUContent() && !VideoTypeChecker.isOdekakeContent(uri)
                    && !VideoTypeChecker.isNotMediaStoreAndVideoDbContent(uri)) {
                shareable = ShareManager.isUriSharable(mActivity, uri);
            }
        }
        return shareable;
    }

    private boolean isAudioEnable() {
        return mStreamMetadata != null && mStreamMetadata.hasExtraAudioTrack();
    }

    private boolean isSubtitleEnable() {
        // The subtitle option is offered for embedded subtitles or a closed-caption file.
        return mStreamMetadata != null && (mStreamMetadata.hasSubtitles()
                || mStreamMetadata.hasClosedCaptionFile());
    }

    private boolean isSoundSettingsEnable() {
        return IntentHelper.ExternalApp.AUDIO_EFFECT_CONTROL_PANEL.isAvailable(mActivity);
    }

    private boolean isLookupable() {
        boolean enabled = false;
        // A negative database id rules out lookup, as does online or VU content. Unlike
        // startShare, the online test here is applied to the whole URI string.
        if (mCapability != null && mVideoMetadata != null
                && (mVideoMetadata.getDatabaseId() >= 0)) {
            Uri uri = mVideoMetadata.getUri();
            if (uri != null) {
                boolean online = VideoTypeChecker.isOnlineContent(uri.toString());
                if (!isVUContent() && !online) {
                    enabled = true;
                }
            }
        }

        return enabled;
    }

    private boolean isVUContent() {
        // With no capability set, content is treated as not VU.
        return mCapability != null ? mCapability.showVULogo() : false;
    }

    /**
     * Callbacks the hosting player gets from menu selections; every call from this controller is
     * skipped when no listener was given.
     */
    public interface IOptionMenuActionListener {
        void onInfoSelected();

        void onStreamSelected();

        void onHomeSelected();

        void onHqSelected();

        void onFullScreenSelected();

        void selectSoundSettings();
    }
}
