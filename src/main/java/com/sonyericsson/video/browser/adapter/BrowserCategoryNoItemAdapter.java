/*
 * Builds the view a category card shows when it has no items. getView returns an inflated "no
 * items" layout once the category reports it is loaded. While the category is not loaded, it
 * returns a loading layout if the category has a preview, banner or background-image header, and
 * null otherwise. For the loaded case, setNoItemTextsToView fills the title, description and
 * optional action button from the category, tinting the text by the theme flag given at
 * construction. The button passes its intent to the shared BrowserTransitionManager together with
 * the same activity.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.common.ResourceUtils;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CardCategory;
import com.velnenor.cardview.compat.CardCategoryNoItemAdapter;

/**
 * Adapter of No Items view of Category Cards for Video Browser Home tab.<br>
 */
public class BrowserCategoryNoItemAdapter implements CardCategoryNoItemAdapter {

    /**
     * Created once from the activity, so every getView call reuses the same inflater.
     */
    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private final BrowserTransitionManager mTransitionManager;
    private final boolean mIsWhiteTheme;

    /**
     * Constructor
     *
     * @param activity {@link Activity}
     * @param transitionManager {@link BrowserTransitionManager}
     * @param isWhiteTheme true if white theme, false if black theme
     */
    public BrowserCategoryNoItemAdapter(Activity activity,
            BrowserTransitionManager transitionManager,
            boolean isWhiteTheme) {
        // The activity is needed at once for the inflater, while the transition manager is only
        // used later on click, so both are checked here to fail at construction rather than at
        // click time.
        if (activity == null || transitionManager == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        mTransitionManager = transitionManager;
        mIsWhiteTheme = isWhiteTheme;
    }

    @Override
    public View getView(CardCategory category, CardView parent) {
        View view = null;
        // Assumes every category passed in is a BrowserCardCategory; any other CardCategory throws
        // ClassCastException.
        BrowserCardCategory browserCardCategory = (BrowserCardCategory)category;
        boolean isLoaded = browserCardCategory.isLoaded();
        boolean isHeaderExist = false;
        if (browserCardCategory.isShowPreviewInHeader()
                || browserCardCategory.isShowBannerInHeader()
                || browserCardCategory.isShowBgImageInHeader()) {
            isHeaderExist = true;
        }
        // Loaded state wins over the header check: a loaded category always gets the no-items
        // layout, with or without a header, while an unloaded one without a header gets null.
        if (isLoaded) {
            // Inflated without a parent, so the caller is left to attach the view to the card.
            view = mInflater.inflate(R.layout.listitem_no_items, null);
            setNoItemTextsToView(view, browserCardCategory);
        } else {
            if (isHeaderExist) {
                view = mInflater.inflate(R.layout.loading_videos, null);
            }
        }
        return view;
    }

    /**
     * Sets No Items strings to view
     *
     * @param root NoItem View
     * @param category {@link CardCategory}
     */
    private void setNoItemTextsToView(View root, BrowserCardCategory category) {
        // One colour is chosen up front and applied to every text set below: the light-material
        // primary text colour for the white theme, the dark-material one otherwise.
        int textColor = ResourceUtils.getColor(mActivity, mIsWhiteTheme ?
            R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark);
        int resourceId = category.getNoItemTextResId();
        // A negative id means the category supplies no title text, so the layout's own text is
        // left unchanged.
        if (resourceId > -1) {
            TextView text = (TextView)root.findViewById(R.id.listitem_no_items_text);
            if (text != null) {
                text.setTextColor(textColor);
                text.setText(resourceId);
            }
        }

        // A non-empty error message takes priority over the configured description; the
        // description resource is used only when the message is null or empty.
        String errorMessage = category.getErrorMessage();
        TextView description = (TextView)root.findViewById(R.id.listitem_no_items_description);
        if (!TextUtils.isEmpty(errorMessage)) {
            if (description != null) {
                description.setTextColor(textColor);
                description.setText(errorMessage);
            }
        } else {
            resourceId = category.getNoItemDescResId();
            if (resourceId > -1) {
                if (description != null) {
                    description.setTextColor(textColor);
                    description.setText(resourceId);
                }
            }
        }

        // The button is made visible only when both a label and an intent exist; otherwise it
        // keeps whatever visibility the layout gives it.
        resourceId = category.getNoItemButtonLabelResId();
        // Final so the click listener below can capture it.
        final Intent intent = category.getNoItemButtonIntent();
        if (resourceId > -1 && intent != null) {
            Button button = (Button)root.findViewById(R.id.listitem_no_items_button);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setText(resourceId);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTransitionManager.start(mActivity, intent);
                    }
                });
            }
        }
    }
}
