/*
 * Checks whether Update Center has an update for a package by querying its content provider with
 * the package name, and can open Update Center. The query lives in the private
 * checkUpdate(String). checkUpdateAndGetId calls it directly on the caller's thread, while
 * checkUpdate(String, Listener) and the startUpdateCenter variants run it on a background thread
 * through CheckUpdateTask. The task's onPostExecute may open the app's own update page using the
 * URI from createUri and record a page view. It then reports true or false to the listener, if one
 * was given.
 */
package com.sonyericsson.video.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.updatecenter.UpdateContract;
import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Update check utility.
 */
public class ApplicationUpdater {

    /**
     * Used for the provider query and for every activity launch; the constructor guarantees it is
     * non-null.
     */
    private final Context mContext;

    /**
     * Constructor.
     * @param context context.
     */
    public ApplicationUpdater(final Context context) {
        // Because null is rejected here, the null check in CheckUpdateTask's constructor never
        // fires for tasks this class builds.
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
    }

    /**
     * Get available update.
     * If exists available update, do listener callback with true. Otherwise do callback with false.
     * @param packageName package name to be checked update.
     * @param listener Result listener.
     */
    public void checkUpdate(final String packageName, final Listener listener) {
        // This only validates and starts the task. The result arrives later through the listener
        // on the main thread, and nothing is launched because mStartUpdateCenter is false.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName not allowed to be empty.");
        }
        CheckUpdateTask task = new CheckUpdateTask(mContext, packageName, listener, false);
        task.execute();
    }

    /**
     * Get available update and return app id.
     * @param packageName package name to be checked update.
     * @return app id. If couldn't get available update then returns null.
     */
    public String checkUpdateAndGetId(final String packageName) {
        // The provider query runs synchronously, so this blocks the caller until it returns.
        // CheckError and NotAvailableUpdate both yield null.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName not allowed to be empty.");
        }
        CheckedParams checkedParams = checkUpdate(packageName);
        return checkedParams.mResult == CheckResult.HasAvailableUpdate ? checkedParams.mAppId : null;
    }

    /**
     * Start Update Center.
     * @param packageName package name to be checked update.
     */
    public void startUpdateCenter(final String packageName) {
        // This listener runs after the task's onPostExecute. If an update exists, the task has
        // already opened the app's page. Otherwise, including a failed check, the generic Update
        // Center is opened here. Either way a page view is tracked.
        startUpdateCenter(packageName, new Listener() {
            @Override
            public void onUpdateAvailability(boolean hasAvailability) {
                if (!hasAvailability) {
                    startUpdateCenter(mContext);
                    trackPageView(mContext, packageName);
                }
            }
        });
    }

    /**
     * Start Update Center only when an update is available.
     * @param packageName package name to be checked update.
     */
    public void startUpdateCenterForVU(final String packageName) {
        // With no listener there is no fallback, so Update Center opens only when the check finds
        // an update.
        startUpdateCenter(packageName, null);
    }

    /**
     * Create the URI data for update center.
     * @param appId Application ID.
     * @return URI. Return null if any error occurred.
     */
    public static Uri createUri(final String appId) {
        // Example: "42" parses to 42 and becomes the chosen content URI with /42 appended. A
        // non-numeric id makes parseLong throw, which is caught and leaves null; a null or empty
        // id also gives null.
        Uri uri = null;
        if (!TextUtils.isEmpty(appId)) {
            try {
                // Lollipop or later appends the id to the ApplicationUpdate content URI; earlier
                // releases append it to the contract's base content URI.
                uri = DeviceProperty.isLollipopOrLater() ? ContentUris.withAppendedId(
                        UpdateContract.ApplicationUpdate.CONTENT_URI, Long.parseLong(appId)) : ContentUris
                        .withAppendedId(UpdateContract.CONTENT_URI, Long.parseLong(appId));
            } catch (Exception e) {
                Logger.e("Exception occurred !!");
            }
        }
        return uri;
    }

    private void startUpdateCenter(final String packageName, final Listener listener) {
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName not allowed to be empty.");
        }

        // Passing true makes onPostExecute open the app's update page when an update is found.
        CheckUpdateTask task = new CheckUpdateTask(mContext, packageName, listener, true);
        task.execute();
    }

    /**
     * The result stays CheckError unless a non-null cursor comes back. A missing platform
     * contract, a null cursor and any thrown exception all report CheckError.
     */
    private CheckedParams checkUpdate(final String packageName) {
        String id = null;
        CheckResult result = CheckResult.CheckError;
        Cursor cursor = null;
        String[] proj = new String[] {
            "_id"
        };

        if (PlatformApi.UPDATE_CONTRACT.isAvailable()) {
            Uri uri = Uri.withAppendedPath(UpdateContract.ApplicationUpdate.CONTENT_URI, packageName);
            ContentResolver resolver = mContext.getContentResolver();
            try {
                cursor = resolver.query(uri, proj, null, null, null);
                if (cursor != null) {
                    // Only the first row's _id is read. A cursor with no rows, or a null or empty
                    // _id, counts as no update.
                    if (cursor.moveToFirst()) {
                        id = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    if (TextUtils.isEmpty(id)) {
                        result = CheckResult.NotAvailableUpdate;
                    } else {
                        result = CheckResult.HasAvailableUpdate;
                    }
                }
            } catch (Exception e) {
                Logger.w("CheckError. " + e);
            } finally {
                // The close sits in finally so the cursor is released even when reading it throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // id is non-empty only for HasAvailableUpdate; it is null when there are no rows or no
        // cursor.
        return new CheckedParams(result, id);
    }

    /**
     * Opens Update Center's start screen with no app id. NEW_TASK lets a non-activity context
     * start it, and the resolve check returns false instead of calling startActivity when nothing
     * handles the action.
     */
    private static boolean startUpdateCenter(final Context context) {
        Intent intent = new Intent("com.sonyericsson.updatecenter.action.START");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ret = IntentHelper.isIntentAvailable(context, intent);
        if (ret) {
            context.startActivity(intent);
        }
        return ret;
    }

    private void trackPageView(final Context context, final String packageName) {
        // The page name is the category string resource, an underscore and the package name, for
        // example category + "_com.example.app".
        String page = context.getString(R.string.category_update) + "_" + packageName;
        EasyTrackerWrapper.getInstance().trackPageView(page);
    }

    /**
     * Update check result listener.
     */
    public interface Listener {

        /**
         * Callback for available update.
         * @param hasAvailability When there are available updates: "True". Otherwise "False".
         */
        public void onUpdateAvailability(boolean hasAvailability);
    }

    /**
     * This is an inner, non-static class so doInBackground can call the outer checkUpdate and
     * onPostExecute the outer trackPageView. Its mContext shadows the outer field and holds the
     * same value.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, CheckedParams> {
        private final String mPackageName;
        private final Context mContext;
        private final Listener mListener;
        private final boolean mStartUpdateCenter;

        private CheckUpdateTask(final Context context, final String packageName,
                final Listener listener, final boolean startUpdateCenter) {
            if (context == null) {
                throw new IllegalArgumentException("Context not allowed to be null.");
            }
            if (TextUtils.isEmpty(packageName)) {
                throw new IllegalArgumentException("packageName not allowed to be empty.");
            }
            mContext = context;
            mPackageName = packageName;
            mListener = listener;
            mStartUpdateCenter = startUpdateCenter;
        }

        /**
         * Runs on the AsyncTask worker thread, which keeps the blocking provider query off the
         * main thread.
         */
        @Override
        protected CheckedParams doInBackground(final Void... params) {
            return checkUpdate(mPackageName);
        }

        /**
         * Runs on the main thread. Any launch and page view happen before the listener is called,
         * so the default startUpdateCenter listener sees the outcome after the task's own launch
         * attempt.
         */
        @Override
        protected void onPostExecute(final CheckedParams checkedParams) {
            boolean hasAvailability = checkedParams.mResult == CheckResult.HasAvailableUpdate;
            if (mStartUpdateCenter && hasAvailability) {
                startUpdateCenterWithAppId(mContext, checkedParams.mAppId);
                trackPageView(mContext, mPackageName);
            }
            if (mListener != null) {
                mListener.onUpdateAvailability(hasAvailability);
            }
        }

        /**
         * Returns false when appId yields no URI or no activity handles ACTION_VIEW for it; in
         * both cases nothing is started.
         */
        boolean startUpdateCenterWithAppId(final Context context, final String appId) {
            boolean ret = false;
            Uri uri = createUri(appId);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                ret = IntentHelper.isIntentAvailable(context, intent);
                if (ret) {
                    context.startActivity(intent);
                }
            }
            return ret;
        }
    }

    /**
     * Callers never see CheckError directly: it maps to false in onPostExecute and to null in
     * checkUpdateAndGetId, just like NotAvailableUpdate.
     */
    private enum CheckResult {
        HasAvailableUpdate, NotAvailableUpdate, CheckError,
    }

    /**
     * Immutable pair of outcome and provider _id, passed from the query to onPostExecute or
     * checkUpdateAndGetId.
     */
    private static class CheckedParams {

        private final CheckResult mResult;
        private final String mAppId;

        private CheckedParams(final CheckResult result, final String appId) {
            mResult = result;
            mAppId = appId;
        }
    }
}
