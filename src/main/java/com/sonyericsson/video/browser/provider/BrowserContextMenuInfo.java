package com.sonyericsson.video.browser.provider;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu information of Browser.
 */
public class BrowserContextMenuInfo implements Parcelable {
    /**
     * The enabled state is parceled as an int. readFromParcel treats only 1 as enabled, so any
     * other value reads back as disabled.
     */
    private static final int IS_ENABLE = 1;
    private static final int IS_DISABLE = 0;

    /**
     * Written in place of a null action, type or data. readFromParcel maps empty strings back to
     * null, so an empty string given for one of these also comes back as null.
     */
    private static final String BLANK = "";

    /**
     * Insertion order is the menu order, and addMenuBeforeTargetMenus depends on it.
     */
    private final List<ContextMenuItemInfo> mContextMenuItems = new ArrayList<ContextMenuItemInfo>();

    /**
     * Defined MenuId.
     */
    public enum MenuId {
        /**
         * Look up video.
         */
        LOOKUP,
        /**
         * Clear playback metadata.
         */
        CLEAR_METADATA,
        /**
         * Clear from History.
         */
        CLEAR_FROM_HISTORY,
        /**
         * Delete locally stored content.
         */
        DELETE_CONTENT,
        /**
         * Playback all items.
         */
        PLAYBACK_ALL,
        /**
         * Playback.
         */
        PLAY,
        /**
         * Playback from the beginning.
         */
        PLAY_FROM_BEGINNING,
        /**
         * Show item information.
         */
        INFORMATION,
        /**
         * Start download.
         */
        START_DOWNLOAD,
        /**
         * Cancel download.
         */
        CANCEL_DOWNLOAD,
        /**
         * Copy rights.
         */
        COPYRIGHT,
    };

    /**
     * Constructor.
     */
    public BrowserContextMenuInfo() {
    }

    /**
     * constructor use when creating an object from parcel.
     *
     * @param parcel to use
     *
     * @see #readFromParcel(Parcel)
     */
    private BrowserContextMenuInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Creates an instance from a {@link Cursor}. {@link Cursor} of Browser.
     *
     * @param cursor to use
     * @return a new instance.
     * @throws IllegalArgumentException
     *             <ol>
     *             <li><code>cursor</code> is <code>null</code>.</li>
     *             </ol>
     * @see #createInstanceFromBlob(byte[])
     */
    public static BrowserContextMenuInfo createInstance(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        // Reads the blob that writeToParcel produced, held in the item table's context_menu_info
        // column.
        return createInstanceFromBlob(CursorHelper.getBlob(cursor, BrowserColumns.Item.CONTEXT_MENU_INFO));
    }

    /**
     * Creates an instance from blob data.
     *
     * @param blob to use
     * @return a new instance.
     */
    static BrowserContextMenuInfo createInstanceFromBlob(byte[] blob) {
        // A null blob gives a null result, not an empty instance.
        BrowserContextMenuInfo item = null;
        if (blob != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(blob, 0, blob.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0);
            item = BrowserContextMenuInfo.CREATOR.createFromParcel(parcel);
            // The instance is fully read before the parcel is recycled, and it keeps no reference
            // to the parcel.
            parcel.recycle();
        }
        return item;
    }

    /**
     * Add context menu information to this object.
     *
     * @param menuId the menuId
     * @param title The menu text content
     * @param isEnable True if it is enable
     * @param action The action of menu intent
     * @param type the type of menu intent
     * @param data the uri of menu intent
     * @param extras the extras of menu intent
     */
    public void addContextMenuItem(MenuId menuId, String title, boolean isEnable, String action, String type,
            String data, byte[] extras) {
        mContextMenuItems.add(
                new ContextMenuItemInfo(menuId, title, isEnable, action, type, data, extras));
    }

    /**
     * Add context menu information to this object.
     *
     * @param menuId the menuId
     * @param title The menu text content
     * @param isEnable True if it is enable
     * @param intent Event of menu
     */
    public void addContextMenuItem(MenuId menuId, String title, boolean isEnable, Intent intent) {
        // The intent must not be null, since writeToParcel reads its action, type, data and
        // extras.
        mContextMenuItems.add(
                new ContextMenuItemInfo(menuId, title, isEnable, intent));
    }


    /**
     * Add context menu information to this object.
     *
     * @param menuId the menuId
     * @param title The menu text content
     * @param isEnable True if it is enable
     * @param action The action of menu intent
     * @param type the type of menu intent
     * @param data the uri of menu intent
     * @param extras the extras of menu intent
     * @param targetMenuIds menu case to display before this menu
     */
    public void addMenuBeforeTargetMenus(MenuId menuId, String title, boolean isEnable, String action, String type,
            String data, byte[] extras, List<MenuId> targetMenuIds) {
        // Inserts before the first existing item whose id is in targetMenuIds, so the new item
        // lands ahead of all of them. With no match, or an empty menu, it is appended.
        // targetMenuIds is only read when the menu already has items.
        ContextMenuItemInfo newMenu = new ContextMenuItemInfo(menuId, title, isEnable, action, type, data, extras);
        for (int i = 0; i < this.mContextMenuItems.size(); i++) {
            if (targetMenuIds.contains(mContextMenuItems.get(i).getMenuId())) {
                mContextMenuItems.add(i, newMenu);
                return;
            }
        }
        mContextMenuItems.add(newMenu);
    }

    /**
     * Get the context menu information at the given index.
     *
     * @param index menu item index.
     * @return The context menu content.
     */
    public ContextMenuItemInfo getContextMenuItemInfo(int index) {
        return mContextMenuItems.get(index);
    }

    /**
     * Get the number of context menu in the list.
     *
     * @return The number of context menu in the list.
     */
    public int getNumOfContextMenuItems() {
        return mContextMenuItems.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout per item: menu id name, title, enabled int, action, type, data, then the extras
        // length followed by the bytes. readFromParcel reads in exactly this order, so the two
        // must change together.
        dest.writeInt(mContextMenuItems.size());
        for (ContextMenuItemInfo info : mContextMenuItems) {
            // Stored by constant name, so renaming a MenuId makes stored blobs throw in
            // MenuId.valueOf, while reordering the constants is harmless.
            dest.writeString(info.getMenuId().name());
            dest.writeString(info.getTitle());
            dest.writeInt((info.isEnable()) ? IS_ENABLE : IS_DISABLE);
            Intent intent = info.getIntent();
            String action = intent.getAction();
            dest.writeString((action != null) ? action : BLANK);
            String type = intent.getType();
            dest.writeString((type != null) ? type : BLANK);
            Uri data = intent.getData();
            dest.writeString((data != null) ? data.toString() : BLANK);
            // Only action, type, data and extras are kept; the component, flags and other Intent
            // fields are lost on the round trip.
            Bundle bundle = intent.getExtras();
            byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
            if (extras != null) {
                dest.writeInt(extras.length);
                dest.writeByteArray(extras);
            } else {
                // A zero length tells readFromParcel to skip the byte array and leave the extras
                // null.
                dest.writeInt(0);
            }
        }
    }

    /**
     * Reads data into this object from a {@link Parcel}.
     *
     * @param src to use
     */
    private void readFromParcel(Parcel src) {
        int num = src.readInt();
        for (int i = 0; i < num; i++) {
            MenuId menuId = MenuId.valueOf(src.readString());
            String title = src.readString();
            boolean isEnable = (src.readInt() == IS_ENABLE) ? true : false;
            String action = src.readString();
            if (TextUtils.isEmpty(action)) {
                action = null;
            }
            String type = src.readString();
            if (TextUtils.isEmpty(type)) {
                type = null;
            }
            String data = src.readString();
            if (TextUtils.isEmpty(data)) {
                data = null;
            }
            byte[] extras = null;
            // The array is sized from the length written before it, because readByteArray needs an
            // array of exactly the stored length.
            int extrasSize = src.readInt();
            if (extrasSize > 0) {
                extras = new byte[extrasSize];
                src.readByteArray(extras);
            }
            mContextMenuItems.add(new ContextMenuItemInfo(menuId, title, isEnable, action, type, data, extras));
        }
    }

    /**
     * CREATOR for {@link BrowserContextMenuInfo}.
     */
    public static final Parcelable.Creator<BrowserContextMenuInfo> CREATOR
    = new Parcelable.Creator<BrowserContextMenuInfo>() {
        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        public BrowserContextMenuInfo createFromParcel(Parcel source) {
            return new BrowserContextMenuInfo(source);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        public BrowserContextMenuInfo[] newArray(int size) {
            return new BrowserContextMenuInfo[size];
        }
    };

    /**
     * Context menu information.
     */
    public static class ContextMenuItemInfo {
        private final MenuId mMenuId;
        private final String mTitle;
        private final boolean mIsEnable;
        private final Intent mIntent;

        private ContextMenuItemInfo(MenuId menuId, String title, boolean isEnable, String action,
                String type, String data, byte[] extras) {
            mMenuId = menuId;
            mTitle = title;
            mIsEnable = isEnable;
            mIntent = BrowserBundleHelper.createIntent(action, type, data, extras, null);
        }

        private ContextMenuItemInfo(MenuId menuId, String title, boolean isEnable, Intent intent) {
            mMenuId = menuId;
            mTitle = title;
            mIsEnable = isEnable;
            mIntent = intent;
        }

        /**
         * Get menuId.
         *
         * @return MenuId
         */
        public MenuId getMenuId() {
            return mMenuId;
        }

        /**
         * Get Title.
         *
         * @return String
         */
        public String getTitle() {
            return mTitle;
        }

        /**
         * Returns true if Enable.
         *
         * @return True if Enable.
         */
        public boolean isEnable() {
            return mIsEnable;
        }

        /**
         * Get Intent.
         *
         * @return Intent
         */
        public Intent getIntent() {
            return mIntent;
        }
    }
}
