/*
 * Shows a dialog with the four play modes as a single-choice list, with the stored mode
 * pre-checked and an explanatory note as a footer below it. The fixed mItemsList array drives
 * everything: getPlayModeStrings turns it into row labels, getIndex maps the stored mode to its
 * row, and the click listener maps a clicked row back to a mode. A pick that differs from the mode
 * read when the view was built is written asynchronously and reported as a tracking event. Every
 * valid click dismisses the dialog.
 */
package com.sonyericsson.video.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Modes selection dialog
 */
public class PlayModeSelectDialogFragment extends PlayerFragmentDialog {

    /** Tag identifier for this fragment. */
    public static final String TAG = PlayModeSelectDialogFragment.class.getSimpleName();

    /**
     * Array order is the row order: list positions index this array directly, so reordering
     * entries changes both which mode a row selects and which row is pre-checked.
     */
    private final PlayModeItem[] mItemsList = new PlayModeItem[] {
            new PlayModeItem(UserSetting.PlayMode.PLAY_MODE_ONE, R.string.mvp_playmode_one_txt),
            new PlayModeItem(UserSetting.PlayMode.PLAY_MODE_ONE_REPEAT,
                    R.string.mvp_playmode_one_repeat_txt),
            new PlayModeItem(UserSetting.PlayMode.PLAY_MODE_SEQUENTIAL,
                    R.string.mvp_playmode_sequence_txt),
            new PlayModeItem(UserSetting.PlayMode.PLAY_MODE_SEQUENTIAL_REPEAT,
                    R.string.mvp_playmode_sequence_repeat_txt),
    };

    /**
     * Assigned in buildCustomView and read by the click listener, which can only fire after that
     * view exists.
     */
    private UserSetting mUserSetting;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.mvp_option_playoption_txt);
        // A custom view is used instead of a builder-managed list, so the checked state and click
        // handling come from the ListView configured in buildCustomView.
        builder.setView(buildCustomView());
        return builder.create();
    }

    private View buildCustomView() {
        final Context context = getActivity();
        mUserSetting = UserSetting.getInstance(getActivity());
        // Read once here; the click listener compares against this snapshot rather than re-reading
        // the setting.
        final UserSetting.PlayMode currentPlayMode = mUserSetting.getPlayMode();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View playOptionsFrame = inflater.inflate(
                R.layout.player_dialog_play_options, null);
        final String[] items = getPlayModeStrings(context);
        ListView listview = (ListView)playOptionsFrame
                .findViewById(R.id.player_dialog_play_options_listview);
        TextView playOptionsFooter = (TextView)inflater.inflate(
                R.layout.player_dialog_play_options_footer, null);

        ArrayAdapter<String> adapter;
        // The list's own start and end padding is captured here, re-applied to each row in
        // getView, and then removed from the list itself at the end of this method. The rows keep
        // the original inset while the list has no side padding.
        final int pl = listview.getPaddingStart();
        final int pt = listview.getPaddingTop();
        final int pr = listview.getPaddingEnd();
        final int pb = listview.getPaddingBottom();

        // The note is a format string filled with the two sequential-mode labels and two other
        // labels, so it names those modes with the same text the rows show.
        final String description = context.getResources().getString(
                R.string.mv_dialog_body_playmode_note_2_txt,
                context.getString(R.string.mvp_playmode_sequence_txt),
                context.getString(R.string.mvp_playmode_sequence_repeat_txt),
                context.getString(R.string.mv_home_my_library_header_txt),
                context.getString(R.string.mv_drawer_folders_txt));

        playOptionsFooter.setText(description);

        adapter = new ArrayAdapter<String>(context, R.layout.play_mode_listitem, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view != null) {
                    // Only start and end padding are replaced. Top and bottom keep the row
                    // layout's values, and the relative setter follows layout direction like the
                    // getPaddingStart and getPaddingEnd reads above.
                    view.setPaddingRelative(pl, view.getPaddingTop(), pr, view.getPaddingBottom());
                }
                return view;
            }
        };

        // Passing false makes the footer non-selectable. The click listener also rejects any
        // position at or past the item count, so the footer can never be treated as a mode.
        listview.addFooterView(playOptionsFooter, null, false);
        listview.setAdapter(adapter);
        listview.setItemsCanFocus(true);
        // Checks the row matching the stored mode, for example PLAY_MODE_SEQUENTIAL checks row 2.
        listview.setItemChecked(getIndex(currentPlayMode), true);
        listview.setOnItemClickListener(createItemClickListener(currentPlayMode));
        // Clears the side padding only after the captured values have been handed to the row
        // adapter.
        listview.setPaddingRelative(0, pt, 0, pb);
        return playOptionsFrame;
    }

    private AdapterView.OnItemClickListener createItemClickListener(
            final UserSetting.PlayMode currentPlayMode) {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The fragment may no longer be attached when the click arrives. In that case
                // nothing is saved and the dialog just closes.
                Context context = getActivity();
                if (context == null) {
                    Logger.e("Null context!");
                    dismiss();
                } else if (pos >= mItemsList.length) {
                    Logger.e("Illegal index selected!");
                    dismiss();
                } else {
                    UserSetting.PlayMode mode = mItemsList[pos].mMode;
                    // Choosing the mode that is already active skips both the write and the
                    // tracking event and only closes the dialog.
                    if (!currentPlayMode.equals(mode)) {
                        mUserSetting
                                .writePlayModeAsync("play_mode_prefs", mode);
                        EasyTrackerWrapper
                                .getInstance()
                                .trackEvent(
                                        context.getString(R.string.category_player_control),
                                        context.getString(R.string.player_play_mode),
                                        "" ,
                                        0L );
                    }
                    dismiss();
                }
            }
        };
        return listener;
    }

    /**
     * Labels are resolved in array order, so adapter position i always shows the label of
     * mItemsList[i].
     */
    private String[] getPlayModeStrings(Context context) {
        List<String> strings = new ArrayList<String>();

        for (PlayModeItem item : mItemsList) {
            strings.add(context.getString(item.mStringResId));
        }

        return strings.toArray(new String[0]);
    }

    /**
     * Linear search over the item array; returns -1 when the mode has no entry.
     */
    private int getIndex(UserSetting.PlayMode mode) {
        for (int i = 0; i < mItemsList.length; i++) {
            if (mode.equals(mItemsList[i].mMode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pairs a play mode with the string resource used as its row label.
     */
    private static class PlayModeItem {
        private final UserSetting.PlayMode mMode;
        private final int mStringResId;

        private PlayModeItem(UserSetting.PlayMode mode, int resId) {
            mMode = mode;
            mStringResId = resId;
        }
    }

}
