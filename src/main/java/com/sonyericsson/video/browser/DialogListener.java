/*
 * Reacts to acceptance of the online-mode dialog by starting a metadata download service, then
 * showing a lookup fragment for the one work whose context, id, series flag and search string were
 * captured at construction.
 */
package com.sonyericsson.video.browser;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Utils;

/**
 * Online dialog listener
 */
public class DialogListener implements OnlineModeFragment.OnlineDialogListener {

    private Context mContext;
    private int mWorkId;
    private boolean mIsSeries;
    private String mSearchString;

    public DialogListener(Context context, int workId, boolean isSeries, String searchString) {
        mContext = context;
        mWorkId = workId;
        mIsSeries = isSeries;
        mSearchString = searchString;
    }

    @Override
    public void onAccepted(FragmentManager fm) {
        // The service is found by this action string, with the online_mode_prefs extra set to
        // true.
        Intent i = new Intent("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ALL");
        i.putExtra("online_mode_prefs", true);
        mContext.startService(i);
        // Android's startService returns without waiting for the service, so the lookup fragment
        // can appear while the download runs.
        Utils.loadFragment(fm, R.id.fragment_container,
                LookupFragment.newInstance(mWorkId, mIsSeries, mSearchString),
                "LookupFragment", true);

    }

}
