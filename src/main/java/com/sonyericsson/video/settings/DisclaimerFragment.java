/*
 * Shows a full-screen welcome view that gives way, with an animation, to a disclaimer with agree
 * and deny buttons. onCreate reads the sign-in type from saved state or arguments and loads the
 * animations. onCreateView hides the action bar, saves the window flags, and inflates the content
 * into a wrapper view. onViewCreated wires the buttons and moves on from the welcome view either
 * at once or after a timeout. On an orientation change the content is inflated again inside the
 * same wrapper. Agree, deny, back or a USER sign-in store the choice in user settings and pop the
 * back stack, and onDestroyView restores the action bar, menu type and window flags.
 */
package com.sonyericsson.video.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.AccountInfoConverter;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Backable;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.NetworkUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The disclaimer fragment showing the welcome message,
 * and asking the user to accept or deny the terms of use of the network services.
 */
public class DisclaimerFragment extends Fragment implements Backable {

    /**
     * Tag used for this fragment.
     */
    public static final String FRAGMENT_TAG = "DisclaimerFragment";

    /**
     * The same key is used for the creation arguments and for saved instance state.
     */
    private static final String KEY_SIGNIN_INFO = "key_signin_info";

    private static final String URL_PRIVACY_POLICY =
            "http://account.service.example/privacy-policy.action";

    /**
     * Delay in milliseconds before the welcome view moves away on its own.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Index into mWelcomeAnimations; onCreate must add the animations in this order so the indices
     * hold.
     */
    private static final int PORTRAIT = 0;

    /**
     * Index into mWelcomeAnimations, added right after PORTRAIT.
     */
    private static final int LANDSCAPE = 1;

    private Activity mActivity;

    // Used when view is created after configuration change.
    private int mOrientation;

    private ViewGroup mRootView;

    private View mDisclaimerFragmentView;

    /**
     * Stays UNDEFINED if neither saved state nor arguments give a type.
     */
    private SigninInfo.Type mType = SigninInfo.Type.UNDEFINED;

    private View mWelcomeView;

    private View mDisclaimerView;

    /**
     * Holds two entries, indexed by PORTRAIT and LANDSCAPE.
     */
    private List<Animation> mWelcomeAnimations = new ArrayList<Animation>();

    private Animation mTransitAnimation;

    private TextView mPrivacyTextView;

    private Button mAgreeButton;

    private Button mDenyButton;

    // Window flags to restore when leaving fullscreen mode.
    private int mLayoutParamFlags;

    public static DisclaimerFragment newInstance(Resources res) {
        // The enum is turned into a code here and parsed back into the enum by the other overload.
        return newInstance(SigninInfo.Type.NOT_SIGNIN.toCode(), res);
    }

    public static DisclaimerFragment newInstance(int signinType, Resources res) {
        // The code is parsed into the enum before it is stored, so onCreate reads an enum back.
        SigninInfo.Type type = AccountInfoConverter.parseTypeFromAccMgrTypeCode(signinType);
        DisclaimerFragment fragment = new DisclaimerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SIGNIN_INFO, type);
        fragment.setArguments(bundle);

        // The page view is recorded when the instance is built, not when it is shown.
        EasyTrackerWrapper.getInstance().trackPageView(
                res.getString(R.string.category_disclaimer));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so a type changed through setSigninType
        // survives recreation.
        if (savedInstanceState != null) {
            mType = (SigninInfo.Type) savedInstanceState.getSerializable(KEY_SIGNIN_INFO);
        } else if (getArguments() != null) {
            mType = (SigninInfo.Type) getArguments().getSerializable(KEY_SIGNIN_INFO);
        }

        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);

        // The menu type is None while this fragment shows; onDestroyView sets it to Browser.
        OptionMenuInfoHolder menuHolder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        if (menuHolder != null) {
            menuHolder.setType(OptionMenuInfoHolder.Type.None);
        }

        // Welcome animation used in portrait and on tablets
        mWelcomeAnimations.add(PORTRAIT,
                AnimationUtils.loadAnimation(mActivity,
                        R.anim.transit_above));

        // Welcome message animation direction depends on the language direction.
        if (BidiUtils.isRtlLanguage(mActivity)) {
            // Added at index 1 after the portrait entry at index 0; right-to-left languages slide
            // the other way.
            mWelcomeAnimations.add(LANDSCAPE,
                    AnimationUtils.loadAnimation(mActivity,
                            R.anim.transit_right));
        } else {
            mWelcomeAnimations.add(LANDSCAPE,
                    AnimationUtils.loadAnimation(mActivity,
                            R.anim.transit_left));
        }
        // Fade-in played on the disclaimer view when it becomes visible.
        mTransitAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.transit_fade_in);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current type, including changes from setSigninType, for onCreate to restore.
        outState.putSerializable(KEY_SIGNIN_INFO, mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        hideActionBar();

        //set fullscreen for showing disclaimer fragment
        mLayoutParamFlags = mActivity.getWindow().getAttributes().flags;
        // The original flags saved just above are written back in onDestroyView; on Lollipop and
        // later they are cleared and both bar colors set to 0 while the fragment shows.
        if (DeviceProperty.isLollipopOrLater()) {
            mActivity.getWindow().getAttributes().flags = 0;
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, 0, 0);
        }

        mRootView =
                (ViewGroup) inflater.inflate(R.layout.disclaimer_fragment_wrapper,
                        container, false);
        // The content is kept apart from the wrapper so onConfigurationChanged can swap it without
        // recreating the root view.
        mDisclaimerFragmentView = inflateDisclaimerFragmentView(inflater);
        mRootView.addView(mDisclaimerFragmentView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustLayoutWithNaviBar(mActivity);
        // The buttons were found during inflation in onCreateView, so this must run after it.
        enableButtonListeners();

        //Move the welcome message when the view has been created(Animation)
        transitWelcomeLayoutWhenViewCreated(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showActionBar();
        disableButtonListeners();

        // Undoes the None menu type set in onCreate.
        OptionMenuInfoHolder menuHolder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        if (menuHolder != null) {
            menuHolder.setType(OptionMenuInfoHolder.Type.Browser);
        }

        //resume exit fullscreen mode
        if (DeviceProperty.isLollipopOrLater()) {
            // The status bar gets the primary dark color back, replacing the 0 set in
            // onCreateView.
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity,
                    mActivity.getResources().getColor(R.color.material_primary_dark), 0);
        }
        // Writes back the flags saved in onCreateView.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.flags = mLayoutParamFlags;
        mActivity.getWindow().setAttributes(params);

        if (mDisclaimerFragmentView != null) {
            mRootView.removeView(mDisclaimerFragmentView);
            mDisclaimerFragmentView = null;
        }

        // Cleared so the checks in transitWelcomeLayout skip a pending timeout after the views are
        // gone.
        mWelcomeView = null;
        mDisclaimerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean back() {
        // Back counts as deny; returning true marks the event as handled.
        onButtonClicked(false);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mOrientation starts at 0 and is only set here, so the first configuration change with a
        // known orientation always rebuilds the content.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;

            // The view has been created.
            if (mRootView != null) {
                // Listeners come off the old buttons before the old content is dropped; the new
                // buttons get them after inflation.
                disableButtonListeners();

                // Adjust layout before transit welcome layout
                // when configuration change.
                if (mDisclaimerFragmentView != null) {
                    mRootView.removeView(mDisclaimerFragmentView);
                    mDisclaimerFragmentView = null;
                }

                LayoutInflater inflater = (LayoutInflater)mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mDisclaimerFragmentView = inflateDisclaimerFragmentView(inflater);
                mRootView.addView(mDisclaimerFragmentView);

                adjustLayoutWithNaviBar(mActivity);
                enableButtonListeners();

                // With isRotate true a move away from the welcome view happens without animation,
                // so the rebuilt content jumps straight to its final state.
                transitWelcomeLayoutWhenViewCreated(true);
            }
        }
    }

    /**
     * USER accepts the disclaimer and closes; NOT_SIGNIN shows the disclaimer with animation; a
     * repeated type does nothing.
     */
    public void setSigninType(SigninInfo.Type type) {
        if (type != mType) {
            switch(type) {
                case USER:
                    onButtonClicked(true);
                    break;
                case NOT_SIGNIN:
                    transitWelcomeLayout(true);
                    break;
                default:
                    break;
            }

            mType = type;
        }
    }

    private void adjustLayoutWithNaviBar(Activity activity) {
        if (activity != null && mRootView != null) {
            WindowUtils.adjustPaddingEndForNavibar(mRootView, activity);
        }
    }

    private void enableButtonListeners() {
        mAgreeButton.setOnClickListener(mOnClickListener);
        mDenyButton.setOnClickListener(mOnClickListener);
    }

    private void disableButtonListeners() {
        mAgreeButton.setOnClickListener(null);
        mDenyButton.setOnClickListener(null);
    }

    private View inflateDisclaimerFragmentView(LayoutInflater inflater) {
        // Inflated with no parent; callers add it to mRootView. It also refreshes the view and
        // button fields, so they always point at the newest content.
        View v = inflater.inflate(R.layout.disclaimer_fragment, null, false);
        Resources res = mActivity.getResources();

        mWelcomeView = v.findViewById(R.id.welcome_layout);
        mDisclaimerView = v.findViewById(R.id.disclaimer_layout);

        mPrivacyTextView = (TextView) v.findViewById(R.id.personal_data_text_view);
        String senStr = res.getString(R.string.mv_sony_entertainment_network_txt);
        String ppStr = res.getString(R.string.mv_disclaimer_privacy_policy_txt);
        // The second format argument is an empty string, so that slot of the personal-data
        // sentence is left blank.
        CharSequence pdSentence = String.format(
                res.getString(R.string.mv_welcome_screen_collect_personal_data_txt),
                senStr, "");
        CharSequence ppSentence = String.format(
                res.getString(R.string.mv_welcome_screen_handle_privacy_txt),
                senStr, URL_PRIVACY_POLICY, ppStr);
        String privacyText = pdSentence + " " + ppSentence;
        // The factory must be set before setText so the SPANNABLE text passes through it, which
        // turns the HTML into spans and replaces the first link.
        mPrivacyTextView.setSpannableFactory(new ReplaceURLSpannableFactory());
        mPrivacyTextView.setText(privacyText, TextView.BufferType.SPANNABLE);
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyTextView.setLinkTextColor(res.getColor(R.color.disclaimer_message_accent));

        mAgreeButton = (Button) v.findViewById(R.id.agree_button);
        mDenyButton = (Button) v.findViewById(R.id.deny_button);
        return v;
    }

    private void transitWelcomeLayoutWhenViewCreated(boolean isRotate) {
        // When the user is not signed in or Wi-Fi is down, the disclaimer appears at once;
        // otherwise it appears after TIMEOUT ms. On a rotation there is no animation.
        if (SigninInfo.Type.NOT_SIGNIN.equals(mType) ||
                !NetworkUtils.isWifiConnected(mActivity)) {
            transitWelcomeLayout(!isRotate);
        } else {
            // Transit the welcome layout automatically after the timeout.
            Handler timeoutHandler = new Handler();
            // The runnable is never removed, but once the views are cleared or the disclaimer is
            // visible, transitWelcomeLayout does nothing.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    transitWelcomeLayout(true);
                }
            }, TIMEOUT);
        }
    }

    private void transitWelcomeLayout(boolean isAnimate) {
        // Only acts while the disclaimer is not yet visible, so the timeout and setSigninType
        // together still run the move once per content view; mDisclaimerView is set and cleared
        // along with mWelcomeView.
        if (mActivity != null &&
                mWelcomeView != null &&
                mDisclaimerView.getVisibility() != View.VISIBLE) {
            // Landscape is the default; portrait or any tablet uses the slide-above animation.
            Animation transAnim = mWelcomeAnimations.get(LANDSCAPE);
            final int orientation = mActivity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT ||
                    DeviceProperty.isTablet(mActivity.getResources())) {
                transAnim = mWelcomeAnimations.get(PORTRAIT);
            }

            mWelcomeView.startAnimation(transAnim);
            if (!isAnimate) {
                // The start time is moved back by the animation's duration, so it already ends on
                // its next frame; for example, with 300 ms the start becomes now minus 300.
                transAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis()
                        - transAnim.computeDurationHint());
            }

            visibleDisclaimer(isAnimate);
        }
    }

    private void visibleDisclaimer(boolean isAnimate) {
        if(mActivity != null && mDisclaimerView != null){
            mDisclaimerView.setVisibility(View.VISIBLE);

            // The same skip-to-end trick as in transitWelcomeLayout applies below when isAnimate
            // is false.
            mDisclaimerView.startAnimation(mTransitAnimation);
            if (!isAnimate) {
                mTransitAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis()
                        - mTransitAnimation.computeDurationHint());
            }
        }
    }

    private void onButtonClicked(boolean isAccepted) {
        if (mActivity != null) {
            UserSetting setting = UserSetting.getInstance(mActivity);
            // Agree stores true and deny stores false; the first-time flag is written only if it
            // is not already set.
            setting.writeAsync("is_vu_link_available_prefs", isAccepted);
            if (!setting.isFirstTimeDisclaimerShown()) {
                setting.writeAsync("first_time_disclaimer_shown_prefs", true);
            }
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            if (fragmentManager != null) {
                // Pops the top back stack entry to leave the disclaimer.
                fragmentManager.popBackStack();
            }
        }
    }

    private void showActionBar() {
        ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
        if (actionBarWrapper != null) {
            actionBarWrapper.show(false);
        } else {
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    private void hideActionBar() {
        ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
        if (actionBarWrapper != null) {
            actionBarWrapper.setTitle(null);
            actionBarWrapper.hide(false);
        } else {
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
                actionBar.hide();
            }
        }
    }

    /**
     * Clicking opens the personal-data dialog instead of following the URL.
     */
    private class PopUpURLSpan extends URLSpan {

        public PopUpURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // Show PersonalDataDialog
            PersonalDataDialogFragment.show(mActivity);

        }

    }

    /**
     * Replaces the first URL span of the text with a span that shows
     * the personal data dialog.
     */
    private class ReplaceURLSpannableFactory extends Spannable.Factory {

        @Override
        public Spannable newSpannable(CharSequence source) {
            Spannable spannable;
            // Text that already has spans is reused; plain text is parsed as HTML, which creates
            // URLSpans from its links.
            if (source instanceof Spanned) {
                spannable = (Spannable) source;
            } else {
                // Convert html text to spannable
                spannable = (Spannable) Html.fromHtml(source.toString());
            }

            PopUpURLSpan[] popUpUrlSpans = spannable.getSpans(0,
                    spannable.length(), DisclaimerFragment.PopUpURLSpan.class);
            // A PopUpURLSpan already present, for example when the same text is set again, is
            // replaced first; otherwise the first plain URLSpan is used.
            if (popUpUrlSpans.length > 0) {
                spannable = replacePersonalDataSpan(popUpUrlSpans[0], spannable);
            } else {
                URLSpan[] urlSpans = spannable.getSpans(0,
                        spannable.length(), URLSpan.class);
                spannable = replacePersonalDataSpan(urlSpans[0], spannable);
            }
            return spannable;
        }

        private Spannable replacePersonalDataSpan(URLSpan urlSpan, Spannable spannable) {
            // The new span covers the same range and keeps the same URL.
            int spanStartPos = spannable.getSpanStart(urlSpan);
            int spanEndPos = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            spannable.setSpan(new PopUpURLSpan(urlSpan.getURL()), spanStartPos, spanEndPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button is told apart by its view id; other ids are ignored.
            switch(v.getId()) {
            case R.id.agree_button:
                onButtonClicked(true);
                break;
            case R.id.deny_button:
                onButtonClicked(false);
                break;
            default:
                break;
            }
        }
    };
}
