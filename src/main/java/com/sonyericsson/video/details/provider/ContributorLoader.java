/*
 * Turns a provider query of contributors into a list cursor with the detail ListItem columns. The
 * caller supplies the source URI and a QueryProjection naming the id, name and thumbnail columns.
 * openCursor queries only those three and wraps the result in a DetailsCursorWrapper. The
 * wrapper's get*Impl methods compute each ListItem column from the wrapped cursor's current row:
 * title, thumbnail bytes, scale type, and a click intent that opens that contributor's detail
 * page.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.details.provider.DetailsColumns.ViewTypes;
import com.sonyericsson.video.player.PlayerIntentFactory;

import java.util.ArrayList;
import java.util.List;

class ContributorLoader {

    /**
     * Query parameter added to each contributor detail URI built below, carrying mEnableRelated as
     * "true" or "false".
     */
    static final String KEY_ENABLE_RELATED = "key_enable_related";

    /**
     * Columns exposed by the wrapping cursor, not the columns queried from the provider.
     */
    private static final String[] PROJECTION = new String[] {
            ViewTypes.ListItem.TITLE,
            ViewTypes.ListItem.THUMBNAIL,
            ViewTypes.ListItem.THUMBNAIL_SCALE,
            ViewTypes.ListItem.ACTION_INTENT,
            ViewTypes.ListItem.SUB_TEXT,
            ViewTypes.ListItem.ICON,
            ViewTypes.ListItem.BACKGROUND_COLOR
    };

    private final Context mContext;
    private final Uri mUri;
    private final QueryProjection mProjection;
    private final boolean mEnableRelated;

    ContributorLoader(Context context, Uri uri, QueryProjection projection, boolean enableRelated) {
        mContext = context;
        mUri = uri;
        mProjection = projection;
        mEnableRelated = enableRelated;
    }

    Cursor openCursor() {
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    mProjection.getId(),
                    mProjection.getName(),
                    mProjection.getThumbnailUri()
            };
            // A failed query is logged and openCursor returns null instead of a wrapper.
            cursor = mContext.getContentResolver().query(mUri, projection, null, null, null);
        } catch (Exception ex) {
            Logger.e("Fail to load related contents" + ex.getMessage());
        }
        if (cursor != null) {
            cursor = new DetailsCursorWrapper(PROJECTION, cursor) {

                @Override
                long getLongImpl(String column) {
                    // No long or float columns are mapped, so both getters return 0.
                    return 0;
                }

                @Override
                float getFloatImpl(String column) {
                    return 0;
                }

                @Override
                byte[] getBlobImpl(String column) {
                    byte[] value = null;
                    // Never null for THUMBNAIL: with no URL the default tile icon resource is
                    // serialized instead.
                    if (ViewTypes.ListItem.THUMBNAIL.equals(column)) {
                        String uri = CursorHelper.getString(getWrappedCursor(),
                                mProjection.getThumbnailUri());
                        ImageResource resource = null;
                        if (!TextUtils.isEmpty(uri)) {
                            resource = new ImageResource.Builder()
                                .setImageUri(
                                        uri,
                                        R.drawable.mv_detailview_cast_default_thumbnail_tile_icn)
                                .build();
                        } else {
                            resource = new ImageResource.Builder().setImageResId(
                                    R.drawable.mv_detailview_cast_default_thumbnail_tile_icn).build();
                        }
                        value = resource.getByteArray();
                    } else if (ViewTypes.ListItem.ACTION_INTENT.equals(column)) {
                        Intent intent = createContributorIntent();
                        value = convertToIntentBlob(intent);
                    } else if (ViewTypes.ListItem.ICON.equals(column)) {
                        // Don't have icon.
                    }
                    return value;
                }

                private Intent createContributorIntent() {
                    String contributorId = CursorHelper.getString(getWrappedCursor(),
                            mProjection.getId());
                    Intent intent = null;
                    // A row without an id gets an intent that shows the could-not-connect toast
                    // instead of opening a detail page.
                    if (TextUtils.isEmpty(contributorId)) {
                        intent = PlayerIntentFactory.createToastIntent(
                                R.string.mv_detailview_could_not_connect_server_txt,
                                Toast.LENGTH_SHORT);
                    } else {
                        List<DetailsUri.QueryParameter> paramList =
                                new ArrayList<DetailsUri.QueryParameter>();
                        paramList.add(new DetailsUri.QueryParameter(KEY_ENABLE_RELATED, Boolean
                                .toString(mEnableRelated)));

                        // For id "42" and mEnableRelated true, this is the "contributors" item URI
                        // for 42 with key_enable_related=true.
                        Uri uri = DetailsUri.getItemUriWithParameters(
                                "contributors",
                                contributorId, paramList);
                        intent = PlayerIntentFactory.createContributorIntent(uri);
                    }
                    return intent;
                }

                private byte[] convertToIntentBlob(Intent intent) {
                    IntentHolder holder = new IntentHolder(intent);
                    return holder.getByteArray();
                }

                @Override
                String getStringImpl(String column) {
                    String value = null;
                    if (ViewTypes.ListItem.TITLE.equals(column)) {
                        value = CursorHelper.getString(getWrappedCursor(),
                                mProjection.getName());
                    } else if (ViewTypes.ListItem.SUB_TEXT.equals(column)) {
                        // Don't show subtext.
                    } else if (ViewTypes.ListItem.THUMBNAIL_SCALE.equals(column)) {
                        // FIT_CENTER for a real thumbnail URL; CENTER_CROP when the default tile
                        // icon is used.
                        value = isThumbnailAvailable(getWrappedCursor()) ? ImageView.ScaleType.FIT_CENTER
                                .name() : ImageView.ScaleType.CENTER_CROP.name();
                    }
                    return value;
                }

                @Override
                int getIntImpl(String column) {
                    if (ViewTypes.ListItem.BACKGROUND_COLOR.equals(column)) {
                    }
                    // Every int column, BACKGROUND_COLOR included, reads as 0.
                    return 0;
                }
            };
        }
        return cursor;
    }

    private boolean isThumbnailAvailable(Cursor cursor) {
        String uri = CursorHelper.getString(cursor, mProjection.getThumbnailUri());
        return !TextUtils.isEmpty(uri);
    }

    /**
     * Names of the source provider's id, name and thumbnail URI columns, so the loader reads
     * whatever column names the caller's provider uses.
     */
    static class QueryProjection {
        private final String mId;
        private final String mName;
        private final String mThumbnailUri;

        QueryProjection(String id, String name, String thumbnailUri) {
            mId = id;
            mName = name;
            mThumbnailUri = thumbnailUri;
        }

        String getId() {
            return mId;
        }

        String getName() {
            return mName;
        }

        String getThumbnailUri() {
            return mThumbnailUri;
        }
    }
}
