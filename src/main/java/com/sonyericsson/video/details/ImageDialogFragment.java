/*
 * Shows one image in a borderless dialog, loading it from the first of the content URIs given to
 * newInstance and retrying with the second when the first load yields no bitmap. onAttach must run
 * before onCreateDialog, because the load size comes from the attached activity's resources. A
 * spinner stays visible until a load result arrives. Missing arguments, unavailable resources or a
 * final failed load end in a short toast and dismissal. The shown bitmap belongs to the fragment
 * and is recycled when replaced and on detach.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ImageDialogFragment} is a simple dialog which shows a image in details.
 *
 */
public class ImageDialogFragment extends DialogFragment {

    /**
     * Fragment tag for {@link ImageDialogFragment}.
     */
    public static final String FRAGMENT_TAG = "ImageDialogFragment";

    /**
     * Bundle key for the string list written by newInstance and read back in onCreateDialog.
     */
    private static final String KEY_IMAGE_URIS = "image_uris";

    private Activity mActivity;
    /**
     * Kept so that a new toast cancels the one still showing instead of stacking behind it.
     */
    private Toast mToast;
    /**
     * Bitmap currently displayed; owned here, recycled when a new one replaces it and in onDetach.
     */
    private Bitmap mBitmap;
    private ImageView mImageView;
    private ProgressBar mLoadingView;
    /**
     * First list entry, always tried first; entries after the second are never read.
     */
    private Uri mUri1;
    /**
     * Fallback URI, null when the list has a single entry, in which case no retry is wired up.
     */
    private Uri mUri2;

    /**
     * Creates new instance of {@link ImageDialogFragment}.
     *
     * @param uris The list of content URIs for image
     * @return a {@link ImageDialogFragment} instance
     */
    public static ImageDialogFragment newInstance(List<String> uris) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because Bundle stores string lists only in that type.
        args.putStringArrayList(KEY_IMAGE_URIS, new ArrayList<String>(uris));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        // Once this is null, showToast returns early, so late callbacks cannot show a toast.
        mActivity = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, or with an empty list, the user sees a toast and the fragment is
        // dismissed.
        if (args == null) {
            return dismissWithToast();
        }

        ArrayList<String> uris = args.getStringArrayList(KEY_IMAGE_URIS);
        if (uris == null || uris.isEmpty()) {
            return dismissWithToast();
        }

        mUri1 = Uri.parse(uris.get(0));
        if (uris.size() > 1) {
            mUri2 = Uri.parse(uris.get(1));
        }

        Dialog dialog = new Dialog(mActivity, R.style.NoBackground);
        dialog.setContentView(R.layout.image_dialog);
        mLoadingView = (ProgressBar) dialog.findViewById(R.id.loading_icon);
        mImageView = (ImageView) dialog.findViewById(R.id.image);
        // The layout must supply the image view; the spinner is optional and is null-checked
        // wherever it is used.
        if (mImageView == null) {
            throw new IllegalArgumentException("image view not found");
        }
        // Returns false only when no activity or resources are available to size the load.
        if (!startToGetCastImage(uris)) {
            return dismissWithToast();
        }
        return dialog;
    }

    /**
     * onCreateDialog must still return a dialog, so an empty one is handed back after the
     * dismissal has been requested; dismissAllowingStateLoss avoids the exception a plain dismiss
     * throws once state is saved.
     */
    private Dialog dismissWithToast() {
        showToast();
        dismissAllowingStateLoss();
        return new Dialog(getActivity(), R.style.NoBackground);
    }

    /**
     * Its callback gets a retry listener only when a second URI exists, and the retry's own
     * callback gets none. At most two loads run, and a second failure ends in the toast and
     * dismissal.
     */
    private boolean startToGetCastImage(List<String> uris) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        BitmapLoadOption option = getLoadOption();
        if (option == null) {
            return false;
        }
        OnFailedListener cb = new OnFailedListener() {

            @Override
            public void onFailed() {
                if (mUri2 != null) {
                    BitmapManager.getInstance().loadBitmapWithoutCache(mUri2, "image/jpeg",
                            option, new BitmapCallback(null), null);
                }
            }
        };
        BitmapManager.getInstance().loadBitmapWithoutCache(mUri1, "image/jpeg", option,
                new BitmapCallback(mUri2 != null ? cb : null), null);
        return true;
    }

    /**
     * Targets the dialog's width and height dimensions; null when no activity or resources are at
     * hand.
     */
    private BitmapLoadOption getLoadOption() {
        if (mActivity == null) {
            return null;
        }
        Resources res = mActivity.getResources();
        if (res == null) {
            return null;
        }
        return new BitmapLoadOption.Builder(
                res.getDimensionPixelSize(R.dimen.image_dialog_width),
                res.getDimensionPixelSize(R.dimen.image_dialog_height))
                .setBoxFit(false, false, false)
                .build();
    }

    private void showToast() {
        if (mActivity == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, mActivity.getString(R.string.mv_detailview_no_information_txt),
                Toast.LENGTH_SHORT);
        mToast.show();
    }

    private class BitmapCallback extends BitmapManager.Callback {

        private final OnFailedListener mOnFailedListener;

        BitmapCallback(OnFailedListener listener) {
            mOnFailedListener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // Results that arrive after the fragment has left are ignored and leave the views
            // untouched.
            if (isDetached() || isRemoving()) {
                return;
            }
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (bitmap == null) {
                if (mOnFailedListener != null) {
                    mOnFailedListener.onFailed();
                } else {
                    showToast();
                    // Dismissal is skipped when the fragment is no longer held by a manager.
                    if (getFragmentManager() != null) {
                        dismissAllowingStateLoss();
                    }
                }
                return;
            }
            // The old bitmap is recycled before replacement so only one decoded image stays alive.
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
            DetailViewAnimator.startAlphaAnimation(mImageView);
        }

    }

    interface OnFailedListener {
        void onFailed();
    }
}
