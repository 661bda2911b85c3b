/*
 * Answers My Stream queries by building a RequestSet from a feed-channel query and, when allowed,
 * a VU new-release query. It runs that set through a DynamicCategoryManager that shares one
 * WeightingStrategy with this class. The channel id is taken from the second id in the request
 * URI. A caller's selection replaces the default age-limit selection. Each query call adds
 * weighting rules to that shared strategy, and shutdown() stops the underlying manager.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.sonyericsson.video.browser.provider.cursor.WeightingStrategy;
import com.sonyericsson.video.browser.provider.query.QueryCondition;
import com.sonyericsson.video.browser.provider.query.RequestSet;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.security.PermissionDuidReadChecker;
import com.sonyericsson.video.vu.VUAvailableChecker;
import com.velnenor.video.aggregation.AggregationStore;

/**
 * Builds and runs the My Stream channel queries, mixed with VU new releases.
 */
class MyStreamManager {

    /**
     * These values are passed to addWeightingRule: the channel source gets priority 2, weight 4
     * and stop flag true; the VU source gets priority 1, weight 1 and stop flag false.
     */
    private static final boolean STOP_IF_VU_SHORTAGE = false;
    private static final boolean STOP_IF_CHANNEL_SHORTAGE = true;

    private static final int WEIGHT_VU = 1;
    private static final int WEIGHT_CHANNEL = 4;

    private static final int PRIORITY_VU = 1;
    private static final int PRIORITY_CHANNEL = 2;

    /**
     * The limit passed to VUNewReleaseCursor.createCondition for each My Stream query.
     */
    private static final int LIMIT_OF_VU_RECOMMENDS = 20;
    /**
     * Projection of the channel-item query built in createChannelCondition.
     */
    private static final String[] CHANNEL_ITEMS_DEFAULT_PROJECTION = new String[] {
        "_id",
        "images",
        "videos",
        "actions",
        "title",
        "last_updated",
        "copyright_holder",
        "category",
        "genres",
    };

    private final VUAvailableChecker mVUAvailableChecker;
    private final AccountInfoObserver mAccountInfoObserver;
    private final Context mContext;
    private final CustomizedCategoryCursorFactory mCustomizedCategoryCursorFactory;
    private final DynamicCategoryManager mQueryManager;
    private final WeightingStrategy mMyChannelStrategy;

    MyStreamManager(Context context,
            CustomizedCategoryCursorFactory customizedCategoryCursorFactory,
            AccountInfoObserver accInfoObserver) {
        // All three collaborators are required; a null argument throws IllegalArgumentException at
        // once.
        if (context == null || customizedCategoryCursorFactory == null
                || accInfoObserver == null) {
            throw new IllegalArgumentException("paramaters cannot be null!");
        }
        mContext = context;
        // The same strategy object is handed to the DynamicCategoryManager below and receives
        // rules in createMyStreamRequestSet, so rules added there apply to this manager's queries.
        mMyChannelStrategy = new WeightingStrategy();
        mCustomizedCategoryCursorFactory = customizedCategoryCursorFactory;
        mAccountInfoObserver = accInfoObserver;
        mQueryManager = new DynamicCategoryManager(
                context, null, mMyChannelStrategy);
        mVUAvailableChecker = new VUAvailableChecker(mContext);
    }

    void shutdown() {
        mQueryManager.shutdown();
    }

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        // The projection and selectionArgs are not forwarded; each condition in the request set
        // carries its own projection.
        return mQueryManager.query(uri, createMyStreamRequestSet(uri, selection, sortOrder),
                cancellationSignal);
    }

    private RequestSet createMyStreamRequestSet(Uri uri, String selection, String sortOrder) {
        QueryCondition vuCondition = createVUCondition();
        // For example, a URI whose second id is 7 queries the feed channel items of channel "7".
        final long channelId = UriIdParser.getSecondId(uri);
        QueryCondition channelCondition = createChannelCondition(channelId,
                selection != null? selection: mCustomizedCategoryCursorFactory.createLimitedAgeSelection(),
                sortOrder);
        // Rules are added to the shared strategy on every query; the VU rule is added only when a
        // VU condition exists.
        mMyChannelStrategy.addWeightingRule(channelCondition.getUri(), PRIORITY_CHANNEL,
                WEIGHT_CHANNEL, STOP_IF_CHANNEL_SHORTAGE);
        if (vuCondition != null) {
            mMyChannelStrategy.addWeightingRule(vuCondition.getUri(), PRIORITY_VU, WEIGHT_VU,
                    STOP_IF_VU_SHORTAGE);
        }
        // The channel condition goes in the first array and the VU condition in the second; the
        // second array holds null when VU is unavailable.
        return new RequestSet(new QueryCondition[] {
            channelCondition,
        }, new QueryCondition[] {
            vuCondition,
        });
    }

    private QueryCondition createVUCondition() {
        boolean vuVisible = false;
        UserSetting setting = UserSetting.getInstance(mContext);

        // VU items need VU availability for the user setting, the DUID read permission and an
        // available VU link. If any of these is missing, null is returned and no VU rule is added.
        if (mVUAvailableChecker.checkAvailability(setting)
                && PermissionDuidReadChecker.isPermissionGranted(mContext)) {
            vuVisible = true;
        }
        final boolean vuLinkAvailable = setting.isVULinkAvailable();
        return vuVisible && vuLinkAvailable
                ? VUNewReleaseCursor.createCondition(mContext, LIMIT_OF_VU_RECOMMENDS)
                : null;
    }

    private QueryCondition createChannelCondition(final long channelId,
            String selection, String sortOrder) {
        QueryCondition.Builder b = new QueryCondition.Builder(
                AggregationStore.getFeedChannelItemsUri(String.valueOf(channelId)));
        b.setProjection(CHANNEL_ITEMS_DEFAULT_PROJECTION);
        b.setSelection(selection);
        b.setSortOrder(sortOrder);
        // Each channel result cursor is wrapped as a CustomizedCategoryItemCursor for this channel
        // id.
        b.setWrapper(new QueryCondition.QueryWrapper() {
            @Override
            public Cursor wrapResult(QueryCondition qc, Cursor cursor) {
                return CustomizedCategoryItemCursor.create(mContext, cursor, String.valueOf(channelId));
            }
            @Override
            public boolean isSameWrapper(QueryCondition.QueryWrapper wrapper) {
                // Wrappers compare equal by class alone, so wrappers made for different channel
                // ids count as the same wrapper.
                return wrapper != null && getClass() == wrapper.getClass();
            }
        });
        return b.build();
    }

}
