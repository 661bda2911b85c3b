/*
 * Maps request ids to sets of Android runtime permissions and, for one activity, checks them,
 * requests them, routes the results back to a listener and shows a denial dialog.
 * requestPermissions takes an id and a listener and stores the listener under that id. The
 * activity must forward its onRequestPermissionsResult here, where the listener is taken out once
 * and given a ResultList built from the grant results. Before Android M, checks report one granted
 * placeholder result and requests do nothing. showDenyRequiredDialog picks storage or DUID texts
 * by id and hands them to PermissionDenyRequiredDialog.
 */
package com.sonyericsson.video.security;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MAPIWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * manager of android permission.
 */
public class PermissionManager {
    /**
     * permission request id for write_external_storage.
     */
    public static final int REQUEST_ID_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * permission request id for duid_read_provider.
     */
    public static final int REQUEST_ID_DUID_READ_PROVIDER = 2;
    /**
     * permission request id for read_external_storage.
     */
    public static final int REQUEST_ID_READ_EXTERNAL_STORAGE = 3;
    /**
     * permission request id for READ_EXTERNAL_AND_DUID_READ.
     */
    public static final int REQUEST_ID_READ_EXTERNAL_AND_DUID_READ = 4;
    /**
     * Shared by every instance and filled once in the static block; each request id maps to the
     * permission names checked or requested for it.
     */
    private static final HashMap<Integer, String[]> sInfoMap;

    /**
     * DUID_READ.
     */
    public static final String DUID_READ_PROVIDER = "com.draratro.snei.np.android.account.provider.permission.DUID_READ_PROVIDER";

    static {
        sInfoMap = new HashMap<Integer, String[]>();
        sInfoMap.put(REQUEST_ID_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        sInfoMap.put(REQUEST_ID_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        sInfoMap.put(REQUEST_ID_DUID_READ_PROVIDER,
                new String[]{DUID_READ_PROVIDER});
        // The combined id asks for both permissions in one request, so its results hold two
        // entries in this order.
        sInfoMap.put(REQUEST_ID_READ_EXTERNAL_AND_DUID_READ,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, DUID_READ_PROVIDER});
    }

    private final Activity mActivity;

    /**
     * Holds at most one pending listener per request id; a second request with the same id
     * replaces the earlier listener.
     */
    private final HashMap<Integer, IPermissionListener> mPermissionListener = new HashMap<Integer, IPermissionListener>();

    /**
     * constructor.
     * @param activity activity
     */
    public PermissionManager(Activity activity) {

        // The activity is kept for permission checks, requests, rationale queries and dialog
        // display.
        if (activity == null) {
            throw new IllegalArgumentException("args be null");
        }

        mActivity = activity;
    }

    /**
     * Class includes permission results.
     */
    public static class ResultList {
        List<Result> mResultList;

        /**
         * constructor.
         * @param resultList result list
         */
        public ResultList(List<Result> resultList) {

            if (resultList == null) {
                throw new IllegalArgumentException("args be null");
            }

            mResultList = resultList;
        }

        /**
         * get the list
         * @return list
         */
        public List<Result> getResults() {
            return mResultList;
        }

        /**
         * all the result is deny ?.
         * @return is deny ?
         */
        public boolean isAllDeny() {

            // An empty list counts as all denied, and isAllGranted below also returns true for it,
            // so both can be true at once.
            for (Result result : mResultList) {
                if (result.isGranted()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * all the result is granted ?
         * @return is granted ?
         */
        public boolean isAllGranted() {

            // Example: with storage granted and DUID denied, this returns false at the DUID entry,
            // and isAllDeny returns false at the storage entry.
            for (Result result : mResultList) {
                if (!result.isGranted()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Class includes information of permission.
     */
    public static class Result {

        private final boolean mIsGranted;

        /**
         * Holds the value of shouldShowRequestPermissionRationale taken when the result was built.
         */
        private final boolean mIsNeverDenyShow;

        private final String mPermission;

        /**
         * constructor.
         * @param permission permission
         * @param isGranted is granted?
         * @param isNeverDenyShow is never deny show?
         */
        public Result(String permission, boolean isGranted, boolean isNeverDenyShow) {
            mPermission = permission;
            mIsGranted = isGranted;
            mIsNeverDenyShow = isNeverDenyShow;
        }

        /**
         * get the permission
         * @return permission
         */
        public String getPermission() {
            return mPermission;
        }

        /**
         * is granted ?
         * @return is granted?
         */
        public boolean isGranted() {
            return mIsGranted;
        }

        /**
         * is never deny show ?
         * @return is never deny show?
         */
        public boolean isNeverDenyShow() {
            return mIsNeverDenyShow;
        }
    }

    /**
     * check permissions.
     *
     * @param permissionRequestId which id of permission(like REQUEST_ID_*)
     * @return result list
     */
    public ResultList checkPermissions(int permissionRequestId) {

        List<Result> resultList = new ArrayList<Result>();

        // Before M, permissions are granted at install, so one granted result with a null
        // permission name stands for the whole set, making isAllGranted true.
        if (!DeviceProperty.isMOrLater()) {
            // pre M
            // one result includes null permission and true(granted)
            resultList.add(new Result(null, true, false));
            return new ResultList(resultList);
        }

        // The id must be one of the sInfoMap keys; the array is iterated directly.
        String[] permissions = sInfoMap.get(permissionRequestId);

        for (String permission : permissions) {
            // Each entry records the current grant state and whether a rationale should be shown,
            // both queried against the stored activity.
            resultList.add(new Result(
                    permission,
                    MAPIWrapper.checkSelfPermission(mActivity, permission),
                    MAPIWrapper.shouldShowRequestPermissionRationale(mActivity, permission)));
        }

        return new ResultList(resultList);
    }

    /**
     * request permissions.
     *
     * @param permissionRequestId request id
     * @param listener IPermissionListener
     */
    public void requestPermissions(int permissionRequestId, IPermissionListener listener) {

        // A listener is required even before M, where it is never stored or called.
        if (listener == null) {
            throw new IllegalArgumentException("args be null");
        }

        if (!DeviceProperty.isMOrLater()) {
            // pre M
            return;
        }

        MAPIWrapper.requestPermissions(mActivity, sInfoMap.get(permissionRequestId), permissionRequestId);
        // Stored under the request id so that onRequestPermissionsResult, called later with the
        // same code, can find it.
        mPermissionListener.put(permissionRequestId, listener);
    }

    /**
     * get IPermissionListener by permissionRequestId.
     *
     * @param permissionRequestId request id
     * @return IPermissionListener(if not exists, return null)
     */
    public IPermissionListener getPermissionListener(int permissionRequestId) {

        // Fetching also removes the entry, so each listener is delivered at most one result.
        IPermissionListener listener = mPermissionListener.get(permissionRequestId);
        mPermissionListener.remove(permissionRequestId);

        return listener;
    }

    /**
     * show deny required dialog.
     * @param permissionRequestId permissionRequestId
     * @param exitOnCancelled is exit on deny
     */
    public void showDenyRequiredDialog(int permissionRequestId, boolean exitOnCancelled) {

        DialogInfoBase info = null;

        // All storage-related ids share the storage texts; any other id leaves info null, and no
        // dialog appears.
        switch (permissionRequestId) {
          case REQUEST_ID_READ_EXTERNAL_STORAGE:
          case REQUEST_ID_WRITE_EXTERNAL_STORAGE:
          case REQUEST_ID_READ_EXTERNAL_AND_DUID_READ:
              info = new StorageDialogInfo(mActivity);
              break;
          case REQUEST_ID_DUID_READ_PROVIDER:
              info = new DuidReadDialogInfo(mActivity);
              break;
          default:
              break;
        }

        if (info != null) {
            PermissionDenyRequiredDialog dialog = PermissionDenyRequiredDialog.newInstance(
                    info.mTitle, info.mItemName, info.mBody2, info.mBody3, info.mPositiveButton,
                    info.mNegativeButton, exitOnCancelled);

            dialog.show(mActivity.getFragmentManager(), PermissionDenyRequiredDialog.TAG_PERMISSION_DENY_REQUIRED_DIALOG);
        }
    }

    /**
     * onRequestPermissionsResult(from Activity) renotice this method.
     * this method try to get IPermissionListener and call callback.
     * @param requestCode request code
     * @param permissions permissions
     * @param grantResults grant results
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both arrays empty means the request was cancelled, so the listener is dropped without a
        // callback; if only one array is empty, the normal path runs.
        if (permissions.length <= 0 && grantResults.length <= 0) {
            // When runtime permission is cancelled, permission array is empty.
            // remove id from listener list.
            mPermissionListener.remove(requestCode);
            return;
        }

        IPermissionListener listener = getPermissionListener(requestCode);

        if (listener != null) {
            List<Result> info = new ArrayList<Result>();

            // Walks permissions by index and reads grantResults at the same index, so the two
            // arrays are expected to have equal length; null names are skipped.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i] != null) {
                    info.add(new Result(
                            permissions[i],
                            grantResults[i] == PackageManager.PERMISSION_GRANTED,
                            MAPIWrapper.shouldShowRequestPermissionRationale(mActivity, permissions[i])));
                }
            }

            // Example: the combined id with storage granted and DUID denied yields two results,
            // with isAllGranted false and isAllDeny false.
            listener.onPermissionResult(new ResultList(info));
        }
    }

    /**
     * Collects the six texts passed to PermissionDenyRequiredDialog; subclasses fill every field
     * in their constructors.
     */
    private static class DialogInfoBase {
        protected String mTitle;
        protected String mItemName;
        protected String mBody2;
        protected String mBody3;
        protected String mPositiveButton;
        protected String mNegativeButton;

        protected String getAppName(Activity activity) {

            PackageManager pm = activity.getPackageManager();
            String appName = "";
            // A missing PackageManager or label gives an empty name rather than null.
            if (pm == null) {
                appName = "";
            } else {
                CharSequence seq = pm.getApplicationLabel(activity.getApplicationInfo());
                appName = seq == null ? "" : seq.toString();
            }

            return appName;
        }

        protected String getPermissionLabel(Activity activity, String permission) {

            PackageManager pm = activity.getPackageManager();
            String name = "";
            if (pm == null) {
                name = "";
            } else {
                CharSequence seq = "";
                try {
                    PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    if (pi != null) {
                        // A permission in a group is labelled by its group's label; otherwise it
                        // is labelled by its own.
                        if (pi.group != null) {
                            PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
                            seq = groupInfo.loadLabel(pm);
                        } else {
                            seq = pi.loadLabel(pm);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown permission is logged, and the label stays empty.
                    Logger.e("Permission Not Found : " + e.toString());
                }
                name = seq.toString();
            }

            return name;
        }
    }

    /**
     * Every storage id uses the read-external-storage label as the item name, even the write id.
     */
    private static class StorageDialogInfo extends DialogInfoBase {
        private StorageDialogInfo(Activity activity) {
            super();
            mTitle = activity.getString(R.string.mv_permission_dialog_essential_title, getAppName(activity));
            mItemName = getPermissionLabel(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            mBody2 = activity.getString(R.string.mv_permission_dialog_storage_description);
            mBody3 = activity.getString(R.string.mv_permission_dialog_essential_body_2_txt);
            mPositiveButton = activity.getString(R.string.mv_button_continuing_txt);
            mNegativeButton = activity.getString(R.string.option_cancel);
        }
    }

    private static class DuidReadDialogInfo extends DialogInfoBase {
        private DuidReadDialogInfo(Activity activity) {
            super();
            mTitle = activity.getString(R.string.mv_permission_dialog_optional_title, getAppName(activity));
            mItemName = getPermissionLabel(activity, DUID_READ_PROVIDER);
            mBody2 = activity.getString(R.string.mv_permission_dialog_duid_read_provider_description, getPermissionLabel(activity, DUID_READ_PROVIDER),
                    activity.getString(R.string.mv_home_my_stream_header_txt));
            // Empty body3 and negative text make the dialog hide body3 and offer no negative
            // button, so only the OK button remains.
            mBody3 = "";
            mPositiveButton = activity.getString(R.string.gui_ok_txt);
            mNegativeButton = "";
        }
    }
}
