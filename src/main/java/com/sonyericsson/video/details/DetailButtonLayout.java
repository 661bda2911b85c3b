package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.details.provider.DetailButtonInfo;
import com.sonyericsson.video.player.PlayerTransitionManager;

/**
 * Layout class for activity button 
 * in the details screen.
 *
 */
public class DetailButtonLayout extends RelativeLayout {

	/**
	 * Set by init(). The click listener is attached only in init(), so these are non-null whenever
	 * it fires.
	 */
	private DetailButtonInfo mButtonInfo;

	private Activity mActivity;

	private PlayerTransitionManager mTransitionManager;

	private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A button without an action intent does nothing when clicked.
			Intent detailActionIntent = mButtonInfo.getActionIntent();
			if (detailActionIntent != null) {
				mTransitionManager.start(mActivity, detailActionIntent);
			}
		}
	};

	/**
	 * Constructor
	 * @param context application context
	 */
	public DetailButtonLayout(Context context) {
		// The constructors only call super. init() must run after inflation before the button
		// responds.
		super(context);
	}

	/**
	 * Constructor
	 * @param context application context
	 * @param attrs layout attributes
	 */
	public DetailButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * @param context application context
	 * @param attrs layout attributes
	 * @param defStyle style
	 */
	public DetailButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Initialize the layout for a button
	 * @param activity activity
	 * @param buttonInfo info for the button
	 * @param transitionManager transition manager used to start button activities
	 */
	public void init(Activity activity,
			DetailButtonInfo buttonInfo,
			PlayerTransitionManager transitionManager) {
		// All three are required because the click handler and the setup below dereference them.
		if (activity == null || buttonInfo == null || transitionManager == null) {
			throw new IllegalArgumentException(
					"parameters are not allowed to be null");
		}
		mActivity = activity;
		mTransitionManager = transitionManager;
		mButtonInfo = buttonInfo;

		// The area, sub text and text views must exist in the inflated layout. Only the icon view
		// is checked for null.
		View buttonView = findViewById(R.id.detail_button_area);
		buttonView.setEnabled(true);
		buttonView.setOnClickListener(mButtonClickListener);

		TextView footerTextView = (TextView) findViewById(R.id.detail_button_sub_text);
		footerTextView.setText(buttonInfo.getFooterText());

		ImageView iconView = (ImageView) findViewById(R.id.detail_button_icon);
		ImageResource icon = buttonInfo.getIcon();
		// The icon is set only for a positive resource id. Otherwise the icon view keeps its
		// layout visibility.
		if (null != icon && (icon.getResourceId() > 0) && (null != iconView)) {
			iconView.setImageResource(icon.getResourceId());
			iconView.setVisibility(VISIBLE);
		}

		TextView textView = (TextView) findViewById(R.id.detail_button_text);
		textView.setText(buttonInfo.getButtonText());
	}

}
