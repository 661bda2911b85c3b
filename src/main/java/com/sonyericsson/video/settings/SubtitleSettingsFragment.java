/*
 * Builds a subtitle style settings screen from a preference XML plus one row per list item, where
 * each row shows the current value of a subtitle setting as text or as a colour swatch. A switch
 * toggles the stored custom-values flag, and turning it on from off goes through a confirmation
 * dialog that writes the flag only on OK. A UserSetting listener, registered from view creation to
 * view destruction, re-enables and refreshes the rows; on the custom-values flag it also re-syncs
 * the switch and the list highlight. On tablets the list sits beside a right pane that hosts the
 * item editor, and the selected SettingType is kept in mType, saved and restored across
 * recreation.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.SubtitleConstants.Color;
import com.sonyericsson.video.common.SubtitleConstants.EdgeType;
import com.sonyericsson.video.common.SubtitleConstants.Opacity;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.settings.SubtitleSettingItemFragment.SettingType;

/**
 * SubtitleSettingsFragment for phone and tablet.
 */
public class SubtitleSettingsFragment extends PreferenceFragment {
    public static final String FRAGMENT_TAG = "SubtitleSettingsFragment";
    private static final String KEY_SETTING_TYPE = "key_setting_type";
    /**
     * Added to an item's array index to get its ListView position in getIndexFromType, and also
     * returned as the fallback position when no item matches; for example FONT_SIZE at index 1
     * maps to position 4.
     */
    private static final int DEFAULT_HIGHLIGHT_INDEX = 3;

    /**
     * Selected editor type: read from arguments or saved state, changed by row clicks, and
     * refreshed from the right pane in onSaveInstanceState.
     */
    private SettingType mType;
    private UserSetting mUserSetting;
    /**
     * Assigned only on tablets, so on phones it stays null and highlightPreference does nothing.
     */
    private ListView mListView;

    /**
     * getItems returns the shared static array, so every instance of this fragment uses the same
     * item objects.
     */
    private final ListItem[] mItems = SubtitleSettingsFragmentListItems.getItems();

    private final UserSetting.UserSettingListener mUserSettingListener
            = new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(final String key) {
            // A flag change re-syncs the switch and the highlight, and contains also matches this
            // key, so the rows are refreshed as well.
            if ("is_enabled_subtitle_custom_values_prefs".equals(key)) {
                highlightPreference();
                updateSubtitleSettingAvailability();
            }
            if (SubtitleSettingsFragmentListItems.contains(key)) {
                notifyChange();
            }
        }
    };

    private final Preference.OnPreferenceChangeListener mOnAvailabilityChangeListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result;

            // Returning false when enabling from off keeps the switch unchecked; the dialog's OK
            // writes the flag, and the listener above then checks the switch through
            // updateSubtitleSettingAvailability. Any other change is written directly and
            // accepted.
            if (!mUserSetting.getSubtitleSetting().isEnabled() && (Boolean)newValue) {
                showConfirmationDialog();
                result = false;
            } else {
                mUserSetting.writeAsync("is_enabled_subtitle_custom_values_prefs", (Boolean)newValue);
                result = true;
            }
            return result;
        }
    };

    /**
     * Return an instance of SubtitleSettingsFragment.
     *
     * @param type Current SettingType.
     * @return SubtitleSettingsFragment instance.
     */
    public static SubtitleSettingsFragment newInstance(final SettingType type) {
        SubtitleSettingsFragment fragment = new SubtitleSettingsFragment();
        Bundle bundle = new Bundle();
        // The enum is stored by name so that it fits in a Bundle; onCreate reads it back with
        // valueOf.
        bundle.putString(KEY_SETTING_TYPE, type.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. The saved key exists only when
        // onSaveInstanceState found a right-pane fragment that has a type.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(KEY_SETTING_TYPE) != null) {
                mType = SettingType.valueOf(savedInstanceState.getString(KEY_SETTING_TYPE));
            }
        } else {
            mType = SettingType.valueOf(getArguments().getString(KEY_SETTING_TYPE));
        }
        mUserSetting = UserSetting.getInstance(getActivity());

        // The XML has to be added first, because the next two calls look up its preferences by key
        // and cast the results.
        addPreferencesFromResource(R.xml.subtitle_settings);
        updateSubtitleSettingAvailability();
        setupSubtitleSettingItems();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because mListView is only assigned in onViewCreated.
        highlightPreference();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        setActionBarTitle();

        // The two-pane layout holds the list with android.R.id.list and the right pane container;
        // phones use the default preference layout.
        if (DeviceProperty.isTablet(getActivity().getResources())) {
            return inflater.inflate(R.layout.subtitle_settings_fragment_two_pane, container, false);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DeviceProperty.isTablet(getActivity().getResources())) {
            mListView = (ListView)view.findViewById(android.R.id.list);

            // Loads a fresh editor for the current mType into the right pane each time the view is
            // created.
            FragmentController.loadFragment(getFragmentManager(), R.id.subtitle_right_pane_container,
                    SubtitleSettingItemFragment.newInstance(mType, true), null, false, false);
        }

        // Registered here and removed in onDestroyView, so updates only happen while a view
        // exists; notifyChange then picks up any changes made while there was no view.
        UserSetting.getInstance(getActivity()).addListener(mUserSettingListener);
        notifyChange();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserSetting.getInstance(getActivity()).removeListener(mUserSettingListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Returns null on phones, where the layout has no right pane, so no type is saved there.
        SubtitleSettingItemFragment fragment =
                (SubtitleSettingItemFragment)getFragmentManager().findFragmentById(
                        R.id.subtitle_right_pane_container);

        // The type is taken from the right pane because its selection can change inside that
        // fragment without going through this list.
        if (fragment != null && fragment.getSettingType() != null) {
            mType = fragment.getSettingType();
            outState.putString(KEY_SETTING_TYPE, mType.name());
        }
    }

    /**
     * Re-reads the stored flag into the switch and re-attaches the listener; it runs on create and
     * again each time the flag changes.
     */
    private void updateSubtitleSettingAvailability() {
        TwoStatePreference preference = (TwoStatePreference)findPreference(getString(
                R.string.pref_key_sbt_use_custom_settings));
        preference.setSummary(SubtitleSettingsUtils.getUseCustomSummaryStringId());
        preference.setChecked(mUserSetting.getSubtitleSetting().isEnabled());
        preference.setOnPreferenceChangeListener(mOnAvailabilityChangeListener);
    }

    private void setupSubtitleSettingItems() {
        PreferenceCategory category = (PreferenceCategory)findPreference(getString(
                R.string.pref_key_sbt_header_font_settings));
        // Rows are appended in array order, so their list positions follow the item order that
        // getIndexFromType relies on.
        for (int i = 0; i < mItems.length; i++) {
            createPreference(category, mItems[i]);
        }
    }

    private void createPreference(final PreferenceCategory category, final ListItem item) {
        // The anonymous subclass passes view binding to the item, so each row draws its own
        // current value.
        Preference preference = new SubtitleSettingsPreference(getActivity()) {
            @Override
            void onViewBound(final View view) {
                item.onViewBound(view);
            }
        };
        preference.setTitle(item.mTextId);
        // Setting the key from the item lets notifyChange find this row again with findPreference.
        preference.setKey(getString(item.mKeyId));
        // Enabled and selectable both come from isEnabled, so a disabled row is greyed out and
        // cannot be clicked.
        preference.setEnabled(item.isEnabled(getActivity()));
        preference.setSelectable(item.isEnabled(getActivity()));

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                item.onClicked(getActivity());
                // The cast holds for every item in the shown array. mType is updated after
                // onClicked so that later highlighting and saving use the new selection.
                mType = ((SubtitleSettingItem)item).mType;
                return true;
            }
        });
        category.addPreference(preference);
    }

    /**
     * Re-evaluates each row's enabled state and redraws it; the null check skips any key that is
     * not found in the hierarchy.
     */
    private void notifyChange() {
        for (int i = 0; i < mItems.length; i++) {
            Preference preference = findPreference(getString(mItems[i].mKeyId));
            if (preference != null) {
                preference.setEnabled(mItems[i].isEnabled(getActivity()));
                preference.setSelectable(mItems[i].isEnabled(getActivity()));

                ((SubtitleSettingsPreference)preference).refresh();
            }
        }
    }

    /**
     * The single-choice highlight is shown only while custom values are on; otherwise the choices
     * are cleared and checking is turned off.
     */
    private void highlightPreference() {
        if (mListView != null) {
            if (UserSetting.getInstance(getActivity()).getSubtitleSetting().isEnabled()) {
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mListView.setItemChecked(getIndexFromType(mType), true);
            } else {
                mListView.clearChoices();
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        }
    }

    /**
     * Example: EDGE_TYPE is at index 3, so it maps to position 6. A type that matches no item
     * returns 3, which is the same position as FONT at index 0.
     */
    private int getIndexFromType(final SettingType type) {
        for (int index = 0; index < mItems.length; index++) {
            if (type.equals(((SubtitleSettingItem)mItems[index]).mType)) {
                return (index + DEFAULT_HIGHLIGHT_INDEX);
            }
        }
        return DEFAULT_HIGHLIGHT_INDEX;
    }

    /**
     * Show confirmation dialog.
     */
    private void showConfirmationDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            // The dialog is shown only if this fragment can be found under FRAGMENT_TAG; otherwise
            // nothing is shown and the switch stays off.
            Fragment self = activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (self != null) {
                DialogFragment dialog = ConfirmationDialog.newInstance();
                dialog.show(self.getFragmentManager(), ConfirmationDialog.TAG);
            }
        }
    }

    /**
     * Set the title to ActionBar.
     */
    private void setActionBarTitle() {
        SubtitleSettingsUtils.setActionBarTitle(getActivity(),
                SubtitleSettingsUtils.getTitleStringId());
    }

    /**
     * Base row with key and title resource ids, click and bind hooks that do nothing, and enabled
     * by default.
     */
    static class ListItem {
        final int mKeyId;
        final int mTextId;

        ListItem(final int keyId, final int textId) {
            mKeyId = keyId;
            mTextId = textId;
        }

        void onClicked(final Activity activity) {
        }

        void onViewBound(final View inflatedView) {
        }

        boolean isEnabled(final Context context) {
            return true;
        }
    }

    static abstract class SubtitleSettingItem extends ListItem {
        protected final SettingType mType;

        SubtitleSettingItem(final int keyId, final int textId, final SettingType type) {
            super(keyId, textId);
            mType = type;
        }

        @Override
        void onClicked(final Activity activity) {
            // On a tablet the existing right-pane editor is retargeted in place; on a phone a new
            // editor fragment is loaded into the main container.
            if (DeviceProperty.isTablet(activity.getResources())) {
                SubtitleSettingItemFragment itemFragment =
                        (SubtitleSettingItemFragment)activity.getFragmentManager().findFragmentById(
                                R.id.subtitle_right_pane_container);
                if (itemFragment != null) {
                    itemFragment.setSettingType(mType);
                }
            } else {
                Fragment settingItemFragment = SubtitleSettingItemFragment.newInstance(mType, false);
                FragmentController.loadFragment(activity.getFragmentManager(),
                        R.id.fragment_container, settingItemFragment, "SubitleSettingsItemFragment",
                        true, false);
            }
        }

        @Override
        void onViewBound(final View inflatedView) {
            super.onViewBound(inflatedView);
            setCurrentValueText(inflatedView);
        }

        /**
         * Reads the current SubtitleSetting and writes the item's value string into
         * row_select_item_text, making that text visible.
         */
        void setCurrentValueText(final View inflatedView) {
            UserSetting userSetting = UserSetting.getInstance(inflatedView.getContext());
            String selectedStr = getSelectedItemString(inflatedView.getContext(),
                    userSetting.getSubtitleSetting());
            setText(inflatedView, selectedStr);
        }

        void setText(final View inflatedView, final String text) {
            TextView textView = (TextView)inflatedView.findViewById(R.id.row_select_item_text);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }

        /**
         * Every setting row is active only while the custom-values flag is on.
         */
        @Override
        boolean isEnabled(final Context context) {
            UserSetting userSetting = UserSetting.getInstance(context);
            return userSetting.getSubtitleSetting().isEnabled();
        }

        abstract String getSelectedItemString(final Context context,
                SubtitleSetting subtitleSetting);
    }

    static abstract class ColorSettingItem extends SubtitleSettingItem {

        /**
         * Alpha for a disabled swatch: 0x4E out of 0xFF is about 31 percent opacity.
         */
        private static final int DISABLED_SHAPE_COLOR_ALPHA = 0x4E;
        private static final int SHIFT_TO_ALPHA = 24;
        private static final int RGB_MASK = 0xffffff;

        ColorSettingItem(final int keyId, final int textId, final SettingType type) {
            super(keyId, textId, type);
        }

        /**
         * Colour rows show a swatch in place of text; NONE shows the separate none shape with a
         * spoken colour description.
         */
        @Override
        void setCurrentValueText(final View inflatedView) {
            UserSetting userSetting = UserSetting.getInstance(inflatedView.getContext());
            Color color = getCurrentColor(userSetting.getSubtitleSetting());

            if (Color.NONE.equals(color)) {
                View noneView = inflatedView.findViewById(R.id.row_select_none_item_shape);
                if (noneView != null) {
                    noneView.setVisibility(View.VISIBLE);
                    noneView.setContentDescription(SubtitleSettingTextConverter.getColorText(
                            inflatedView.getContext(), Color.NONE));
                }
            } else {
                Opacity opacity = getCurrentOpacity(userSetting.getSubtitleSetting());
                setShapeColor(inflatedView, color, opacity);
            }
        }

        @Override
        String getSelectedItemString(final Context context,
                final SubtitleSetting subtitleSetting) {
            return SubtitleSettingTextConverter.getColorText(context,
                    getCurrentColor(subtitleSetting));
        }

        private void setShapeColor(final View inflatedView, final Color color,
                final Opacity opacity) {
            // Keeps the low 24 RGB bits and puts the opacity value in the top byte; for example
            // RGB 0x123456 with an opacity value of 0x80 gives 0x80123456. A null opacity falls
            // back to SOLID.
            int calcColor = color.mValue & RGB_MASK;
            if (opacity != null) {
                calcColor |= (opacity.mValue << SHIFT_TO_ALPHA);
            } else {
                calcColor |= (Opacity.SOLID.mValue << SHIFT_TO_ALPHA);
            }

            View colorView = inflatedView.findViewById(R.id.row_select_item_shape);
            GradientDrawable drawable = (GradientDrawable)colorView.getBackground().mutate();
            // The disabled state dims the whole drawable on top of the colour's own alpha; the
            // enabled branch resets alpha to full so that a row re-enabled after being dimmed
            // draws normally.
            if (!isEnabled(inflatedView.getContext())) {
                drawable.setAlpha(DISABLED_SHAPE_COLOR_ALPHA);
            } else {
                drawable.setAlpha(0xFF);
            }

            drawable.setColor(calcColor);
            // The drawable was mutated before it was modified, so its state is not shared.
            colorView.setBackground(drawable.mutate());
            colorView.setVisibility(View.VISIBLE);
            colorView.setContentDescription(SubtitleSettingTextConverter.getColorText(
                    inflatedView.getContext(), color));
        }

        abstract Color getCurrentColor(final SubtitleSetting subtitleSetting);

        abstract Opacity getCurrentOpacity(final SubtitleSetting subtitleSetting);

        /**
         * Adds a rule to the base check: the edge colour row is also disabled while the edge type
         * is NONE.
         */
        @Override
        boolean isEnabled(final Context context) {
            SubtitleSetting subtitleSetting = UserSetting.getInstance(context).getSubtitleSetting();
            return subtitleSetting.isEnabled() && !(mType
                    .equals(SettingType.EDGE_COLOR)
                    && subtitleSetting.getEdgeType().equals(EdgeType.NONE));
        }
    }

    /**
     * ConfirmationDialog class.
     */
    public static class ConfirmationDialog extends DialogFragment {
        public static final String TAG = ConfirmationDialog.class.getSimpleName();

        /**
         * Create new instance of ConfirmationDialog.
         *
         * @return The ConfirmationDialog ready to shown.
         */
        static DialogFragment newInstance() {
            return new ConfirmationDialog();
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Returns null when the fragment is not attached to an activity.
            AlertDialog alertDialog = null;

            final Context context = getActivity();
            if (context != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.mv_dialog_title_note_txt));
                builder.setMessage(SubtitleSettingsUtils.getUseCustomConfirmationString(context));
                builder.setPositiveButton(context.getString(R.string.gui_ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // OK writes the flag, and the fragment's preference listener then
                                // checks the switch; Cancel writes nothing.
                                setChecked(context, true);
                            }
                        });
                builder.setNegativeButton(context.getString(R.string.gui_cancel_txt), null);

                alertDialog = builder.create();
            }
            return alertDialog;
        }

        /**
         * Uses only the captured context, so the write does not depend on the dialog fragment
         * still being attached.
         */
        private static void setChecked(final Context context, final boolean checked) {
            UserSetting.getInstance(context)
                    .writeAsync("is_enabled_subtitle_custom_values_prefs", checked);
        }
    }
}
