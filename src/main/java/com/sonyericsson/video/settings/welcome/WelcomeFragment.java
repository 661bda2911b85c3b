/*
 * Shows a first-run welcome screen that asks the user to accept or decline VU links, then stores
 * the choice and pops the back stack. The content is inflated into a RelativeLayout root that the
 * fragment owns, and it is rebuilt when the orientation or font scale changes. An AutoScrollView
 * pages through two layouts while a ScrollListener cross-fades the two title texts to follow the
 * page. While the screen is shown the action bar is hidden and, on Lollipop or later, window flags
 * and bar colours are cleared; onDestroyView restores them. A custom Spannable.Factory makes the
 * first link in the privacy text open a personal-data dialog.
 */
package com.sonyericsson.video.settings.welcome;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.INaviBarShadowControllerAccessible;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Backable;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.settings.PersonalDataDialogFragment;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.widget.EllipsizeTextViewController;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

import java.util.Arrays;

/**
 * Welcome Fragment.
 */
public class WelcomeFragment extends Fragment implements Backable {

    /**
     * Fragment Tag.
     */
    public static final String FRAGMENT_TAG = "WelcomeFragment";

    /**
     * Privacy policy url.
     */
    private static final String URL_PRIVACY_POLICY = "http://account.example/privacy-policy.action";
    /**
     * The key about wasVUAvailable information saved in Bundle.
     */
    private static final String KEY_VU_AVAILABLE_INFO = "key_vu_available_info";

    /**
     * Fade duration.
     */
    private static final int FADE_DURATION = 300;

    /**
     * Fade wait. Start of after animation.
     */
    private static final int FADE_WAIT = 500;


    /**
     * Last orientation and font scale seen by onConfigurationChanged. Both start at zero, so the
     * first configuration change with a nonzero orientation or font scale triggers a rebuild.
     */
    private int mOrientation;
    private float mFontScale;
    private Activity mActivity;
    /**
     * Window attribute flags captured in onCreateView before they are cleared; onDestroyView
     * writes them back.
     */
    private int mLayoutParamFlags;

    /**
     * Whether VU links is available on this device.
     */
    private boolean mIsVUAvailable;

    /**
     * The step which proceed like slide show.
     */
    private TextView mTitleText1;

    /**
     * The step which proceed like slide show.
     */
    private TextView mTitleText2;

    /**
     * Description text.
     */
    private TextView mDescriptionText;

    /**
     * Auto scroll view.
     */
    private AutoScrollView mAutoScrollView;

    /**
     * Root view of the welcome fragment.
     */
    private ViewGroup mRootView;

    /**
     * Agree button.
     */
    private View mAgreeButton;

    /**
     * Deny button.
     */
    private View mDenyButton;

    /**
     * Welcome Fragment View.
     * returned by inflateWelcomeFragmentView
     */
    private View mWelcomeFragmentView;

    /**
     * True only from onResume until onPause or onSaveInstanceState. While it is false,
     * onButtonClicked does nothing, so popBackStack is never called after state has been saved.
     */
    private boolean mFragmentTransactionAllowed;

    /**
     * A single listener shared by both buttons, dispatching on the view id. enableButtonListeners
     * installs it on the selector views and disableButtonListeners removes it.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.agree_button_selector:
                    onButtonClicked(true);
                    break;
                case R.id.deny_button_selector:
                    onButtonClicked(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates an instance of WelcomeFragment with arguments.
     *
     * @param isAvailable indicates whether VU is available.
     * @param res of activity.
     *
     * @return A new instance of WelcomeFragment.
     */
    public static WelcomeFragment newInstance(boolean isAvailable, Resources res) {
        // The VU flag travels in the arguments and is read back by loadState in onCreate.
        WelcomeFragment fragment = new WelcomeFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VU_AVAILABLE_INFO, isAvailable);
        fragment.setArguments(bundle);

        // Track the page view
        EasyTrackerWrapper.getInstance().trackPageView(res.getString(R.string.category_welcome));

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach clears it; onButtonClicked checks for null before using it.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public boolean back() {

        // When the deny button is shown, back means decline. When it is hidden (single "continue"
        // mode), back counts as accept. Either way true is returned, even if onButtonClicked
        // ignores the call because transactions are not allowed.
        if (mDenyButton != null && mDenyButton.getVisibility() == View.VISIBLE) {
            onButtonClicked(false);
        } else {
            onButtonClicked(true);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation or font-scale changes rebuild the content; other configuration changes
        // are ignored.
        if (newConfig.orientation != mOrientation || newConfig.fontScale != mFontScale) {
            mOrientation = newConfig.orientation;
            mFontScale = newConfig.fontScale;

            // Must run before removeContentView, which nulls the button fields that this method
            // uses to find the selectors.
            disableButtonListeners();
            removeContentView();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addContentView(inflater);

            adjustLayoutWithNaviBar(mActivity);
            enableButtonListeners();
            // Needed because removeContentView stopped the scroll view that was just replaced.
            startAutoScrolling();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. Saved state takes precedence over the factory arguments.
        loadState(savedInstanceState);
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        // The option-menu type is None while the welcome screen is shown; onDestroyView switches
        // it to Browser.
        OptionMenuInfoHolder optionMenuInfoHolder =
                OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        if (optionMenuInfoHolder != null) {
            optionMenuInfoHolder.setType(OptionMenuInfoHolder.Type.None);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before state is saved, so clicks or back presses are ignored until the next
        // onResume.
        mFragmentTransactionAllowed = false;
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        ActionBarWrapper.setTitle(mActivity, null);
        ActionBarWrapper.hide(mActivity);

        // Captured before any change so that onDestroyView can restore exactly these flags.
        mLayoutParamFlags = mActivity.getWindow().
                getAttributes().flags;
        if (DeviceProperty.isLollipopOrLater()) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            // On Lollipop or later every window flag is cleared and both bar colours are set to 0.
            lp.flags = 0;
            mActivity.getWindow().setAttributes(lp);
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity,
                    0, 0);
        }

        // The root persists across configuration rebuilds; only the child content is swapped in
        // and out.
        mRootView = new RelativeLayout(getActivity());
        addContentView(inflater);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding and listeners are set here; scrolling starts later, in onResume.
        adjustLayoutWithNaviBar(mActivity);
        enableButtonListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScrolling();

        // Assumes the host activity implements this interface. The shadow is hidden while the
        // fragment is resumed and shown again in onPause.
        INaviBarShadowControllerAccessible accessible =
                (INaviBarShadowControllerAccessible) getActivity();
        if (accessible != null) {
            accessible.getNaviBarShadowController().setVisibility(false);
        }
        mFragmentTransactionAllowed = true;
    }

    @Override
    public void onPause() {
        // Cleared first so that a click arriving during pause cannot pop the back stack.
        mFragmentTransactionAllowed = false;
        stopAutoScrolling();

        INaviBarShadowControllerAccessible accessible =
                (INaviBarShadowControllerAccessible) getActivity();
        if (accessible != null) {
            accessible.getNaviBarShadowController().setVisibility(true);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView and onCreate in turn: shows the action bar, sets the menu type back
        // to Browser, restores the status bar colour and the saved flags, then drops the content.
        ActionBarWrapper.show(mActivity);
        disableButtonListeners();
        OptionMenuInfoHolder optionMenuInfoHolder =
                OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        if (optionMenuInfoHolder != null) {
            optionMenuInfoHolder.setType(OptionMenuInfoHolder.Type.Browser);
        }
        if (DeviceProperty.isLollipopOrLater()) {
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity,
                    ResourceUtils.getColor(mActivity, R.color.status_bar_color), 0);
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.flags = mLayoutParamFlags;
        mActivity.getWindow().setAttributes(lp);
        removeContentView();
    }

    /**
     * The view is inflated without a parent, so it is attached to the persistent root here.
     */
    private void addContentView(LayoutInflater inflater) {
        View view = inflateWelcomeFragmentView(inflater);

        mRootView.addView(view);
    }

    private void removeContentView() {
        // Scrolling must stop while mAutoScrollView still refers to the current view, before the
        // field is nulled below.
        stopAutoScrolling();

        // Guarded so a second call does nothing. The title fields are not cleared; the next
        // inflation overwrites them.
        if (mWelcomeFragmentView != null) {
            mAutoScrollView = null;
            mAgreeButton = null;
            mDenyButton = null;
            mDescriptionText = null;

            mRootView.removeView(mWelcomeFragmentView);
            mWelcomeFragmentView = null;
        }
    }

    private View inflateWelcomeFragmentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.welcome_fragment, null, false);

        Resources res = mActivity.getResources();

        mTitleText1 = (TextView) view.findViewById(R.id.welcome_text_title_1);
        mTitleText2 = (TextView) view.findViewById(R.id.welcome_text_title_2);

        if (mTitleText1 != null) {
            setUpEllipsizeController(mTitleText1);
        }
        if (mTitleText2 != null) {
            // The second title starts fully transparent; ScrollListener fades it in when page 1
            // comes in.
            mTitleText2.setAlpha(0.0f);
            setUpEllipsizeController(mTitleText2);
        }

        View scrollContainer = view.findViewById(R.id.welcome_text_scroll);
        if (scrollContainer != null) {
            WindowUtils.adjustPaddingBottomForNavibar(scrollContainer, getActivity());
        }

        mDescriptionText = (TextView) view.findViewById(R.id.welcome_text_description);
        setupPrivacyText(res, mDescriptionText);
        setUpEllipsizeController(mDescriptionText);

        mAgreeButton = view.findViewById(R.id.agree_button_layout);
        mDenyButton = view.findViewById(R.id.deny_button_layout);

        // Must follow the lookups above, since it configures mAgreeButton, mDenyButton and
        // mDescriptionText.
        setUpButtonAndDescription();

        mAutoScrollView = (AutoScrollView) view.findViewById(R.id.welcome_scroll_view);

        if (mAutoScrollView != null) {
            // The title array has the same order as the pages, so page index i maps to title i.
            // For example, a scroll from 0 to 1 fades title 1 out and title 2 in.
            mAutoScrollView.initViews(new int[]{
                    R.layout.welcome_scroll_first,
                    R.layout.welcome_scroll_second},
                    new ScrollListener(new TextView[] { mTitleText1, mTitleText2}));
        }

        // Kept so removeContentView can detach exactly this view from the root.
        mWelcomeFragmentView = view;
        return view;
    }

    private void setUpEllipsizeController(TextView tv) {
        // The ellipsis limit is taken from the view's current maxLines setting.
        EllipsizeTextViewController etvc =
                new EllipsizeTextViewController(tv, null, tv.getMaxLines());
        etvc.init();
    }

    /**
     * Static, and holds its own copy of the title array, so later reassignment of the fragment's
     * title fields does not affect it. Each rebuild creates a new listener.
     */
    private static class ScrollListener implements AutoScrollView.OnScrollListener {

        private final TextView[] mTitleViews;
        private ObjectAnimator mFadeInAnim;
        private ObjectAnimator mFadeOutAnim;

        ScrollListener(TextView[] titleViews) {
            mTitleViews = Arrays.copyOf(titleViews, titleViews.length);
        }

        @Override
        public void onScrollStart(int pageIndexFrom, int currentPageIndex) {
            switchText(pageIndexFrom, currentPageIndex);
        }

        @Override
        public void onScrollEnd(int pageIndexFrom, int currentPageIndex) {
        }

        private void switchText(int previousPageIndex, int currentPageIndex) {
            // A negative index on either side skips the switch entirely.
            if (previousPageIndex < 0 || currentPageIndex < 0) {
                return;
            }
            // Any running fades are cancelled first, so fast successive scrolls never leave two
            // animators writing the same alpha.
            if (mFadeOutAnim != null) {
                mFadeOutAnim.cancel();
                mFadeOutAnim = null;
            }
            if (mFadeInAnim != null) {
                mFadeInAnim.cancel();
                mFadeInAnim = null;
            }
            TextView vFadeOut = mTitleViews[previousPageIndex];
            TextView vFadeIn = mTitleViews[currentPageIndex];
            if (null != vFadeOut) {
                // The fade-out starts at once and ends at 300 ms. The fade-in waits 500 ms and
                // runs until 800 ms, so the two titles are never visible together.
                mFadeOutAnim = ObjectAnimator.ofFloat(vFadeOut, "alpha",
                        1.0f, 0.0f);
                mFadeOutAnim.setDuration(FADE_DURATION);
                mFadeOutAnim.start();
            }
            if (null != vFadeIn) {
                mFadeInAnim = ObjectAnimator.ofFloat(vFadeIn, "alpha",
                        0.0f, 1.0f);
                mFadeInAnim.setDuration(FADE_DURATION);
                mFadeInAnim.setStartDelay(FADE_WAIT);
                mFadeInAnim.start();
            }
        }
    }

    private void setUpButtonAndDescription() {
        // Agree, deny and the privacy description are shown only when VU is available but not
        // fully supported. Otherwise a single "continue" button appears with no deny button, so
        // back() then counts as accept.
        if (mIsVUAvailable && !VUSupportLevel.isFullSupport(mActivity)) {
            setUpButtonAndDescription(R.string.mv_button_i_agree_txt, true, true);
        } else {
            setUpButtonAndDescription(R.string.mv_button_continuing_txt, false,
                    false);
        }
    }

    private void setUpButtonAndDescription(int agreeButtonTextResId,
            boolean denyButtonVisible, boolean descriptionVisible) {
        if (mAgreeButton != null) {
            // A resource id of 0 or less would hide the agree button; both callers pass real
            // string ids.
            if (agreeButtonTextResId > 0) {
                TextView tv = (TextView) mAgreeButton
                        .findViewById(R.id.agree_button_text);
                tv.setText(agreeButtonTextResId);
                mAgreeButton.setVisibility(View.VISIBLE);
            } else {
                mAgreeButton.setVisibility(View.GONE);
            }
        }
        if (mDenyButton != null) {
            mDenyButton.setVisibility(denyButtonVisible ? View.VISIBLE
                    : View.GONE);
        }
        if (mDescriptionText != null) {
            mDescriptionText
                    .setVisibility(descriptionVisible ? View.VISIBLE
                            : View.GONE);
        }
    }

    private void adjustLayoutWithNaviBar(Activity activity) {
        if (activity != null && mRootView != null) {
            // Applied to the root after every content inflation, including rebuilds.
            WindowUtils.adjustPaddingEndForNavibar(mRootView, activity);
        }
    }

    /**
     * Listeners go on the selector children inside each button layout; their ids are what
     * mOnClickListener switches on.
     */
    private void enableButtonListeners() {
        if (mAgreeButton != null) {
            View agreeButtonSelector = mAgreeButton
                    .findViewById(R.id.agree_button_selector);
            agreeButtonSelector.setOnClickListener(mOnClickListener);
        }
        if (mDenyButton != null) {
            View cancelButtonSelector = mDenyButton
                    .findViewById(R.id.deny_button_selector);
            cancelButtonSelector.setOnClickListener(mOnClickListener);
        }
    }

    private void disableButtonListeners() {
        if (mAgreeButton != null) {
            View agreeButtonSelector = mAgreeButton
                    .findViewById(R.id.agree_button_selector);
            agreeButtonSelector.setOnClickListener(null);
        }
        if (mDenyButton != null) {
            View denyButtonSelector = mDenyButton
                    .findViewById(R.id.deny_button_selector);
            denyButtonSelector.setOnClickListener(null);
        }
    }

    private void startAutoScrolling() {
        // Called from onResume and after a rebuild; paired with stopAutoScrolling in onPause and
        // removeContentView.
        mAutoScrollView.start();
    }

    private void stopAutoScrolling() {
        mAutoScrollView.stop();
    }

    private void onButtonClicked(boolean isAccepted) {
        // Ignored while detached or after state has been saved.
        if (mActivity == null || !mFragmentTransactionAllowed) {
            return;
        }
        final UserSetting userSetting = UserSetting.getInstance(mActivity);

        // Stores the choice asynchronously, true for accept. The first-time flag is written only
        // if it is not set yet; then the top back-stack entry is popped.
        userSetting.writeAsync("is_vu_link_available_prefs", isAccepted);
        if (!userSetting.isFirstTimeWelcomeScreenShown()) {
            userSetting.writeAsync("first_time_welcome_screen_shown_prefs", true);
        }
        final FragmentManager fm = mActivity.getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    private void saveState(Bundle outState) {
        if (outState != null) {
            // Stored as a Serializable Boolean, which getBoolean in loadState reads back as the
            // same value.
            outState.putSerializable(KEY_VU_AVAILABLE_INFO, mIsVUAvailable);
        }
    }

    private void loadState(Bundle savedInstanceState) {
        Bundle bundle;
        // If neither saved state nor arguments exist, or the key is missing, mIsVUAvailable stays
        // false.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            if (getArguments() != null) {
                bundle = getArguments();
            } else {
                bundle = null;
            }
        }

        if (bundle != null) {
            mIsVUAvailable = bundle.getBoolean(KEY_VU_AVAILABLE_INFO);
        }
    }

    /**
     * setup privacy text.
     *
     * @param resources resources to read the strings from
     * @param textView to set text
     */
    private void setupPrivacyText(Resources resources, TextView textView) {
        final String network = resources
                .getString(R.string.mv_sony_entertainment_network_txt);
        final String privacyPolicy = resources
                .getString(R.string.mv_disclaimer_privacy_policy_txt);

        // The resource strings are format patterns. Because the joined result is a plain String,
        // ReplaceURLSpannableFactory parses it as HTML, which is where the link spans come from.
        final CharSequence p1 =
                String.format(resources.getString(
                        R.string.mv_welcome_screen_collect_personal_data_txt),
                        network, "");
        final CharSequence p2 =
                String.format(resources.getString(
                        R.string.mv_welcome_screen_handle_privacy_txt),
                        network, URL_PRIVACY_POLICY, privacyPolicy);

        final String content = p1 + " " + p2;

        // Setup Spannable
        textView.setSpannableFactory(new ReplaceURLSpannableFactory());
        // BufferType.SPANNABLE makes the TextView pass the text through the factory set on the
        // previous line, so that factory must be installed first.
        textView.setText(content, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps would never reach the span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(ResourceUtils.getColor(mActivity,
                android.R.color.white));
    }

    /**
     * Spanned input is used as it is; anything else is parsed as HTML. If a PopUpURLSpan already
     * exists, as when the text is set again, that one is re-replaced. Otherwise the first URLSpan
     * is replaced. Any further links stay ordinary URLSpans.
     */
    private class ReplaceURLSpannableFactory extends Spannable.Factory {

        @Override
        public Spannable newSpannable(CharSequence source) {
            final Spanned origin = source instanceof Spanned ? (Spanned)
                    source : Html.fromHtml(source.toString());
            final Spannable spannable = (Spannable) origin;
            final PopUpURLSpan[] spans = spannable.getSpans(0,
                    origin.length(), PopUpURLSpan.class);
            if (spans.length > 0) {
                return replacePersonalDataSpan(spans[0], spannable);
            }

            final URLSpan[] urlSpans = spannable.getSpans(0,
                    origin.length(), URLSpan.class);

            return replacePersonalDataSpan(urlSpans[0], spannable);
        }

        private Spannable replacePersonalDataSpan(
                URLSpan personalDataSpan, Spannable spannable) {
            // The new span covers the same range as the old one, so the link text stays the same
            // and only the click behaviour changes.
            final int start = spannable.getSpanStart(personalDataSpan);
            final int end = spannable.getSpanEnd(personalDataSpan);
            spannable.removeSpan(personalDataSpan);
            spannable.setSpan(new PopUpURLSpan(personalDataSpan.getURL()),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    private class PopUpURLSpan extends URLSpan {

        public PopUpURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // The span's URL is ignored; a tap opens the personal-data dialog instead.
            PersonalDataDialogFragment.show(mActivity);
        }
    }
}
