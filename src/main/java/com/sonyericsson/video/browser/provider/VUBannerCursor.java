/*
 * Presents rows of VU store metadata as banner rows and merges them into one cursor for the
 * browser. VUBannerCursor maps each wrapped row when it is read: a normal view type, the wrapped
 * _id, a thumbnail from the row's thumbnail URI and an intent chosen by the row's class, with
 * every string column null. create wraps it in BannerCursorWrapper, and has a code path that puts
 * a one-row welcome banner first. deleteBanner records that the welcome banner was dismissed. The
 * wrapper forwards content observers to a DispatchChangeController and closes the controller
 * together with the merged cursors.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.DispatchChangeController;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;

/**
 * Each getter below answers one ColumnName for the wrapped cursor's current row; any column it
 * does not handle gives -1 or null.
 */
public class VUBannerCursor extends BrowserBannersCursorWrapper {

    private final Context mContext;
    /**
     * Integer.MAX_VALUE is the welcome row id, and deleteBanner and the close intent URI use the
     * same value.
     */
    private static final int WELCOME_BANNER_ID = Integer.MAX_VALUE;

    VUBannerCursor(final Cursor cursor, final Context context) {
        super(cursor, null);
        mContext = context;
    }

    @Override
    int getIntImpl(final ColumnName columnName) {
        // Only VIEW_TYPE is answered, always as NORMAL; other int columns give -1.
        int ret = -1;
        if (ColumnName.VIEW_TYPE.equals(columnName)) {
            ret = BrowserColumns.Banner.ViewType.NORMAL;
        }
        return ret;
    }

    @Override
    long getLongImpl(final ColumnName columnName) {
        // For ID the wrapped row's _id is returned; other long columns give -1.
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            Cursor c = getWrappedCursor();
            ret = c.getLong(c.getColumnIndex("_id"));
        }
        return ret;
    }

    @Override
    String getStringImpl(final ColumnName columnName) {
        // No string column has a value for these banners.
        return null;
    }

    @Override
    byte[] getBlobImpl(final ColumnName columnName) {
        byte[] ret = null;
        switch (columnName) {
        // Serialises an image reference built from the row's thumbnail URI.
        case THUMBNAIL:
            ret = BrowserValueCreator.createByteArrayFrom(
                    new ImageResource.Builder()
                    .setImageUri(VUMetadataCursorUtils.getThumbUri(getWrappedCursor()))
                    .build());
            break;
        case INTENT:
            String action;
            // Anything that is not a container opens the detail screen; containers use the action
            // stored in their own metadata.
            if (isVideoContent(getWrappedCursor())) {
                action = "com.sonyericsson.video.action.START_VU_DETAIL";
            } else {
                action = VUMetadataCursorUtils.getAction(getWrappedCursor());
            }

            // The extras carry the row's class id under a key that depends on its class.
            Bundle extra = getIntentExtras(getWrappedCursor());
            IntentHolder holder = new IntentHolder.Builder(action, null).setExtras(extra).build();
            ret = holder.getByteArray();
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Requires a non-null cursor. For class item_video the class id goes under the PRODUCT_ID
     * extra, and for container it goes under CATEGORY_ID; any other class logs an error and yields
     * an empty bundle. For example, a container row with class id 42 gives a bundle holding
     * CATEGORY_ID=42.
     */
    private Bundle getIntentExtras(final Cursor wrappedCursor) {
      if (wrappedCursor == null)
          throw new IllegalArgumentException("Parameter not allowed to be null.");

      String productId = VUMetadataCursorUtils.getClassId(wrappedCursor);
      String type = VUMetadataCursorUtils.getClass(wrappedCursor);
      Bundle bundle = new Bundle();

      if ("item_video".equals(type))
          bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID", productId);
      else if ("container".equals(type))
          bundle.putString(KEY_VU_STORE_CLIENT_CATEGORY_ID, productId);
      else
          Logger.e("Unknown type");

      return bundle;
  }

  /**
   * Anything other than a container counts as video, including an unknown or null class, so such
   * rows get START_VU_DETAIL.
   */
  private boolean isVideoContent(final Cursor wrappedCursor) {
        boolean ret = true;
        String type = VUMetadataCursorUtils.getClass(wrappedCursor);
        if ("container".equals(type)) {
            ret = false;
        }
        return ret;
    }

    private static final String KEY_VU_STORE_CLIENT_CATEGORY_ID = "CATEGORY_ID";

    /**
     * Returns the merged wrapper, not the VUBannerCursor itself. accountInfoObserver is only
     * consulted when isWelcomeBanner is true, because && stops at a false first operand.
     */
    static Cursor create(final Context context, final Cursor cursor, long categoryId,
            AccountInfoObserver accountInfoObserver) {
        final UserSetting userSetting = UserSetting.getInstance(context);
        // The welcome banner is disabled.
        boolean isWelcomeBanner = false;
        Cursor bannerCursor = new VUBannerCursor(cursor, context);
        Cursor[] cursors;
        if (isWelcomeBanner
                && accountInfoObserver.getSigninType() != SigninInfo.Type.USER.toCode()) {
            // When the welcome row is added it comes first, ahead of the store banners.
            cursors = new Cursor[] {createWelcomeBannerCursor(context, categoryId), bannerCursor,};
        } else {
            cursors = new Cursor[] {bannerCursor,};
        }
        return new BannerCursorWrapper(context, cursors, userSetting, accountInfoObserver);
    }

    /**
     * Builds a one-row cursor with a fixed column set; columns not matched below, such as
     * thumbnail and intent, stay null.
     */
    private static Cursor createWelcomeBannerCursor(final Context context, long categoryId) {
        final String[] columnNames = new String[] {
                "_id",
                "title",
                "view_type",
                "icon",
                "thumbnail",
                "intent",
                "description",
                "button_title",
                "background_image",
                "button_intent",
                "close_intent"
        };
        MatrixCursor cursor = new MatrixCursor(columnNames);
        final Object[] values = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            String name = columnNames[i];
            if ("_id".equals(name)) {
                values[i] = Integer.valueOf(WELCOME_BANNER_ID);
            } else if ("title".equals(name)) {
                // The title and the description both use the service name, and the description
                // formats it into its string.
                values[i] = VUBrandInformationAccessor.getServiceName(context, true);
            } else if ("view_type".equals(name)) {
                values[i] = Integer.valueOf(BrowserColumns.Banner.ViewType.WELCOME);
            } else if ("icon".equals(name)) {
                values[i] = VUBrandInformationAccessor.getIconByteArray(context,
                        R.drawable.mv_detailview_vu_store_icn);
            } else if ("background_image".equals(name)) {
                values[i] = BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                        .setImageResId(R.drawable.mv_db_welcome_image_icn)
                        .build());
            } else if ("description".equals(name)) {
                String txt = context.getString(R.string.mv_welcome_banner_vu_sub_sen_v_app_txt,
                        VUBrandInformationAccessor.getServiceName(context, true));
                values[i] = txt;
            } else if ("button_title".equals(name)) {
                String txt = context.getString(R.string.mv_welcome_banner_vu_launch_txt);
                values[i] = txt;
            } else if ("button_intent".equals(name)) {
              // The launch button opens the VU store client with no data or extras.
              values[i] = BrowserBundleHelper.createIntentBlob(
                      "com.sonyericsson.video.action.START_VU_STORE_CLIENT", null, null, null);
            } else if ("close_intent".equals(name)) {
                // The delete action targets the banner item URI made from categoryId and
                // WELCOME_BANNER_ID, which is the id deleteBanner handles.
                IntentHolder holder = new IntentHolder.Builder(
                        "com.sonyericsson.video.action.DELETE_BANNER",
                        BrowserUris.Default.getBannerItemUri(categoryId, WELCOME_BANNER_ID)
                        .toString()).build();
                values[i] = holder.getByteArray();
            } else {
                values[i] = null;
            }
        }
        cursor.addRow(values);
        // Moves to the single row before the cursor is merged.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Delete banner from top items
     * @param context
     * @param id of the deleted banner
     */
    static void deleteBanner(Context context, long id) {
        // Only the welcome banner id is handled, and it stores true under
        // is_vu_welcome_banner_not_show_again_prefs; other ids change nothing.
        if (id == WELCOME_BANNER_ID) {
            UserSetting.getInstance(context).writeAsync(
                    "is_vu_welcome_banner_not_show_again_prefs", true);
        }
    }

    /**
     * A MergeCursor over the banner cursors that also passes content observers to a
     * DispatchChangeController, so dispatchChange calls reach them.
     */
    private static class BannerCursorWrapper extends MergeCursor {

        private final DispatchChangeController mDispatchChangeController =
                new DispatchChangeController();

        private final UserSetting mUserSetting = null;
        private final AccountInfoObserver mAccountObserver = null;

        private BannerCursorWrapper(
                final Context context, final Cursor[] cursors, final UserSetting userSetting,
                final AccountInfoObserver accountInfoObserver) {
            super(cursors);
        }

        @Override
        public void close() {
            // Closes the merged cursors, then the controller; the account and listener removals
            // run only when their fields are non-null.
            super.close();
            mDispatchChangeController.close();
            if (mAccountObserver != null) {
                mAccountObserver.removeObservers(this);
            }
            if (mUserSetting != null) {
                mUserSetting.removeListener(mUserSettingListener);
            }
        }

        @Override
        public void registerContentObserver(final ContentObserver observer) {
            // Each non-null observer is registered with the base cursor and the controller, and
            // also with the account observer when one is set.
            super.registerContentObserver(observer);
            if (observer != null) {
                if (mAccountObserver != null) {
                    mAccountObserver.addObserver(this, observer);
                }
                mDispatchChangeController.registerContentObserver(observer);
            }
        }

        @Override
        public void unregisterContentObserver(final ContentObserver observer) {
            // Undoes each registration made above in the same way.
            super.unregisterContentObserver(observer);
            if (observer != null) {
                if (mAccountObserver != null) {
                    mAccountObserver.removeObserver(this, observer);
                }
                mDispatchChangeController.unregisterContentObserver(observer);
            }
        }

        /**
         * Dispatches a change to the controller's observers when the welcome-banner preference
         * changes, and only while mUserSetting is set.
         */
        private final UserSetting.UserSettingListener mUserSettingListener =
                new UserSetting.UserSettingListener() {
            @Override
            public void onSharedPreferenceChanged(final String key) {
                if (mUserSetting != null
                        && "is_vu_welcome_banner_not_show_again_prefs".equals(key)) {
                    mDispatchChangeController.dispatchChange(null);
                }
            }
        };
    }
}
