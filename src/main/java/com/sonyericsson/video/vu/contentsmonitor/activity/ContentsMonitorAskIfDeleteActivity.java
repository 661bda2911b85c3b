/*
 * Shows a delete confirmation dialog for a downloaded file whose path comes in the
 * EXTRA_CONTENT_PATH extra of the current intent. onResume shows the dialog only while that file
 * exists and otherwise finishes at once. onNewIntent replaces the stored intent only when the new
 * one carries a path. Pressing OK starts ContentsMonitorService with ACTION_EXPIRED_DELETION and
 * that path, and every way out of the dialog finishes the activity.
 */
package com.sonyericsson.video.vu.contentsmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorService;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

import java.io.File;

/**
 * Contents Monitorのdownloadコンテンツの削除確認を行う際に使われるActivityクラス
 */
public class ContentsMonitorAskIfDeleteActivity extends Activity implements
        android.content.DialogInterface.OnClickListener,
        android.content.DialogInterface.OnCancelListener {

    /**
     * Kept so that onResume does not open a second dialog over one already showing, and so that
     * onDestroy can dismiss a dialog that is still open.
     */
    private Dialog mPopup;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentsmonitor_expired_notification);
    }

    @Override
    protected void onDestroy() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mPopup = null;
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Intent値がある場合は上書きする
        if (intent != null) {
            final String targetPath = intent
                    .getStringExtra(ContentsMonitorService.EXTRA_CONTENT_PATH);
            if (targetPath != null) {
                // Without setIntent, getIntent keeps returning the first intent, so targetExists
                // and onClick would still use the old path.
                setIntent(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ファイルが存在する場合のみ表示
        if (targetExists()) {
            // onResume runs again after every pause, so an existing dialog that is still showing
            // is reused rather than rebuilt.
            if (mPopup == null || !mPopup.isShowing()) {
                mPopup = doCreatedialog();
                mPopup.show();
            }
        } else {
            // 存在しない場合はfinish
            finish();
        }

    }

    // dialogがキャンセルされたときにfinishする
    @Override
    public void onCancel(final DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 削除
                String path = getIntent()
                        .getStringExtra(ContentsMonitorService.EXTRA_CONTENT_PATH);
                // A null or empty path starts no service, and the activity just finishes below.
                if (path != null && !"".equals(path)) {
                    Intent intent = 
                            new Intent(this, ContentsMonitorService.class);
                    intent.setAction(ContentsMonitorService.ACTION_EXPIRED_DELETION);
                    intent.putExtra(ContentsMonitorService.EXTRA_CONTENT_PATH,
                            path);
                    startService(intent);
                } 
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                ContentsMonitorCommonUtil
                        .logError(getClass().getSimpleName() + ":onClick: unknown case");
                break;
        }
        // Reached for OK, Cancel and unknown buttons alike, so the activity never stays open
        // without its dialog.
        finish();
    }

    private Dialog doCreatedialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Lets the back key cancel the dialog, which calls onCancel and finishes the activity.
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setTitle(R.string.option_delete);
        alertDialogBuilder.setMessage(R.string.mv_remove_video_confirmation_txt);

        alertDialogBuilder.setPositiveButton(R.string.gui_ok_txt, this);
        alertDialogBuilder.setNegativeButton(R.string.gui_cancel_txt, this);
        alertDialogBuilder.setOnCancelListener(this);
        return alertDialogBuilder.create();
    }

    private boolean targetExists() {
        boolean ret = false;
        String path = getIntent().getStringExtra(ContentsMonitorService.EXTRA_CONTENT_PATH);
        // A missing extra counts as a missing file, so onResume finishes without showing the
        // dialog.
        if (path != null) {
            File file = new File(path);
            ret = file.exists();
        }
        return ret;
    }
}
