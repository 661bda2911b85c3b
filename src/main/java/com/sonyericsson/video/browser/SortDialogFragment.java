/*
 * Shows a single-choice dialog of sort options taken from a parcelled BrowserSortMenuInfo, with
 * the option that matches the saved SortType checked. newInstance puts the menu info in the
 * fragment arguments and sets the listener, and onCreateDialog reads the info back to build the
 * titles and the checked index. A click looks up that item's SortType, writes it to UserSetting
 * under the menu info's preference key, passes its sort order to the listener if one is set, and
 * dismisses the dialog.
 */
package com.sonyericsson.video.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserSortMenuInfo;
import com.sonyericsson.video.common.SortType;
import com.sonyericsson.video.common.UserSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * SortDialogFragment creates Sort Dialog Fragment.
 */
public class SortDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the menu info and onCreateDialog reads it back.
     */
    private static final String KEY_SORT_MENU_INFO = "key_sort_menu_info";

    static final String FRAGMENT_TAG = "SortDialogFragment";

    private static final int DEFAULT_SORT_INDEX = 0;

    /**
     * Filled in onCreateDialog from the arguments, then read by the item helpers and the click
     * listener.
     */
    private BrowserSortMenuInfo mSortMenuInfo;

    /**
     * Kept only as a field, not in the arguments, so it can be null; the click handler checks for
     * that before calling it.
     */
    private SortDialogListener mListener;

    /**
     * SortDialogListener is used to notice which option was clicked.
     */
    public interface SortDialogListener {

        /**
         * Notice to client that selection option.
         *
         * @param sortOrder The specified sort order to select.
         */
        void onSelected(String sortOrder);
    }

    static SortDialogFragment newInstance(BrowserSortMenuInfo sortMenuInfo,
                                          SortDialogListener listener) {
        SortDialogFragment dialogFragment = new SortDialogFragment();
        dialogFragment.setListener(listener);

        Bundle args = new Bundle();
        args.putParcelable(KEY_SORT_MENU_INFO, sortMenuInfo);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    void setListener(SortDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            mSortMenuInfo = (BrowserSortMenuInfo) args.getParcelable(KEY_SORT_MENU_INFO);
        }

        // Without menu info the method returns null instead of a dialog, so getItems and
        // getClickedItem never run with a null mSortMenuInfo.
        if (mSortMenuInfo == null) {
            return null;
        }

        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(getItems(), getClickedItem(), mOnClickListener)
                .setTitle(getActivity().getString(R.string.mv_acbar_sort_txt))
                .create();
    }

    private String[] getItems() {

        List<String> optionString = new ArrayList<String>();

        // Titles are resolved in menu order, so dialog item i matches getSortMenuItemInfo(i),
        // which getClickedItem and the click listener also use.
        for (int i = 0; i < mSortMenuInfo.getNumOfSortMenuItems(); i++) {

            optionString.add(getActivity()
                    .getString(mSortMenuInfo.getSortMenuItemInfo(i).getTitleResId()));
        }

        String[] ret = new String[optionString.size()];
        optionString.toArray(ret);
        return ret;
    }

    private int getClickedItem() {

        // return the index whose value is equals to stored SortType from UserSetting

        SortType currentSortType = readSortTypeFromUserSetting();

        // Returns the first index whose SortType equals the saved one. For example, if item 2
        // holds the saved type, the dialog opens with item 2 checked; if no item matches, item 0
        // is checked.
        for (int i = 0; i < mSortMenuInfo.getNumOfSortMenuItems(); i++) {

            SortType t = mSortMenuInfo.getSortMenuItemInfo(i).getSortType();
            if (currentSortType.equals(t)) {
                return i;
            }
        }

        return DEFAULT_SORT_INDEX;
    }

    private final DialogInterface.OnClickListener mOnClickListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (mSortMenuInfo == null) {
                dismiss();
                return;
            }

            // The index must fall inside the same menu list that built the dialog items; a larger
            // value throws.
            if (which >= mSortMenuInfo.getNumOfSortMenuItems()) {
                throw new IllegalArgumentException("Invalid item");
            }

            SortType clicked = mSortMenuInfo.getSortMenuItemInfo(which).getSortType();

            writeSortTypeToUserSetting(clicked);

            if (mListener != null) {
                mListener.onSelected(clicked.getSortOrder());
            }

            dismiss();
        }
    };

    /**
     * Reads the saved SortType for this menu's preference key; getClickedItem calls equals on the
     * result, so it must not be null.
     */
    private SortType readSortTypeFromUserSetting() {

        SortType ret = UserSetting.getInstance(getActivity())
                .getSortType(mSortMenuInfo.getSortTypePrefKey());

        return ret;
    }

    private void writeSortTypeToUserSetting(SortType sortType) {

        UserSetting.getInstance(getActivity())
            .writeSortTypeAsync(mSortMenuInfo.getSortTypePrefKey(), sortType);
    }
}
