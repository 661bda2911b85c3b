package com.sonyericsson.video.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.vu.VUUtils;
import com.velnenor.help.HelpUtils;

import java.util.List;
import java.util.Locale;

/**
 * Contains the intents used for launching Settings and the Help App.
 */
public final class IntentHelper {

    /**
     * The id for which DLNA User guide should jump
     */
    private static final String EXTRA_DLNA_USER_GUIDE_ID = "USER_GUIDE_ID";

    public static final String ACTION_ODEKAKE_LIST = "com.sonyericsson.dlna.intent.action.ODEKAKE_LIST";

    public static final String ACTION_ODEKAKE_HELP = "com.sonyericsson.dlna.intent.action.USER_GUIDE";

    private static final String ACTION_VU_STORE_CLIENT = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME";

    private static final String ACTION_VU_STORE_CLIENT_SETTINGS = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_SETTINGS";

    private static final String ACTION_VU_STORE_CLIENT_REDEEM = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CAM_REDEMPTION_VOUCHER_CODE";

    public static final String ACTION_TV_SIDEVIEW_MAIN = "com.draratro.tvsideview.action.MAIN";
    public static final String ACTION_TV_SIDEVIEW_VIEW_EPG = "com.draratro.tvsideview.action.VIEW_EPG";
    public static final String ACTION_VIEW_MOVIE_TILE = "com.velnenor.media.dashboard.ACTION_VIEW_MOVIE_TILE";
    public static final String PODCAST_PACKAGE_NAME = "com.velnenor.podcast";

    private static final String HELP_APP_PKG_NAME_PHONE = "com.velnenor.support";
    private static final String TVS_PKG_NAME_PHONE = "com.draratro.tvsideview.phone";
    private static final String TVS_PKG_NAME_TABLET = "com.draratro.tvsideview.tablet";

    private static final Uri URI_VU_STORE_CLIENT_HELP = Uri.parse("http://support.example/support");

    public static final String URI_MARKET_DETAIL_BASE = "market://details?id=";
    private static final Uri URI_GOOGLE_MARKET_VU = Uri.parse(URI_MARKET_DETAIL_BASE + "com.draratro.snei.vu");
    private static final Uri URI_GOOGLE_MARKET_TVS_TABLET = Uri.parse(URI_MARKET_DETAIL_BASE + TVS_PKG_NAME_TABLET);
    private static final Uri URI_GOOGLE_MARKET_TVS_PHONE = Uri.parse(URI_MARKET_DETAIL_BASE + TVS_PKG_NAME_PHONE);

    public static final int DTV_EXTRA_PARTIAL_SERVICE_NO = 0;
    public static final int DTV_EXTRA_VIEW_CHANNEL_NO = 13;

    private static final String ACTION_VU_STORE_CLIENT_SHOW_DETAIL = "com.draratro.snei.vu.action.SHOW_DETAIL";

    private static final String ACTION_DLNA_MEDIA_SERVER = "com.velnenor.dlna.intent.action.START_DMS_ACTIVITY";

    private static final String ACTION_DLNA_QUALITY_SETTING = "com.sonyericsson.dlna.intent.action.VIDEO_QUALITY_SETTING";

    private static final String ACTION_DLNA_DATA_STORAGE_SETTING = "com.sonyericsson.dlna.intent.action.DATA_STORAGE_SETTING";

    // The DTCP user guide id which should jump
    private static final int USER_GUIDE_ID_DTCP = 3;

    /**
     * Specifies the intent needed for launching the external apps
     */
    public enum ExternalApp {

        /**
         * The intent for launching Audio Effect Control Panel.
         */
        AUDIO_EFFECT_CONTROL_PANEL(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)),

        /**
         * The intent for launching Dlna Media Server.
         */
        DLNA_MEDIA_SERVER(new Intent(ACTION_DLNA_MEDIA_SERVER)),

        /**
         * The intent for launching DLNA help for video sharing.
         */
        DLNA_HELP(new Intent(ACTION_ODEKAKE_HELP)),

        /**
         * The intent for launching DLNA quality setting for video playback.
         */
        DLNA_VIDEO_QUALITY_SETTING(new Intent(ACTION_DLNA_QUALITY_SETTING)),

        /**
         * The intent for launching DLNA data storage setting for video playback.
         */
        DLNA_VIDEO_DATA_STORAGE_SETTING(new Intent(ACTION_DLNA_DATA_STORAGE_SETTING)),

        /**
         * The Odekake app (Media player (DLNA)) Settings menu
         */
        ODEKAKE_LIST(new Intent(ACTION_ODEKAKE_LIST)),

        /**
         * The Odekake app (Media player (DLNA)) Help menu
         */
        ODEKAKE_HELP(new Intent(ACTION_ODEKAKE_HELP)
                    .putExtra(EXTRA_DLNA_USER_GUIDE_ID, USER_GUIDE_ID_DTCP)),

        /**
         * The VU Store Client.
         */
        VU_STORE_CLIENT(new Intent(ACTION_VU_STORE_CLIENT)),

        /**
         * The VU Store Client Help.
         */
        VU_STORE_CLIENT_HELP(new Intent(Intent.ACTION_VIEW, URI_VU_STORE_CLIENT_HELP)),

        /**
         * The Wi-Fi Picker App
         */
        WIFI_PICKER(new Intent("android.net.wifi.PICK_WIFI_NETWORK")),

        /**
         * VU app in Google Market
         */
        GOOGLE_MARKET_VU(new Intent(Intent.ACTION_VIEW, URI_GOOGLE_MARKET_VU)),

        /**
         * TVSV (Tablet) app in Google Market
         */
        GOOGLE_MARKET_TVS_TABLET(new Intent(Intent.ACTION_VIEW, URI_GOOGLE_MARKET_TVS_TABLET)),

        /**
         * TVSV (Phone) app in Google Market
         */
        GOOGLE_MARKET_TVS_PHONE(new Intent(Intent.ACTION_VIEW, URI_GOOGLE_MARKET_TVS_PHONE)),

        /**
         * The EPG intent
         */
        SHOW_EPG_PROGRAM_GUIDE(new Intent(ACTION_TV_SIDEVIEW_VIEW_EPG)),
        ;

        /**
         * Each constant holds one Intent instance, shared by every caller for the life of the
         * process. Changing its flags or extras would affect all later launches.
         */
        private final Intent mIntent;

        private ExternalApp(Intent intent) {
            mIntent = intent;
        }

        /**
         * Checks if the currently defined intent is found in the system.
         *
         * @param context The context of the application package.
         * @return whether intent is available.
         */
        public boolean isAvailable(Context context) {
            return isIntentAvailable(context, mIntent);
        }

        /**
         * Starts an Activity for the currently defined intent.
         *
         * @param context The context of the application package.
         * @return true if the activity was started, otherwise false.
         */
        public boolean startActivity(Context context) {
            // These intents carry no FLAG_ACTIVITY_NEW_TASK. On Android, starting them from a
            // non-Activity context fails, so context should be an Activity.
            boolean isIntentAvailable = false;
            if (isAvailable(context)) {
                context.startActivity(mIntent);
                isIntentAvailable = true;
            }
            return isIntentAvailable;
        }

        /**
         * Starts an Activity for the currently defined intent.
         *
         * @param fragment The current fragment
         * @return true if the activity was started, otherwise false.
         */
        public boolean startActivity(Fragment fragment) {
            boolean isIntentAvailable = false;
            // A detached fragment returns a null activity here, and isIntentAvailable then throws
            // IllegalArgumentException.
            Activity activity = fragment.getActivity();
            if (isAvailable(activity)) {
                fragment.startActivity(mIntent);
                isIntentAvailable = true;
            }
            return isIntentAvailable;
        }
    }

    private IntentHelper() {
    }

    /**
     * Tell if the Intent can be launched
     *
     * @param context the context
     * @param intent the Intent to check
     * @return true if Intent can be launched
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        boolean ret = false;
        // A null context throws even when the intent is null. A null intent on its own yields
        // false.
        if(context == null){
            throw new IllegalArgumentException("Context must not be null");
        }
        if(intent != null){
            // This app may itself handle the list action, so the action only counts as available
            // when another package resolves it.
            if (ACTION_ODEKAKE_LIST.equals(intent.getAction())) {
                ret = checkAvailableWithoutMySelf(context, intent);
            } else { // Normal behave
                PackageManager packageManager = context.getPackageManager();
                // resolveActivity returns null when no activity matches the intent.
                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
                ret = (resolveInfo != null);
            }
        }
        return ret;
    }

    /**
     * Launches VU store client or Google market app
     *
     * @param context the context
     */
    public static void startVUStoreClientOrMarketApp(Context context) {
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK; the
        // target's existing task is cleared before launch.
        Intent intent = new Intent(ACTION_VU_STORE_CLIENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The boolean result is dropped; the string is the tracking screen name.
        checkAndInvokeVUC(context, intent, context.getString(R.string.category_vu_launch));
    }

    /**
     * Launches VU store purchase page
     *
     * @param context the context (in)
     * @param startPage {@code FLAG_ACTIVITY_NEW_TASK} should be set to the flags of the intent.
     */
    public static boolean startVUStorePurchase(Context context, Intent startPage) {
        // startPage is used exactly as given and no flags are added here. No tracking screen is
        // recorded.
        return checkAndInvokeVUC(context, startPage, null);
    }

    /**
     * Launches VU store redeem page
     *
     * @param context the context (in)
     */
    public static boolean startVUStoreRedeem(Context context) {
        Intent intent = new Intent(ACTION_VU_STORE_CLIENT_REDEEM);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Redeem launches are not tracked, unlike settings and detail.
        return checkAndInvokeVUC(context, intent, null);
    }

    /**
     * Launches VU store Settings page
     *
     * @param context the context (in)
     */
    public static boolean startVUStoreSettings(Context context) {
        Intent intent = new Intent(ACTION_VU_STORE_CLIENT_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return checkAndInvokeVUC(context, intent, context.getString(R.string.category_vu_launch));
    }

    /**
     * produceId is sent under the "PRODUCT_ID" extra and may be null.
     */
    public static boolean startVUStoreShowDetail(Context context, String produceId) {
        Intent intent = new Intent(ACTION_VU_STORE_CLIENT_SHOW_DETAIL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("PRODUCT_ID", produceId);
        return checkAndInvokeVUC(context, intent, context.getString(R.string.category_vu_launch));
    }

    /**
     * Launches Podcast
     *
     * @param context the context (in)
     * @return true if the podcast app was launched, false otherwise.
     */
    public static boolean startPodcastApp(Context context) {
        Intent intent = new Intent("com.velnenor.podcast.action.SHOW_CHANNELS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean isAvailable = false;

        // A null context returns false here instead of throwing as isIntentAvailable would.
        if (context != null && isIntentAvailable(context, intent)) {
            context.startActivity(intent);
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Checks if podcast app is available to receive intents.
     *
     * @param context The application context.
     *
     * @return true if the podcast app is available, false otherwise.
     */
    public static boolean isPodcastAvailable(Context context) {
        boolean isAvailable = false;
        Intent intent = new Intent("com.velnenor.podcast.action.SHOW_CHANNELS");
        // Unlike startPodcastApp, a null context throws IllegalArgumentException here.
        if (isIntentAvailable(context, intent)) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Gets the ComponentName for podcast.
     *
     * @param context The application context, must not be null.
     * @return The ComponentName or null.
     * @exception IllegalArgumentException if context is null.
     */
    public static ComponentName getPodcastComponent(Context context) {
        ComponentName cn = null;
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }
        Intent intent = new Intent("com.velnenor.podcast.action.SHOW_CHANNELS");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> pmList = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // Only an activity from PODCAST_PACKAGE_NAME is accepted, and the first match wins. Other
        // handlers of the action are ignored; with no match the result is null.
        for (ResolveInfo info : pmList) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null &&  !TextUtils.isEmpty(activityInfo.name)) {
                if (PODCAST_PACKAGE_NAME.equals(activityInfo.packageName)) {
                    cn = new ComponentName(activityInfo.packageName, activityInfo.name);
                    break;
                }
            }
        }

        return cn;
    }

    /**
     * Checks if TvSideView is available to receive intents.
     *
     * @param context The application context.
     * @return true if TvSideView is available, false otherwise.
     */
    public static boolean isTvSideViewAvailable(Context context) {
        // The launch intent may be null when no candidate exists; isIntentAvailable then returns
        // false.
        Intent intent = createTvSideViewLaunchIntent(context);
        return isIntentAvailable(context, intent);
    }

    /**
     * Broadcasts that the playback of a rental content has started.
     *
     * @param context The application context.
     * @param uri Content Uri.
     */
    public static void sendBroadcastFirstRentalPlaybackStarted(Context context, Uri uri) {
        Intent intent = new Intent("com.sonyericsson.video.action.STARTED_RENTAL_CONTENT_PLAYBACK");
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(uri, "video/vnd.sony.mnv");
        context.sendBroadcast(intent);
    }

    /**
     * Starts the Settings activity.
     *
     * @param context The application context.
     */
    public static void startSettings(Context context) {
        // Started without flags, so context should be an Activity.
        context.startActivity(new Intent("com.sonyericsson.video.action.SHOW_SETTINGS"));
    }

    /**
     * Starts the Subtitle Settings activity.
     *
     * @param context The application context.
     */
    public static void startSubtitleSettingsDirect(Context context) {
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_SUBTITLE_SETTINGS");
        context.startActivity(intent);
    }

    /**
     * Extract last played video uri from intent.
     *
     * @param intent Intent.
     * @return last played video uri storing in intent. Null if there is no
     *         uri.
     */
    public static String getLastPlayedVideoUri(Intent intent) {
        String uri = null;
        if (intent != null) {
            uri = intent.getDataString();
        }
        return uri;
    }

    /**
     * Extract progressive download video file size from intent.
     *
     * @param intent Intent.
     * @return progressive download video file size in bytes or -1 if not found. Or if not a
     *         progressive download playback.
     */
    public static long getProgressiveDownloadFileSize(Intent intent) {
        // -1 is the "unknown" marker, also returned for any intent that is not progressive
        // download playback.
        long size = -1;
        if(intent != null && isProgressiveDownloadPlayback(intent)) {
            size = intent.getLongExtra("com.sonyericsson.video.extra.SIZE", -1);
            // The prefixed extra is read first; the plain "size" extra is used only when it is
            // missing or holds -1.
            if(size == -1) {
                // Fall back to the plain "size" extra
                size = intent.getLongExtra("size", -1);
            }
        }
        return size;
    }

    private static boolean isProgressiveDownloadPlayback(Intent intent) {
        boolean result = false;
        String action = intent.getAction();
        Uri currentSessionContentUri = intent.getData();

        // Without a data uri, no action counts as progressive playback.
        if (currentSessionContentUri != null) {
            if ("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL".equals(action)) {
                result = true;
            } else if (Intent.ACTION_VIEW.equals(action)
                    || "com.sonyericsson.video.action.START_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL".equals(action)) {
                // For generic view and playback actions, the uri itself decides whether this is
                // progressive download.
                if (VUUtils.isVUProgressiveDLContents(currentSessionContentUri)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Checks VUC existence and performs the request according to the flags
     *
     * @param context The application context.
     * @param intent The {@code Intent} you wish to start
     * @param gaScreen The string for GA tracking
     */
    public static boolean checkAndInvokeVUC(Context context, Intent intent, String gaScreen) {
        // False is returned only when the feature is disabled. Otherwise the result is true, even
        // when an update screen opens instead of the intent.
        if (!Config.isEnableVuFunctionality()) {
            return false;
        }
        // Full support checks versions first; the other path only checks that the intent resolves.
        if (VUSupportLevel.isFullSupport(context)) { // VU Full version
            checkAndInvokeVUCFullSupport(context, intent, gaScreen);
        } else { // VU NPAM3.
            checkAndInvokeVUCNpam3(context, intent, gaScreen);
        }
        return true;
    }

    /**
     * Starts another application installed on the device as edit the movie.
     *
     * @param context The application context, must not be null.
     * @param uri the specified URI to be edited.
     * @param mimeType the specified mime type of the URI data.
     * @return true if edit app has been started, otherwise false.
     * @exception IllegalArgumentException context and uri are not allowed to be null.
     */
    public static boolean startEditMovie(Context context, Uri uri, String mimeType) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("context and uri are not allowed to be null");
        }
        boolean ret = false;
        Intent intent = getEditAppIntent(uri, mimeType);
        // Tracking happens only after the edit activity has actually been started.
        if (IntentHelper.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
            ret = true;
            EasyTrackerWrapper.getInstance().trackPageView(context.getString(R.string.category_edit_movie));
        }
        return ret;
    }

    /**
     * Creates an intent for TVSide View. Checks TVSV old and new versions.
     *
     * @param context The application context.
     * @return The Intent to launch TV Side View or null if didn't find a candidate.
     */
    public static Intent createTvSideViewLaunchIntent(Context context) {
        // The newer action is preferred. The older action needs an explicit component, and null
        // means neither is available.
        Intent intent = new Intent(ACTION_TV_SIDEVIEW_MAIN);
        if (!isIntentAvailable(context, intent)) {
            Intent oldIntent = createTvSideViewLaunchIntentOld(context);
            if (isIntentAvailable(context, oldIntent)) {
                intent = oldIntent;
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Checks if an editing app is found in the system, by using the currently defined
     * intent and looking for a candidate that can handle the spesified URI and type.
     *
     * @param context The application context, must not be null.
     * @param uri the specified URI to be edited.
     * @param mimeType the specified mime type of the URI data.
     * @return true if that intent is available, otherwise false.
     * @exception IllegalArgumentException context and uri are not allowed to be null.
     */
    public static boolean isEditAppInstalled(Context context, Uri uri, String mimeType) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("context and uri are not allowed to be null");
        }

        boolean isIntentAvailable = false;
        Intent intent = getEditAppIntent(uri, mimeType);
        if (isIntentAvailable(context, intent)) {
            isIntentAvailable = true;
        }
        return isIntentAvailable;
    }

    /**
     * Creates an intent for TVs old version.
     * @param context application context.
     * @return Intent tv intent or null if didn't find a candidate.
     */
    private static Intent createTvSideViewLaunchIntentOld(Context context) {
        // Null is returned when no matching component is found, so callers must handle a null
        // intent.
        Intent intent = null;
        ComponentName cn = getTvSideViewComponent(context);
        if (cn != null) {
            intent = new Intent(ACTION_VIEW_MOVIE_TILE);
            intent.setComponent(cn);
        }
        return intent;
    }

    /**
     * Gets the ComponentName for TVSV.
     *
     * @param context The application context, must not be null.
     * @return The ComponentName or null.
     * @exception IllegalArgumentException if context is null.
     */
    public static ComponentName getTvSideViewComponent(Context context) {
        ComponentName cn = null;
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }
        Intent intent = new Intent(ACTION_VIEW_MOVIE_TILE);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> pmList = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // Only an activity from the phone package is matched, and the first match wins; with none
        // the result is null.
        for (ResolveInfo info : pmList) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null &&  !TextUtils.isEmpty(activityInfo.name)) {
                if (TVS_PKG_NAME_PHONE.equals(activityInfo.packageName)) {
                    cn = new ComponentName(activityInfo.packageName, activityInfo.name);
                    break;
                }
            }
        }

        return cn;
    }

    /**
     * Check the given intent to see if it was launched from TV. This check is done with taking into account
     * old and new action string.
     * @param context application context.
     * @param intent intent to verify.
     * @return true if the intent came from tv.
     */
    public static boolean isTvSideViewLaunchIntent(Context context, Intent intent) {
        boolean isTvIntent = false;
        if (intent != null && intent.getAction() != null) {
            // The newer action is accepted as is.
            if (ACTION_TV_SIDEVIEW_MAIN.equals(intent.getAction())) {
                isTvIntent = true;
            } else if (ACTION_VIEW_MOVIE_TILE.equals(intent.getAction())) {
                ComponentName cn = getTvSideViewComponent(context);
                if (intent.getComponent() != null && intent.getComponent().equals(cn)) {
                    isTvIntent = true;
                }
            }
        }
        return isTvIntent;
    }

    /**
     * Start the external Help application
     *
     * @param context The context of the application package.
     * @param category The specified category to refer to.
     */
    public static void startHelpApp(Context context, String category) {

        Intent helpIntent = getHelpAppIntent(context, category);
        // Does nothing when the help app is missing or cannot handle the intent.
        if (isHelpAppAvailable(context, helpIntent)) {
            context.startActivity(helpIntent);
        }
    }

    /**
     * Checks if the Help application is found in the system.
     *
     * @see #isHelpAppAvailable(Context, Intent)
     * @param context The context of the application package.
     * @return true if Help app is available, otherwise false.
     */
    public static boolean isHelpAppAvailable(Context context) {
        // A null category leaves the category parameter out of the uri.
        return isHelpAppAvailable(context, getHelpAppIntent(context, null));
    }

    /**
     * Checks if the Help application is found in the system.
     *
     * @param context The context of the application package.
     * @param intent The intent must not be null.
     * @return true if Help app is available, otherwise false.
     */
    private static boolean isHelpAppAvailable(Context context, Intent intent) {
        boolean isHelpAppAvailable = false;
        // Both the installed package and a resolvable intent are required; the install check runs
        // first.
        if (isHelpAppInstalled(context)) {
            if (isIntentAvailable(context, intent)) {
                isHelpAppAvailable = true;
            }
        }
        return isHelpAppAvailable;
    }

    /**
     * Returns intent for external help application.
     *
     * @param context The context of the application package.
     * @param category The specified category to refer to.
     * @return the intent which can be used to start help app.
     */
    public static Intent getHelpAppIntent(Context context, String category) {

        Uri.Builder builder = HelpUtils.BASE_URI.buildUpon();
        // Parameters are appended in the order app, version, then optional category.
        builder.appendQueryParameter("app", context.getPackageName());
        HelpUtils.uriWithAddedVersionParameter(context, builder);

        if (!TextUtils.isEmpty(category)) {
            builder.appendQueryParameter("category", category);
        }

        return new Intent(Intent.ACTION_VIEW, builder.build());
    }

    /**
     * Checks if the Help application is installed.
     *
     * @param context The context of the application package.
     * @return true if Help app is available, otherwise false.
     */
    private static boolean isHelpAppInstalled(Context context) {
        boolean isHelpAppInstalled = false;
        try {
            PackageManager manager = null;
            ApplicationInfo info = null;
            if (context != null) {
                manager = context.getPackageManager();
                // NameNotFoundException means the package is absent and is caught to give false. A
                // null context also gives false here.
                info = manager.getApplicationInfo(HELP_APP_PKG_NAME_PHONE, 0);
                if (info != null) {
                    isHelpAppInstalled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isHelpAppInstalled;
    }

    /**
     * Returns edit intent for an external application 'Edit'.
     *
     * @param uri the specified URI to be edited.
     * @param mimeType the specified mime type of the URI data.
     * @return the intent which can be used to start the app with edit URI.
     */
    private static Intent getEditAppIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // setDataAndType is used because setting data and type separately would clear one of them.
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    /*
     * Invokes the intent and track the GA
     *
     * @param context the context can invoke this intent
     * @param intent the intent to be invoked
     * @param gaScreen the string for GA tracking
     */
    private static void invokeVUC(Context context, Intent intent,
            String gaScreen) {
        context.startActivity(intent);
        // A null or empty screen name skips tracking but still launches.
        if (!TextUtils.isEmpty(gaScreen)) {
            EasyTrackerWrapper.getInstance().trackPageView(gaScreen);
        }
    }

    /*
     * Checks VUC existence and performs the request according to the flags. VU Full support.
     *
     * @param context the context can invoke this intent and launch VU updater
     * @param intent the intent to be invoked
     * @param gaScreen the string for GA tracking
     */
    private static void checkAndInvokeVUCFullSupport(Context context, Intent intent,
            String gaScreen) {
        // -1 opens the update screen for this app's own package and 1 opens it for the VU package.
        // Any other value launches the intent.
        int result = VersionChecker.checkVUIntentAndPluginVersionConsistency(context);
        if (result == -1) {
            ApplicationUpdater updater = new ApplicationUpdater(context);
            updater.startUpdateCenterForVU(context.getPackageName());
        } else if (result == 1) {
            ApplicationUpdater updater = new ApplicationUpdater(context);
            updater.startUpdateCenterForVU("com.draratro.snei.vu");
        } else {
            invokeVUC(context, intent, gaScreen);
        }
    }

    /*
     * Checks VUC existence and performs the request according to the flags. VU NPAM3.
     *
     * @param context the context can invoke this intent and launch VU updater
     * @param intent the intent to be invoked
     * @param gaScreen the string for GA tracking
     */
    private static void checkAndInvokeVUCNpam3(Context context, Intent intent,
            String gaScreen) {
        // When the intent does not resolve, the update screen for the VU package opens instead of
        // the launch.
        if (!IntentHelper.isIntentAvailable(context, intent)) {
            ApplicationUpdater updater = new ApplicationUpdater(context);
            updater.startUpdateCenterForVU("com.draratro.snei.vu");
        } else {
            invokeVUC(context, intent, gaScreen);
        }
    }

    private static boolean checkAvailableWithoutMySelf(Context context, Intent intent) {
        boolean ret = false;
        PackageManager packageManager = context.getPackageManager();
        final int flags = PackageManager.GET_ACTIVITIES;
        // Every resolving activity is listed, including this app's own ones.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, flags);
        for (ResolveInfo info : resolveInfo) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null &&  !TextUtils.isEmpty(activityInfo.packageName)) {
                // The first activity from another package makes the result true. An empty list, or
                // only this app's own activities, gives false.
                if (!activityInfo.packageName.equals(context.getPackageName())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Get Intent to launch online-help in browser
     *
     * @param context Activity context
     * @return Intent to launch online-help
     */
    public static Intent getOnlineHelpIntent(Context context) {
        final String protocol = "https";
        final String authority = "onlinehelp.example";
        final String path = "in-device/getSoftwareSupport.htm";
        final String paramSourceAppName = "sourceAppName";
        final String paramSourceAppVersion = "sourceAppVersion";
        final String paramSourceAppView = "sourceAppView";
        final String paramAndroidVersion = "androidVersion";
        final String paramManufacturer = "manufacturer";
        final String paramModel = "model";
        final String paramLocale = "locale";
        final String paramOutputFormat = "output";

        final String app = "Main";
        final String output = "html";

        // Uri.Builder encodes each query value, so values such as the model name may contain
        // spaces.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(protocol);
        builder.authority(authority);
        builder.path(path);
        builder.appendQueryParameter(paramSourceAppName, context.getPackageName());
        builder.appendQueryParameter(paramSourceAppVersion, Config.getAppVersion());
        builder.appendQueryParameter(paramSourceAppView, app);
        builder.appendQueryParameter(paramAndroidVersion, Build.VERSION.RELEASE);
        builder.appendQueryParameter(paramManufacturer, Build.MANUFACTURER);
        builder.appendQueryParameter(paramModel, Build.MODEL);
        // Locale.toString() gives a value such as "en_US", with an underscore.
        builder.appendQueryParameter(paramLocale, Locale.getDefault().toString());
        builder.appendQueryParameter(paramOutputFormat, output);

        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());

        return intent;
    }
}
