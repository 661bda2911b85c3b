/*
 * Shows one subtitle style setting (font, size, character colour, edge type, edge colour,
 * background or window background) as a single-choice list, with a live preview drawn by a
 * TimedTextRenderer on a transparent SurfaceView. onCreate picks the setting type, a working
 * SubtitleSetting copy (saved state first, else the stored user setting) and a matching
 * PreferenceAdapter. onViewCreated then wires the list, the preview surface, an optional
 * semi-transparency checkbox, and either OK/Cancel buttons or a title line. Each list click or
 * checkbox change replaces the working copy with a changed copy and re-renders the preview; in
 * two-pane mode the change is written at once, otherwise only OK writes it. A UserSetting listener
 * reloads the list, checkbox and preview when stored preferences change.
 */
package com.sonyericsson.video.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SubtitleConstants;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.player.subtitle.SubtitleData;
import com.sonyericsson.video.player.subtitle.TimedTextData;
import com.sonyericsson.video.player.subtitle.TimedTextRenderer;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.DisplayAlign;
import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TextAlign;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import java.util.List;

public class SubtitleSettingItemFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Holds the SettingType constant name, both in the arguments and in saved state; onCreate
     * turns it back with valueOf, so it must be an exact enum constant name.
     */
    public static final String KEY_SETTING_TYPE = "setting_type";

    public static final String FRAGMENT_TAG = "SubitleSettingsItemFragment";

    /**
     * Base preview text size in "c" units, scaled in surfaceCreated by the ratio of the shorter
     * display side to the preview height.
     */
    private static final float PREVIEW_FONT_SIZE = 0.75f;

    /**
     * Ties the region declared in the sample head to the div that references it by id in
     * createSampleTimedText.
     */
    private static final String REGION_ID = "region_id";

    private static final String KEY_TWO_PANE_MODE = "key_two_pane_mode";

    /**
     * Saves the unwritten working copy, so a previewed but not yet confirmed choice survives
     * recreation.
     */
    private static final String KEY_SUBTITLE_SETTING = "key_subtitle_setting";

    /**
     * Each constant needs a case in both getAdapterByType and getTitleStringId; a constant without
     * one reaches their default branches and throws IllegalArgumentException.
     */
    public enum SettingType {
        FONT, FONT_SIZE, CHARACTOR_COLOR, EDGE_TYPE, EDGE_COLOR, BACKGROUND_COLOR,
        WINDOW_BG_COLOR;
    }

    /**
     * Row container that forwards Checkable calls to the inflated android.R.id.text1 view, so the
     * ListView's single-choice checks reach the inner widget. With no delegate set it reports
     * unchecked and ignores setChecked and toggle.
     */
    private static class CheckableProxy extends LinearLayout implements Checkable {

        private Checkable mCheckable;

        public CheckableProxy(Context context) {
            super(context);
        }

        private void setCheckable(Checkable checkable) {
            mCheckable = checkable;
        }

        @Override
        public boolean isChecked() {
            return mCheckable != null ? mCheckable.isChecked() : false;
        }

        @Override
        public void setChecked(boolean checked) {
            if (mCheckable != null) {
                mCheckable.setChecked(checked);
            }
        }

        @Override
        public void toggle() {
            if (mCheckable != null) {
                mCheckable.toggle();
            }
        }
    }

    /**
     * Adapter over a fixed item list. Subclasses supply the row text, the currently stored item,
     * how to persist a choice and how to apply an item to a SubtitleSetting copy for preview. The
     * fragment indexes items by list position minus header count.
     */
    static abstract class PreferenceAdapter<T> extends BaseAdapter {

        private final Context mContext;

        private final int mResource;

        private final List<T> mItems;

        private final LayoutInflater mInflater;

        PreferenceAdapter(Context context, int resource, List<T> items) {
            // Null context or items are rejected up front, so getCount and getView never meet a
            // null list or inflater.
            if (context == null || items == null) {
                throw new IllegalArgumentException("parameters cannot be null!");
            }
            mContext = context;
            mResource = resource;
            mItems = items;
            mInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Display text for one item's row.
         */
        abstract String getItemText(Context context, T item);

        /**
         * The item matching the stored setting, or null; used to pre-check a row.
         */
        abstract T getInitialSelectedItem();

        /**
         * Persists the chosen item; reached only through invokeOnSelected when settings are
         * written.
         */
        abstract void onItemSelected(T item);

        /**
         * Returns a setting derived from the given one with this item applied, used for the
         * preview without persisting anything.
         */
        abstract SubtitleSetting buildChangedSettingWithItem(SubtitleSetting settings, T item);

        /**
         * Hook for subclasses to decorate a row after its text is set; does nothing by default.
         */
        void onViewBound(View bindingView, T item) {
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public T getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they stay unique only for the current item list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent);
        }

        /**
         * A negative index means no checked row and is ignored, so nothing is persisted.
         */
        private void invokeOnSelected(int index) {
            if (index > -1) {
                onItemSelected(getItem(index));
            }
        }

        /**
         * indexOf matches by equals; a null initial item or one not in the list gives -1.
         */
        private int getInitialSelectedIndex() {
            T initialSelectedItem = getInitialSelectedItem();
            return initialSelectedItem != null ? mItems.indexOf(initialSelectedItem) : -1;
        }

        /**
         * The index must lie inside the item list; out-of-range values fail in List.get.
         */
        private SubtitleSetting getChangedSettingByIndex(SubtitleSetting settings, int index) {
            return buildChangedSettingWithItem(settings, getItem(index));
        }

        /**
         * New rows inflate the resource into a fresh CheckableProxy (attached, so it becomes the
         * proxy's child) and hand the inner text1 view to it as the Checkable delegate; that view
         * must implement Checkable or the cast throws. Recycled rows are reused as they stand,
         * since convertView came from this adapter.
         */
        private View createViewFromResource(int position, View convertView, ViewGroup parent) {
            View view;
            TextView text;

            if (convertView == null) {
                CheckableProxy proxy = new CheckableProxy(mContext);
                View inflatedview = mInflater.inflate(mResource, proxy, true);
                proxy.setCheckable((Checkable)inflatedview.findViewById(android.R.id.text1));
                view = proxy;
            } else {
                view = convertView;
            }

            // A text1 that is not a TextView fails the cast and is rethrown as
            // IllegalStateException.
            try {
                text = (TextView)view.findViewById(android.R.id.text1);
            } catch (ClassCastException e) {
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            T item = getItem(position);
            text.setText(getItemText(mContext, item));

            // Called on both new and recycled rows, so subclasses must set every row property they
            // touch each time.
            onViewBound(view, item);

            return view;
        }
    }

    private SettingType mType;

    private boolean mTwoPaneMode;

    /**
     * Exists only between surfaceCreated and surfaceDestroyed; renders outside the surface
     * callbacks check it first.
     */
    private TimedTextRenderer mRenderer;

    /**
     * Preview subtitle data, built in surfaceCreated and cleared with the renderer.
     */
    private SubtitleData mInfo;

    private PreferenceAdapter<?> mAdapter;

    private SurfaceView mSurfaceView;

    private UserSetting mUserSetting;

    private CheckBox mCheckBox;

    /**
     * Only looked up in two-pane mode; stays null otherwise.
     */
    private TextView mItemText;

    /**
     * Working copy shown in the preview; it can differ from the stored setting until it is
     * written.
     */
    private SubtitleSetting mSubtitleSetting;

    private ListView mListView;

    private View mRootView;

    private View mBgView;

    /**
     * Created only when Config enables window size notifications; destroyed in onDestroyView.
     */
    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;

    /**
     * Type and pane mode go into the arguments so a recreated fragment can rebuild itself from
     * them.
     */
    public static SubtitleSettingItemFragment newInstance(final SettingType type,
            final boolean twoPainMode) {
        SubtitleSettingItemFragment ret = new SubtitleSettingItemFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SETTING_TYPE, type.name());
        bundle.putBoolean(KEY_TWO_PANE_MODE, twoPainMode);
        ret.setArguments(bundle);

        return ret;
    }

    public SettingType getSettingType() {
        return mType;
    }

    /**
     * Switches an existing fragment to another type in place. Each refresh step runs only once its
     * view exists, so before view creation only mType changes.
     */
    public void setSettingType(final SettingType type) {
        mType = type;

        if (mRootView != null) {
            setUpTransparencySetting(mRootView);
        }

        if (mItemText != null) {
            mItemText.setText(getActivity().getString(getTitleStringId(type)));
        }

        if (mListView != null) {
            mAdapter = getAdapterByType(getActivity(), mType);
            mListView.setAdapter(mAdapter);
            // The pre-checked row is the stored item's index plus header rows; -1 plus no headers
            // stays negative and checks nothing.
            int initIndex = getAdjustedInitialPosition();
            if (initIndex >= 0) {
                mListView.setItemChecked(initIndex, true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments because setSettingType may have changed the type
        // after creation.
        if (savedInstanceState != null) {
            mType = SettingType.valueOf(savedInstanceState.getString(KEY_SETTING_TYPE));
        } else {
            mType = SettingType.valueOf(getArguments().getString(KEY_SETTING_TYPE));
        }
        // Pane mode is read from the arguments only and never saved, since nothing changes it.
        mTwoPaneMode = getArguments().getBoolean(KEY_TWO_PANE_MODE);

        mUserSetting = UserSetting.getInstance(getActivity());
        if (savedInstanceState != null) {
            mSubtitleSetting = (SubtitleSetting)savedInstanceState.get(KEY_SUBTITLE_SETTING);
        }
        // With no saved copy, the working copy starts as the stored user setting.
        if (mSubtitleSetting == null) {
            mSubtitleSetting = mUserSetting.getSubtitleSetting();
        }
        // Built before the view exists so onViewCreated can attach it at once.
        mAdapter = getAdapterByType(getActivity(), mType);
    }

    private PreferenceAdapter<?> getAdapterByType(final Context context,
            final SettingType type) {
        PreferenceAdapter<?> adapter;
        switch (type) {
            case FONT:
                adapter = SubtitleSettingAdapterFactory.createFontAdapter(context);
                break;
            case FONT_SIZE:
                adapter = SubtitleSettingAdapterFactory.createAdapterForPenSize(context);
                break;
            case CHARACTOR_COLOR:
                adapter = SubtitleSettingAdapterFactory.createAdapterForFgColor(context);
                break;
            case EDGE_TYPE:
                adapter = SubtitleSettingAdapterFactory.createAdapterForEdgeType(context);
                break;
            case EDGE_COLOR:
                adapter = SubtitleSettingAdapterFactory.createAdapterForEdgeColor(context);
                break;
            case BACKGROUND_COLOR:
                adapter = SubtitleSettingAdapterFactory.createAdapterForBgColor(context);
                break;
            case WINDOW_BG_COLOR:
                adapter = WindowBGColorSettingAccessor.createAdapter(context);
                break;
            default:
                throw new IllegalArgumentException("Type[" + type.name()
                        + "] does not have display string!");
        }
        return adapter;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Two-pane shows the general subtitle settings title; single-pane shows the title of this
        // one setting.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar
                    .setTitle(mTwoPaneMode ? SubtitleSettingsUtils.getTitleStringId()
                                    : getTitleStringId(mType));
        }

        int resId = R.layout.subtitle_settings_items_fragment;
        return inflater.inflate(resId, container, false);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;

        mListView = (ListView)view.findViewById(R.id.subtitle_selection_list);

        setUpTransparencySetting(view);

        mListView.setAdapter(mAdapter);
        // Single choice lets setItemChecked and getCheckedItemPosition track exactly one row,
        // which writeSubtitleSettings relies on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mSurfaceView = (SurfaceView)view.findViewById(R.id.subtitle_text_view);
        // Drawing on top with a transparent format lets the preview text sit over the background
        // view, which shows through where no text is drawn.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The surface callbacks create and drop the renderer, so the preview follows the surface's
        // lifecycle.
        mSurfaceView.getHolder().addCallback(this);

        mBgView = view.findViewById(R.id.subtitle_background);

        int initIndex = getAdjustedInitialPosition();
        if (initIndex >= 0) {
            mListView.setItemChecked(initIndex, true);
        }

        // Two-pane has no button bar and writes each change immediately; single-pane writes only
        // when OK is pressed.
        if (mTwoPaneMode) {
            mItemText = (TextView)view.findViewById(R.id.subtitle_setting_item_text);
            if (mItemText != null) {
                mItemText.setText(getTitleStringId(mType));
            }
        } else {
            setUpButtonBar(view);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /* (non-Javadoc)
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick
             * (android.widget.AdapterView, android.view.View, int, long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the surface exists change neither the working copy nor the stored
                // setting, though the row is still checked. The row position is shifted past
                // header rows to an item index, and rendering at time 0 falls inside the sample's
                // 0 to 1 timing.
                if (mAdapter != null && mRenderer != null) {
                    mSubtitleSetting = mAdapter.getChangedSettingByIndex(mSubtitleSetting,
                            getAdjustedSelectPosition(position));
                    mRenderer.render(mInfo, 0, mSubtitleSetting);
                    if (mTwoPaneMode) {
                        writeSubtitleSettings();
                    }
                }
            }
        });

        // Registered here and removed in onDestroyView, and also just before the OK button writes.
        mUserSetting.addListener(mUserSettingListener);

        setUpEnabledViewVisibility();

        // The notifier re-sizes the preview surface when the window size changes.
        if (Config.isEnableWindowSizeChangeNotifier()) {
            mWindowSizeChangeNotifier = new WindowSizeChangeNotifier(
                    mRootView.getRootView(), mOnWindowSizeChangeListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SETTING_TYPE, mType.name());
        // The working copy goes into saved state so onCreate can restore an unconfirmed preview.
        outState.putParcelable(KEY_SUBTITLE_SETTING, mSubtitleSetting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserSetting.removeListener(mUserSettingListener);
        if (mWindowSizeChangeNotifier != null) {
            mWindowSizeChangeNotifier.destroy();
        }
    }

    /**
     * Sizes the surface to the background view, scales the font and builds the sample data and
     * renderer, but does not render; the first render comes from surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalArgumentException("SurfaceHolder not allowed to be null");
        }

        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.height = mBgView.getHeight();
        params.width = mBgView.getWidth();
        mSurfaceView.setLayoutParams(params);
        Point displaySize = WindowUtils.getWindowSize(getActivity());
        // The rate stays 1, giving "0.75c", when the window size is unknown.
        float rate = 1;
        if (displaySize != null) {
            // Either branch divides the shorter display side by the preview height. For example
            // 1920 by 1080 in landscape with a 540 pixel preview gives 1080 / 540 = 2, so the font
            // size string is "1.5c".
            if (displaySize.x > displaySize.y) {
                rate = (float)displaySize.y / params.height;
            } else {
                rate = (float)displaySize.x / params.height;
            }
        }

        String fontSize = PREVIEW_FONT_SIZE * rate + "c";
        TimedTextRoot root = createSampleTimedText(SubtitleSettingsUtils.getPreviewString(getActivity()), fontSize);

        TimedTextData timedTextData = new TimedTextData(root, null);
        // The subtitle area starts at 0,0 and spans the background view, matching the surface size
        // just set.
        mInfo = new SubtitleData.Builder(0, 0, mBgView.getWidth(), mBgView.getHeight(),
                SubtitleData.Type.TIMED_TEXT).setTimedTextData(timedTextData).build();
        mRenderer = new TimedTextRenderer(getActivity(), holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only renders once the surface has the background view's size, so frames drawn at
        // intermediate sizes during the resize from surfaceCreated are skipped.
        if (mBgView.getHeight() == height && mBgView.getWidth() == width) {
            mRenderer.render(mInfo, 0, mSubtitleSetting);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping both renderer and data makes the guarded render paths skip until a new surface
        // is created.
        if (mRenderer != null) {
            mRenderer.clear();
            mRenderer = null;
        }
        mInfo = null;
    }

    /**
     * A null fragment manager, as when detached, leaves the back stack untouched.
     */
    private void back() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    /**
     * Converts an item index to a list row by adding header rows; with one header, item 2 is row
     * 3.
     */
    private int getAdjustedInitialPosition() {
        return mAdapter.getInitialSelectedIndex() + mListView.getHeaderViewsCount();
    }

    /**
     * Inverse of the above: with one header, row 3 maps to item 2.
     */
    private int getAdjustedSelectPosition(int position) {
        return position - mListView.getHeaderViewsCount();
    }

    /**
     * Background and character colours always offer semi-transparency; for the window background
     * the accessor decides.
     */
    private boolean isTransparencyRequired() {
        return SettingType.BACKGROUND_COLOR.equals(mType)
                || SettingType.CHARACTOR_COLOR.equals(mType)
                || WindowBGColorSettingAccessor.isTransparencyRequired(mType);
    }

    private int getTitleStringId(SettingType type) {
        int stringId;
        switch (type) {
            case FONT:
                stringId = R.string.mv_settings_sbt_font_style_txt;
                break;
            case FONT_SIZE:
                stringId = R.string.mv_settings_sbt_font_size_txt;
                break;
            case CHARACTOR_COLOR:
                stringId = R.string.mv_settings_sbt_font_color_txt;
                break;
            case EDGE_TYPE:
                stringId = R.string.mv_settings_sbt_edge_type_txt;
                break;
            case EDGE_COLOR:
                stringId = R.string.mv_settings_sbt_edge_color_txt;
                break;
            case BACKGROUND_COLOR:
                stringId = R.string.mv_settings_sbt_back_color_txt;
                break;
            case WINDOW_BG_COLOR:
                stringId = WindowBGColorSettingAccessor.getTitleStringId();
                break;
            default:
                throw new IllegalArgumentException("Type[" + type.name()
                        + "] does not have display string!");
        }
        return stringId;
    }

    /**
     * Builds a minimal timed-text tree: a head with a centred region, then body, a div bound to
     * that region, a paragraph with the given font size and preserved spaces, and the sample text.
     * Every element is timed 0 to 1, so a render at time 0 shows the text.
     */
    private TimedTextRoot createSampleTimedText(String sampleText, String fontSize) {
        TimedTextRoot root = new TimedTextRoot(0, 0, 0, 0.0f);

        root.head = new TimedTextHead(root);
        Region region = new Region(root.head);
        region.id = REGION_ID;
        region.style = new Style(region);
        region.style.textAlign = TextAlign.Center;
        region.style.displayAlign = DisplayAlign.Center;
        region.setTiming(new Timing(0, 1));

        root.head.add(region);

        root.body = new TimedTextContents(root, TimedTextContents.Type.Body);

        TimedTextContents div = new TimedTextContents(root.body, TimedTextContents.Type.Div);
        div.regionRef = new Ref<Region>(REGION_ID, Region.class);
        div.setTiming(new Timing(0, 1));

        root.body.add(div);

        TimedTextContents p = new TimedTextContents(div, TimedTextContents.Type.Paragraph);
        p.style = new Style(p);
        p.style.getFont().size = fontSize;
        p.space = TimedTextItem.Space.Preserve;

        p.setTiming(new Timing(0, 1));

        div.add(p);

        ContentText text = new ContentText(p, sampleText);
        text.setTiming(new Timing(0, 1));

        p.add(text);

        return root;
    }

    /**
     * Persists only the opacity part for the current type under its preference key; types without
     * opacity write nothing.
     */
    private void writeOpacitySetting() {
        switch (mType) {
            case CHARACTOR_COLOR:
                mUserSetting.writeOpacityAsync("subtitle_fg_opacity",
                        mSubtitleSetting.getFgOpacity());
                break;
            case BACKGROUND_COLOR:
                mUserSetting.writeOpacityAsync("subtitle_bg_opacity",
                        mSubtitleSetting.getBgOpacity());
                break;
            case WINDOW_BG_COLOR:
                WindowBGColorSettingAccessor.writeOpacity(mUserSetting, mSubtitleSetting);
                break;
            default:
                break;
        }
    }

    /**
     * A checked box maps to TRANSLUCENT, otherwise SOLID; the result is null for any type without
     * a case.
     */
    private SubtitleSetting getChangedOpacitySetting(SubtitleSetting setting,
            final SettingType type, boolean isTransparent) {
        SubtitleSetting changedSetting = null;
        SubtitleConstants.Opacity opacity = SubtitleConstants.Opacity.SOLID;
        if (isTransparent) {
            opacity = SubtitleConstants.Opacity.TRANSLUCENT;
        }
        switch (mType) {
            case CHARACTOR_COLOR:
                changedSetting = setting.buildUpon().setFgOpacity(opacity).build();
                break;
            case BACKGROUND_COLOR:
                changedSetting = setting.buildUpon().setBgOpacity(opacity).build();
                break;
            case WINDOW_BG_COLOR:
                changedSetting = WindowBGColorSettingAccessor.getChangedOpacitySetting(setting, opacity);
                break;
            default:
                break;
        }
        return changedSetting;
    }

    /**
     * Shows or hides the semi-transparency row for the current type and sets the checkbox from the
     * working copy. Layouts lacking the row or checkbox skip the feature, the latter also hiding
     * the row. It runs again on type and preference changes, replacing the listeners each time.
     */
    private void setUpTransparencySetting(final View rootView) {
        View setting = rootView.findViewById(R.id.semitransparency_layout);

        if (setting == null) {
            Logger.d("no semitrasparency item. just return.");
            return;
        }

        if (!isTransparencyRequired()) {
            setting.setVisibility(View.GONE);
            return;
        }

        setting.setVisibility(View.VISIBLE);
        setting.setFocusable(true);
        mCheckBox = (CheckBox)rootView.findViewById(R.id.semitransparency_checkbox);
        if (mCheckBox == null) {
            Logger.d("no semitrasparency checkbox in item. just return.");
            setting.setVisibility(View.GONE);
            return;
        }

        switch (mType) {
            case CHARACTOR_COLOR:
                mCheckBox.setChecked(SubtitleConstants.Opacity.TRANSLUCENT.equals(mSubtitleSetting.getFgOpacity()));
                break;
            case BACKGROUND_COLOR:
                mCheckBox.setChecked(SubtitleConstants.Opacity.TRANSLUCENT.equals(mSubtitleSetting.getBgOpacity()));
                break;
            case WINDOW_BG_COLOR:
                mCheckBox.setChecked(SubtitleConstants.Opacity.TRANSLUCENT.equals(WindowBGColorSettingAccessor.getOpacity(mSubtitleSetting)));
                break;
            default:
                break;
        }

        // Clicking anywhere on the row toggles the checkbox, which then runs the change listener
        // below.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.toggle();
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the preview exists, a toggle leaves the working copy unchanged while the
                // checkbox keeps its new state.
                if (mRenderer != null && mInfo != null) {
                    mSubtitleSetting = getChangedOpacitySetting(mSubtitleSetting, mType,
                            isChecked);
                    mRenderer.render(mInfo, 0, mSubtitleSetting);
                    if (mTwoPaneMode) {
                        writeOpacitySetting();
                    }
                }
            }
        });
    }

    /**
     * OK removes the preference listener first, so this fragment does not reload its list and
     * working copy from its own writes while it leaves. Cancel just leaves, dropping the working
     * copy.
     */
    private void setUpButtonBar(View view) {
        View okButton = view.findViewById(R.id.ok_button);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserSetting.removeListener(mUserSettingListener);
                    writeSubtitleSettings();
                    back();
                }
            });
        }

        View cancelButton = view.findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
    }

    /**
     * Persists the checked row through the adapter's onItemSelected, not the working copy itself,
     * then the opacity when this type has one. No checked row gives -1, and any negative index is
     * ignored, so nothing is written.
     */
    private void writeSubtitleSettings() {
        if (mAdapter != null) {
            int checkedIndex = -1;
            if (mListView != null) {
                checkedIndex = getAdjustedSelectPosition(mListView.getCheckedItemPosition());
            }
            if (checkedIndex != -1) {
                mAdapter.invokeOnSelected(checkedIndex);

                if (isTransparencyRequired()) {
                    writeOpacitySetting();
                }
            }
        }
    }

    /**
     * Reads the enabled flag from the stored setting, not the working copy. INVISIBLE rather than
     * GONE keeps the layout size, so the background view keeps the size the preview depends on.
     */
    private void setUpEnabledViewVisibility() {
        if (mRootView != null) {
            View settingView = mRootView.findViewById(R.id.fragment_body);
            View disableText = mRootView.findViewById(R.id.subtitle_disable_text);

            if (settingView == null || disableText == null || mSurfaceView == null) {
                return;
            }

            if (mUserSetting.getSubtitleSetting().isEnabled()) {
                settingView.setVisibility(View.VISIBLE);
                disableText.setVisibility(View.INVISIBLE);
                mSurfaceView.setVisibility(View.VISIBLE);
            } else {
                SubtitleSettingsUtils.updateCustomSettingsDisabledText(disableText);
                settingView.setVisibility(View.INVISIBLE);
                disableText.setVisibility(View.VISIBLE);
                mSurfaceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The enable key only switches visibility. Any other key reloads the working copy from
     * storage, dropping an unwritten preview change, then rebuilds the checkbox, adapter, checked
     * row and preview.
     */
    private final UserSetting.UserSettingListener mUserSettingListener = new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(String key) {
            if ("is_enabled_subtitle_custom_values_prefs".equals(key)) {
                setUpEnabledViewVisibility();
            } else {
                mSubtitleSetting = mUserSetting.getSubtitleSetting();

                if (mRootView != null) {
                    setUpTransparencySetting(mRootView);
                }

                if (mListView != null) {
                    mAdapter = getAdapterByType(getActivity(), mType);
                    mListView.setAdapter(mAdapter);
                    int initIndex = getAdjustedInitialPosition();
                    if (initIndex >= 0) {
                        mListView.setItemChecked(initIndex, true);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                if (mRenderer != null && mInfo != null) {
                    mRenderer.render(mInfo, 0, mSubtitleSetting);
                }
            }
        }
    };

    /**
     * Re-sizes the preview surface to the background view after a window size change and redraws
     * if a preview exists.
     */
    private WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {
        @Override
        public void onWindowSizeChanged(int width, int height, boolean isWindowMode, int flag) {
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            params.height = mBgView.getHeight();
            params.width = mBgView.getWidth();
            mSurfaceView.setLayoutParams(params);
            if (mRenderer != null && mInfo != null) {
                mRenderer.render(mInfo, 0, mSubtitleSetting);
            }
        }
    };
}
