package com.sonyericsson.video.browser.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.common.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for inserting/consuming sort menu information to bundle to
 * open each category activity. An array of {@link SortMenuItemInfo} and
 * sort condition saving key are stored to the bundle in this form using
 * parcelable to build a menu dynamically when it is opened.
 */
public class BrowserSortMenuInfo implements Parcelable {

    /**
     * A parcelable creator for BrowserSortMenuInfo.
     */
    public static final Parcelable.Creator<BrowserSortMenuInfo> CREATOR = new Parcelable.Creator<BrowserSortMenuInfo>() {

        @Override
        public BrowserSortMenuInfo createFromParcel(Parcel source) {
            return new BrowserSortMenuInfo(source);
        }

        @Override
        public BrowserSortMenuInfo[] newArray(int size) {
            return new BrowserSortMenuInfo[size];
        }
    };

    /**
     * Key for saving user's latest SortType.
     */
    private String mSortTypePrefKey;
    /**
     * Array of {@link SortMenuItemInfo} to save menu items.
     */
    private final List<SortMenuItemInfo> mSortMenuItems = new ArrayList<SortMenuItemInfo>();

    /**
     * Default constructor.
     */
    public BrowserSortMenuInfo() {
    }

    /**
     * Constructor restoring an instance from a Parcel.
     *
     * @param in Parcel structure to be read out from.
     */
    private BrowserSortMenuInfo(Parcel in) {
        // The constructor fills the empty list straight from the Parcel, using the layout written
        // by writeToParcel.
        readFromParcel(in);
    }

    /**
     * Set sort type save key.
     *
     * @param prefKey A key of {@link SortType} for saving to
     *            {@link SharedPreferences}.
     */
    public void setSortTypePrefKey(String prefKey) {
        mSortTypePrefKey = prefKey;
    }

    /**
     * Add a menu item to array.
     *
     * @param sortType {@link SortType} of the menu item.
     * @param titleResId Resource id of the menu item title.
     */
    public void addSortMenuItem(SortType sortType, int titleResId) {
        // Items keep their insertion order, and that order is the index used by
        // getSortMenuItemInfo().
        mSortMenuItems.add(new SortMenuItemInfo(sortType, titleResId));
    }

    /**
     * Get a {@link SortMenuItemInfo} from the array.
     *
     * @param index Index of {@link SortMenuItemInfo} in this
     *            {@link BrowserSortMenuInfo} instance.
     * @return An instance of {@link SortMenuItemInfo}.
     */
    public SortMenuItemInfo getSortMenuItemInfo(int index) {
        // An index outside 0..getNumOfSortMenuItems()-1 throws IndexOutOfBoundsException.
        return mSortMenuItems.get(index);
    }

    /**
     * Get the number of sort menu item.
     *
     * @return Number of sort menu item stored in this
     *         {@link BrowserSortMenuInfo} instance.
     */
    public int getNumOfSortMenuItems() {
        return mSortMenuItems.size();
    }

    /**
     * Get a key of {@link SortType} for saving to {@link SharedPreferences}.
     *
     * @return A key for {@link SharedPreferences} which this
     *         {@link BrowserSortMenuInfo} instance stored.
     */
    public String getSortTypePrefKey() {
        return mSortTypePrefKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel layout is pref key, item count, then the sort name and title resource id for
        // each item. readFromParcel() must read exactly this order.
        dest.writeString(mSortTypePrefKey);
        dest.writeInt(mSortMenuItems.size());
        for (SortMenuItemInfo item : mSortMenuItems) {
            SortType sortType = item.getSortType();
            // A null SortType is written as a null string so that it reads back as null.
            String sortName = null;
            if (sortType != null) {
                sortName = sortType.name();
            }
            dest.writeString(sortName);
            dest.writeInt(item.getTitleResId());
        }
    }

    /**
     * Read from a {@link Parcel} instance.
     *
     * @param src Source {@link Parcel} to be read from.
     */
    private void readFromParcel(Parcel src) {
        // The reads mirror writeToParcel(); changing the order on either side corrupts every field
        // after the change.
        mSortTypePrefKey = src.readString();
        int num = src.readInt();
        for (int i = 0; i < num; i++) {
            String sortName = src.readString();
            SortType type = null;
            if (sortName != null) {
                // valueOf() throws IllegalArgumentException when the name is not a constant of
                // SortType.
                type = SortType.valueOf(sortName);
            }
            int titleResId = src.readInt();
            mSortMenuItems.add(new SortMenuItemInfo(type, titleResId));
        }
    }

    /**
     * Holder class for sort menu items.
     */
    public static class SortMenuItemInfo {
        /**
         * Sort order of this sort menu item.
         */
        private final SortType mSortType;
        /**
         * Title resource id of this sort menu item.
         */
        private final int mTitleResId;

        /**
         * Constructor with each value.
         *
         * @param sortType {@link SortType} of the menu item.
         * @param titleResId Resource id of the menu item title.
         */
        private SortMenuItemInfo(SortType sortType, int titleResId) {
            mSortType = sortType;
            mTitleResId = titleResId;
        }

        /**
         * Get a {@link SortType} of this menu item.
         *
         * @return Sort order of this menu item.
         */
        public SortType getSortType() {
            return mSortType;
        }

        /**
         * Get a title resource id of this sort menu item.
         *
         * @return Title resource id of this menu item.
         */
        public int getTitleResId() {
            return mTitleResId;
        }
    }
}
