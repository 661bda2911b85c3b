/*
 * Builds the cursors for customized categories. Category lists and menus come from a
 * DynamicCategoryManager query limited to category IDs of at least 10010. Banner and item lists
 * query the ContentResolver directly with an age-limit selection. Each raw cursor is wrapped or
 * converted by a dedicated cursor class; only the welcome-banner path closes its base cursor
 * itself.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.sonyericsson.video.browser.provider.query.QueryCondition;
import com.sonyericsson.video.browser.provider.query.RequestSet;
import com.velnenor.video.aggregation.AggregationStore;

/**
 * A factory class for creating customized category specific cursors.
 */
class CustomizedCategoryCursorFactory {

    /**
     * Concatenated, the selection reads "_id>=10010", so only categories with IDs of 10010 and
     * above match.
     */
    private static final String MIN_CUSTOMIZATION_CATEGORY_ID = "10010";

    private static final String CUSTOMIZED_CATEGORY_SELECTION = "_id" +
                ">=" + MIN_CUSTOMIZATION_CATEGORY_ID;

    /**
     * Keeps only rows whose age_limit is 18 or lower; both the banner query and the items query
     * use it.
     */
    private static final String CUSTOMIZATION_LIMITED_AGE_SELECTION = "age_limit<=18";

    /**
     * Columns requested for the items query before CustomizedCategoryItemCursor wraps the result.
     */
    private static final String[] ITEMS_DEFAULT_PROJECTION = {
            "_id",
            "images",
            "videos",
            "actions",
            "title",
            "last_updated",
            "copyright_holder",
            "genres"};

    /**
     * Built once and shared by the menu and category queries through CUSTOMIZED_CATEGORY_REQUEST.
     */
    private static final QueryCondition CUSTOMIZED_CATEGORY_QUERY_CONDITION = new QueryCondition
            .Builder(AggregationStore.getFeedCategoriesUri())
            .setSelection(CUSTOMIZED_CATEGORY_SELECTION).build();

    private static final RequestSet CUSTOMIZED_CATEGORY_REQUEST = new RequestSet(null,
            new QueryCondition[] {CUSTOMIZED_CATEGORY_QUERY_CONDITION});

    private final Context mContext;

    /**
     * Instantiates a new instance.
     *
     * @param context A Context.
     * @param accountObserver An object providing account information.
     */
    /*package*/ CustomizedCategoryCursorFactory(Context context, AccountInfoObserver accountObserver) {
        if (context == null || accountObserver == null)
            throw new IllegalArgumentException("Arguments are should not be null");
        mContext = context;
    }

    /*package*/ Cursor createCustomizationWelcomeBannerCursor(Uri uri, CancellationSignal cancellationSignal, DynamicCategoryManager ctmManager) {
        Cursor ret = null;
        // A banner is built only while the user setting still reports it as shown. Only the first
        // customized category row is used. The base cursor is closed in finally because
        // CustomizationWelcomeBannerCursor copies the values it needs into its own row.
        if (CustomizationWelcomeBannerCursor.isShowBanner(mContext)){
            Cursor baseCursor = createCustomizedCategoryCursor(uri, cancellationSignal, false, ctmManager);
            try {
                if (baseCursor != null && baseCursor.moveToFirst()) {
                    ret = CustomizationWelcomeBannerCursor.create(mContext, baseCursor);
                }
            } finally {
                if (baseCursor != null) {
                    baseCursor.close();
                }
            }
        }
        return ret;
    }

    /* package */ Cursor createCustomizationCategoryBannerCursor(Uri uri, String sortOrder,
            CancellationSignal cancellationSignal, long id) {
        Cursor ret = null;
        ContentResolver resolver = mContext.getContentResolver();
        String selection = createLimitedAgeSelection();
        // A null projection requests every column, and the age-limit selection filters the rows.
        Cursor baseCursor = resolver.query(uri, null, selection,
                null, sortOrder, cancellationSignal);
        if (baseCursor != null) {
            ret = CustomizationStoreBannerCursor.create(mContext, baseCursor, String.valueOf(id));
        }
        return ret;
    }

    /* package */ Cursor createCustomizationCategoryItemsCursor(Uri uri,
            CancellationSignal cancellationSignal, long id) {
        ContentResolver resolver = mContext.getContentResolver();
        String selection = createLimitedAgeSelection();
        Cursor baseCursor = resolver.query(uri, ITEMS_DEFAULT_PROJECTION,
                selection, null, null, cancellationSignal);
        Cursor ret = null;
        if (baseCursor != null) {
            ret = CustomizedCategoryItemCursor.create(mContext, baseCursor, String.valueOf(id));
        }
        return ret;
    }

    /**
     * Create the customized category menu cursor.
     * @param uri Content url of customized category.
     * @param cancellationSignal request cancellation behavior.
     * @param ctmManager A instance of {@link DynamicCategoryManager}
     * @return A customized category menu cursor.
     */
    /*package*/ Cursor createCustomizedCategoryMenuCursor(Uri uri,
            CancellationSignal cancellationSignal, DynamicCategoryManager ctmManager) {
        Cursor ret = null;
        // Without a manager there is nothing to query, so null is returned; the same applies in
        // createCustomizedCategoryCursor.
        if (ctmManager == null) {
            return ret;
        }
        Cursor baseCursor = ctmManager.query(uri, CUSTOMIZED_CATEGORY_REQUEST,
                cancellationSignal);
        if (baseCursor != null) {
            // A null result means no customized category had a usable intent.
            ret = CustomizedCategoryCursor.createMenuCursor(mContext, baseCursor);
        }
        return ret;
    }

    /*package*/ Cursor createCustomizedCategoryCursor(Uri uri,
            CancellationSignal cancellationSignal, boolean useBigLogo, DynamicCategoryManager ctmManager) {
        Cursor ret = null;

        if (ctmManager == null) {
            return ret;
        }

        Cursor baseCursor = ctmManager.query(uri, CUSTOMIZED_CATEGORY_REQUEST,
                cancellationSignal);
        if (baseCursor != null) {
            // useBigLogo decides whether rows prefer "logos" over "small_logos" for the title and
            // icon.
            ret = CustomizedCategoryCursor.create(mContext, baseCursor, useBigLogo);
        }
        return ret;
    }

    /* package */ String createLimitedAgeSelection(){
        return CUSTOMIZATION_LIMITED_AGE_SELECTION;
    }
}
