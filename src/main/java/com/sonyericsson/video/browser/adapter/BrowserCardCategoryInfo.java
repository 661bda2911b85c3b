package com.sonyericsson.video.browser.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.browser.provider.BrowserSortMenuInfo;
import com.sonyericsson.video.common.ImageResource;

import java.util.Arrays;

/**
 * Provides sub-query and presentation information for one card.
 * See {@link Builder} for field description.
 */
public class BrowserCardCategoryInfo implements Parcelable {

    /**
     * All fields are final and set once, either from a Builder or from a Parcel.
     */
    private final String mTitle;
    private final int mTitleResId;
    private final int mNoItemDescResId;
    private final int mNoItemButtonLabelResId;
    private final String mShortcutButtonLabel;
    private final Intent mShortcutButtonIntent;
    private final Intent mNoItemButtonIntent;
    private final ImageResource mImageRes;
    private final int mNoItemTextResId;
    private final long mId;
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    private final ComponentName mComponentName;
    private final BrowserSortMenuInfo mSortMenuInfo;
    private final long mHeaderItemsFlag;
    private final ImageResource mHeaderResourceImage;
    private final boolean mIsCategoryListQuery;
    private final boolean mAllowHeaderOverlap;
    private final boolean mIsForceGridView;
    private final boolean mIsNetworkUsage;
    private final int mOptionMenuMode;
    private final BrowserColumns.Category.HeaderViewType mHeaderViewType;
    private final BrowserColumns.Category.TitleViewType mTitleViewType;
    private final String mErrorMessage;

    /**
     * Takes the builder's values as they are. Arrays are not copied again here, so the built
     * instance shares them with the builder until a setter replaces them.
     */
    private BrowserCardCategoryInfo(Builder builder) {
        mImageRes = builder.mImageRes;
        mNoItemTextResId = builder.mNoItemTextResId;
        mNoItemDescResId = builder.mNoItemDescResId;
        mNoItemButtonLabelResId = builder.mNoItemButtonLabelResId;
        mShortcutButtonLabel = builder.mShortcutButtonLabel;
        mShortcutButtonIntent = builder.mShortcutButtonIntent;
        mNoItemButtonIntent = builder.mNoItemButtonIntent;
        mTitle = builder.mTitle;
        mTitleResId = builder.mTitleResId;
        mId = builder.mId;
        mUri = builder.mUri;
        mProjection = builder.mProjection;
        mSelection = builder.mSelection;
        mSelectionArgs = builder.mSelectionArgs;
        mSortOrder = builder.mSortOrder;
        mComponentName = builder.mComponentName;
        mIsCategoryListQuery = builder.mIsCategoryListQuery;
        mSortMenuInfo = builder.mSortMenuInfo;
        mHeaderItemsFlag = builder.mHeaderItemsFlag;
        mAllowHeaderOverlap = builder.mAllowHeaderOverlap;
        // The builder's header background image is stored under this name and returned by
        // getHeaderBgImage().
        mHeaderResourceImage = builder.mHeaderBgImage;
        mOptionMenuMode = builder.mOptionMenuMode;
        mIsForceGridView = builder.mIsForceGridView;
        mIsNetworkUsage = builder.mIsNetworkUsage;
        mHeaderViewType = builder.mHeaderViewType;
        mTitleViewType = builder.mTitleViewType;
        mErrorMessage = builder.mErrorMessage;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a missed, added or reordered read shifts every later value; both methods must
     * change together.
     */
    private BrowserCardCategoryInfo(Parcel source) {
        mId = source.readLong();
        // Passes this class's own loader so Parcelable types of this application, such as
        // ImageResource and BrowserSortMenuInfo, can be instantiated when read. Every
        // readParcelable call below does the same.
        mUri = source.readParcelable(getClass().getClassLoader());
        mImageRes = source.readParcelable(getClass().getClassLoader());
        mNoItemTextResId = source.readInt();
        mNoItemDescResId = source.readInt();
        mNoItemButtonLabelResId = source.readInt();
        mShortcutButtonLabel = source.readString();
        mShortcutButtonIntent = source.readParcelable(getClass().getClassLoader());
        mNoItemButtonIntent = source.readParcelable(getClass().getClassLoader());
        mTitle = source.readString();
        mTitleResId = source.readInt();
        // Returns null when a null array was written, so an unset projection stays null after the
        // round trip. The selection arguments behave the same way.
        mProjection = source.createStringArray();
        mSelection = source.readString();
        mSelectionArgs = source.createStringArray();
        mSortOrder = source.readString();
        mComponentName = source.readParcelable(getClass().getClassLoader());
        mSortMenuInfo = source.readParcelable(getClass().getClassLoader());
        mHeaderItemsFlag = source.readLong();
        mHeaderResourceImage = source.readParcelable(getClass().getClassLoader());
        // The length must equal the one written (4): readBooleanArray fills the array only when
        // the stored length matches and throws otherwise. Index 0 is the category list query flag,
        // 1 header overlap, 2 forced grid and 3 network usage, the same mapping writeToParcel
        // uses.
        final boolean[] bArray = new boolean[4];
        source.readBooleanArray(bArray);
        mIsCategoryListQuery = bArray[0];
        mAllowHeaderOverlap = bArray[1];
        mIsForceGridView = bArray[2];
        mIsNetworkUsage = bArray[3];
        mOptionMenuMode = source.readInt();
        // Takes the ID written by getId() in writeToParcel.
        mHeaderViewType = BrowserColumns.Category.HeaderViewType.valueOf(source.readInt());
        mTitleViewType = BrowserColumns.Category.TitleViewType.valueOf(source.readInt());
        mErrorMessage = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // This write sequence is the parcel layout that the Parcel constructor reads back; keep
        // both lists in the same order.
        destination.writeLong(mId);
        destination.writeParcelable(mUri, flags);
        destination.writeParcelable(mImageRes, flags);
        destination.writeInt(mNoItemTextResId);
        destination.writeInt(mNoItemDescResId);
        destination.writeInt(mNoItemButtonLabelResId);
        destination.writeString(mShortcutButtonLabel);
        destination.writeParcelable(mShortcutButtonIntent, flags);
        destination.writeParcelable(mNoItemButtonIntent, flags);
        destination.writeString(mTitle);
        destination.writeInt(mTitleResId);
        destination.writeStringArray(mProjection);
        destination.writeString(mSelection);
        destination.writeStringArray(mSelectionArgs);
        destination.writeString(mSortOrder);
        destination.writeParcelable(mComponentName, flags);
        destination.writeParcelable(mSortMenuInfo, flags);
        destination.writeLong(mHeaderItemsFlag);
        destination.writeParcelable(mHeaderResourceImage, flags);
        // Four flags are packed into one array. Adding a flag means growing this array and the
        // reader's array together and keeping the indices aligned.
        boolean[] array = new boolean[4];
        array[0] = mIsCategoryListQuery;
        array[1] = mAllowHeaderOverlap;
        array[2] = mIsForceGridView;
        array[3] = mIsNetworkUsage;
        destination.writeBooleanArray(array);
        destination.writeInt(mOptionMenuMode);
        // View types are written as their integer IDs and read back through valueOf(int), so each
        // ID must map back to the same constant. getId() is called directly, so both types must be
        // non-null when parceling; the builder's defaults keep them set unless a setter was given
        // null.
        destination.writeInt(mHeaderViewType.getId());
        destination.writeInt(mTitleViewType.getId());
        destination.writeString(mErrorMessage);
    }

    /**
     * Returns a builder preset with every field of this instance, so a changed copy can be built
     * without touching the original. Arrays pass through the builder setters and are copied again.
     * A new field must be added here as well as to both constructors and writeToParcel; otherwise
     * it silently falls back to the builder default.
     */
    public Builder buildUpon() {
        // @formatter:off
        return new Builder(mId, mUri)
                .setImageRes(mImageRes)
                .setNoItemTextResId(mNoItemTextResId)
                .setNoItemDescResId(mNoItemDescResId)
                .setNoItemButtonLabelResId(mNoItemButtonLabelResId)
                .setShortcutButtonLabel(mShortcutButtonLabel)
                .setShortcutButtonIntent(mShortcutButtonIntent)
                .setNoItemButtonIntent(mNoItemButtonIntent)
                .setTitle(mTitle)
                .setTitleResId(mTitleResId)
                .setProjection(mProjection)
                .setSelection(mSelection)
                .setSelectionArgs(mSelectionArgs)
                .setSortOrder(mSortOrder)
                .setComponentName(mComponentName)
                .setBrowserSortMenuInfo(mSortMenuInfo)
                .setHeaderItemsFlag(mHeaderItemsFlag)
                .setHeaderBgImage(mHeaderResourceImage)
                .setIsCategoryListQuery(mIsCategoryListQuery)
                .setAllowHeaderOverlap(mAllowHeaderOverlap)
                .setOptionMenuMode(mOptionMenuMode)
                .setIsForceGridView(mIsForceGridView)
                .setIsNetworkUsage(mIsNetworkUsage)
                .setHeaderViewType(mHeaderViewType)
                .setTitleViewType(mTitleViewType)
                .setErrorMessage(mErrorMessage);
        // @formatter:on
    }

    /**
     * @return The back ground image resource object.
     */
    public ImageResource getImageRes() {
        return mImageRes;
    }

    /**
     * @return The text resource ID of the no items text.
     */
    public int getNoItemTextResId() {
        return mNoItemTextResId;
    }

    /**
     * @return The no items Description String resource ID. {@code -1} is
     *         returned if the resource ID hasn't been set.
     */
    public int getNoItemDescResId() {
        return mNoItemDescResId;
    }

    /**
     * @return The no items Button Label String resource ID or {@code -1} if
     *         the resource ID hasn't been set.
     */
    public int getNoItemButtonLabelResId() {
        return mNoItemButtonLabelResId;
    }

    /**
     * @return The shortcut button label or {@code null} if not set.
     */
    public String getShortcutButtonLabel() {
        return mShortcutButtonLabel;
    }

    /**
     * @return The shortcut button Intent or {@code null} if not set.
     */
    public Intent getShortcutButtonIntent() {
        return mShortcutButtonIntent;
    }

    /**
     * @return The no items button Intent object.
     */
    public Intent getNoItemButtonIntent() {
        return mNoItemButtonIntent;
    }

    /**
     * @return The name of this category, or {@code null} if {@link #getTitleResId()} should be
     *         used.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return The name of this category as an string resource id. See also #getTitle().
     */
    public int getTitleResId() {
        return mTitleResId;
    }

    /**
     * @return This card's unique ID.
     */
    public long getId() {
        return mId;
    }

    /**
     * @return The URI to query for items to show for this category.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * @return What columns to query for.
     */
    public String[] getProjection() {
        return mProjection;
    }

    /**
     * @return What rows to query for, or {@code null} to return all rows.
     */
    public String getSelection() {
        return mSelection;
    }

    /**
     * @return SQL equivalent of Selection.
     */
    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    /**
     * @return The sort order like SQL.
     */
    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * @return The component name for this category.
     */
    public ComponentName getComponentName() {
        return mComponentName;
    }

    /**
     * @return Whether the query is parent category list query or not.
     */
    public boolean isCategoryListQuery() {
        return mIsCategoryListQuery;
    }

    /**
     * @return Query sort menu info or null if it is not set.
     */
    public BrowserSortMenuInfo getSortMenuInfo() {
        return mSortMenuInfo;
    }

    /**
     * Returns the flag to append children items to header.
     *
     * @return The flag to append children items to header.
     */
    public long getHeaderItemFlag() {
        return mHeaderItemsFlag;
    }

    /**
     * @return True if the Header view is allowed to overlap and scroll with the rest of the Card
     *         view.
     */
    public boolean isAllowHeaderOverlap() {
        return mAllowHeaderOverlap;
    }

    /**
     * @return The card view header background image.
     */
    public ImageResource getHeaderBgImage() {
        return mHeaderResourceImage;
    }

    /**
     * @return The option menu mode settings.
     */
    public int getOptionMenuMode() {
        return mOptionMenuMode;
    }

    /**
     * @return Whether the list view of this category will always be shown as grid or not.
     */
    public boolean isForceGridView() {
        return mIsForceGridView;
    }

    /**
     * @return The network usage.
     */
    public boolean isNetworkUsage() {
        return mIsNetworkUsage;
    }

    /**
     * @return The header view type.
     */
    public BrowserColumns.Category.HeaderViewType getHeaderViewType() {
        return mHeaderViewType;
    }

    /**
     * @return The title view type.
     */
    public BrowserColumns.Category.TitleViewType getTitleViewType() {
        return mTitleViewType;
    }

    /**
     * @return The error message.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * {@link BrowserCardCategoryInfo} builder class.
     */
    public static class Builder {
        private ImageResource mHeaderBgImage;
        /**
         * Resource IDs start at -1, which the getters report as "not set". The option menu mode
         * and header items flag start at 0, and the booleans start at false.
         */
        private int mNoItemTextResId = -1;
        private int mNoItemDescResId = -1;
        private ImageResource mImageRes;
        private int mNoItemButtonLabelResId = -1;
        private String mShortcutButtonLabel = null;
        private Intent mShortcutButtonIntent = null;
        private Intent mNoItemButtonIntent = null;
        private boolean mIsCategoryListQuery;
        private String mTitle;
        private int mTitleResId = -1;
        private final long mId;
        private final Uri mUri;
        private String[] mProjection;
        private String mSelection;
        private String[] mSelectionArgs;
        private String mSortOrder;
        private ComponentName mComponentName;
        private BrowserSortMenuInfo mSortMenuInfo;
        private long mHeaderItemsFlag;
        private boolean mAllowHeaderOverlap;
        private boolean mIsForceGridView;
        private boolean mIsNetworkUsage;
        private int mOptionMenuMode;
        private String mErrorMessage;
        /**
         * These non-null defaults let writeToParcel call getId() even when the caller never sets a
         * view type.
         */
        private BrowserColumns.Category.HeaderViewType mHeaderViewType =
                BrowserColumns.Category.HeaderViewType.HORIZONTAL;
        private BrowserColumns.Category.TitleViewType mTitleViewType =
                BrowserColumns.Category.TitleViewType.TITLE_WITH_ICON;

        /**
         * Builder constructor.
         *
         * @param id Card ID.
         * @param uri Content URI.
         */
        public Builder(long id, Uri uri) {
            // The URI is the only required value. The ID is stored as given, with no range check.
            if (null == uri) {
                throw new IllegalArgumentException("Uri not allowed to be null.");
            }

            mId = id;
            mUri = uri;
        }

        /**
         * Sets the background image resource object.
         *
         * @param imageRes An {@link ImageResource} object.
         * @return This builder object.
         */
        public Builder setImageRes(ImageResource imageRes) {
            mImageRes = imageRes;
            return this;
        }

        /**
         * Sets the text resource ID of the no items text.
         *
         * @param noItemTextResId The text resource ID of the no items text.
         * @return This builder object for chaining.
         */
        public Builder setNoItemTextResId(int noItemTextResId) {
            mNoItemTextResId = noItemTextResId;
            return this;
        }

        /**
         * Sets the Description String resource ID of no items text.
         *
         * @param noItemDescResId The text resource ID of the no items description text.
         * @return This builder object for chaining.
         */
        public Builder setNoItemDescResId(int noItemDescResId) {
            mNoItemDescResId = noItemDescResId;
            return this;
        }

        /**
         * Sets the button Label String resource ID of no items button.
         *
         * @param noItemButtonLabelResId The String resource ID of the no items button label.
         * @return This builder object for chaining.
         */
        public Builder setNoItemButtonLabelResId(int noItemButtonLabelResId) {
            mNoItemButtonLabelResId = noItemButtonLabelResId;
            return this;
        }

        /**
         * Sets the shortcut button label.
         *
         * @param label The shortcut button label.
         * @return This builder object for chaining.
         */
        public Builder setShortcutButtonLabel(String label) {
            mShortcutButtonLabel = label;
            return this;
        }

        /**
         * Sets the intent of the no items button.
         *
         * @param intent An {@link Intent}. object.
         * @return This builder object.
         */
        public Builder setNoItemButtonIntent(Intent intent) {
            mNoItemButtonIntent = intent;
            return this;
        }

        /**
         * Sets the shortcut button Intent.
         *
         * @param intent The shortcut button Intent.
         * @return This builder object for chaining.
         */
        public Builder setShortcutButtonIntent(Intent intent) {
            mShortcutButtonIntent = intent;
            return this;
        }

        /**
         * Sets the name of this category.
         *
         * @param title The name of this category.
         * @return This builder object for chaining.
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Sets the name id of this category as a string resource id.
         *
         * @param titleResId The name id of this category.
         * @return This builder object for chaining.
         */
        public Builder setTitleResId(int titleResId) {
            mTitleResId = titleResId;
            return this;
        }

        /**
         * Set the Query info projection object.
         *
         * @param projection A {@code String[]} object contains database columns to query.
         * @return This builder object for chaining.
         */
        public Builder setProjection(String[] projection) {
            // Copies the caller's array so later changes to it do not alter this builder. A null
            // projection is kept as null.
            if (null != projection) {
                mProjection = Arrays.copyOf(projection, projection.length);
            } else {
                mProjection = null;
            }
            return this;
        }

        /**
         * Set the Query info selection {@link String} object which contains the what rows to query.
         *
         * @param selection The what rows to query.
         * @return This builder object for chaining.
         */
        public Builder setSelection(String selection) {
            mSelection = selection;
            return this;
        }

        /**
         * Sets the selection arguments object of the what rows to query.
         *
         * @param selectionArgs A {@code String[]} object contains the SQL equivalent of the
         *            selection string.
         * @return This builder object for chaining.
         */
        public Builder setSelectionArgs(String[] selectionArgs) {
            // Copies the caller's array so later changes to it do not alter this builder. Null is
            // kept as null.
            if (null != selectionArgs) {
                mSelectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
            } else {
                mSelectionArgs = null;
            }
            return this;
        }

        /**
         * Sets the sort order object.
         *
         * @param sortOrder An sort order string that contains ordering.
         * @return This builder object for chaining.
         */
        public Builder setSortOrder(String sortOrder) {
            mSortOrder = sortOrder;
            return this;
        }

        /**
         * Sets the flag to mark if it is a query to show the categories list.
         *
         * @param isCategoryListQuery The flag to mark if it is a query to show the categories list.
         * @return This builder object for chaining.
         */
        public Builder setIsCategoryListQuery(boolean isCategoryListQuery) {
            mIsCategoryListQuery = isCategoryListQuery;
            return this;
        }

        /**
         * Sets the {@link BrowserSortMenuInfo} object.
         *
         * @param sortMenuInfo An {@link BrowserSortMenuInfo} object contains the menu information.
         * @return This builder object for chaining.
         */
        public Builder setBrowserSortMenuInfo(BrowserSortMenuInfo sortMenuInfo) {
            mSortMenuInfo = sortMenuInfo;
            return this;
        }

        /**
         * Sets the component name object.
         *
         * @param name An {@link ComponentName} object.
         * @return This builder object for chaining.
         */
        public Builder setComponentName(ComponentName name) {
            mComponentName = name;
            return this;
        }

        /**
         * Sets the flag to mark what kind of children items need appending to headerView.
         *
         * @param itemsFlag The flag to mark what kind of children items need appending to
         *            headerView.
         * @return This builder object for chaining.
         */
        public Builder setHeaderItemsFlag(long itemsFlag) {
            mHeaderItemsFlag = itemsFlag;
            return this;
        }

        /**
         * Sets the allow header overlap flag.
         *
         * @param allowHeaderOverlap True if the Header view is allowed to overlap with
         *                the rest of the category.
         * @return This builder object for chaining.
         */
        public Builder setAllowHeaderOverlap(boolean allowHeaderOverlap) {
            mAllowHeaderOverlap = allowHeaderOverlap;
            return this;
        }

        /**
         * Sets the card view header background image.
         *
         * @param bir The card view header background image.
         * @return This builder object.
         */
        public Builder setHeaderBgImage(ImageResource bir) {
            mHeaderBgImage = bir;
            return this;
        }

        /**
         * Sets the option menu mode.
         *
         * @param mode The option menu mode.
         * @return This builder object.
         */
        public Builder setOptionMenuMode(int mode) {
            mOptionMenuMode = mode;
            return this;
        }

        /**
         * Sets the flag to determine whether list view always show as grid view or not.
         *
         * @param isGrid True if list view always show as grid view.
         * @return This builder object for chaining.
         */
        public Builder setIsForceGridView(boolean isGrid) {
            mIsForceGridView = isGrid;
            return this;
        }

        /**
         * Sets the flag to determine whether network usage is needed or not.
         *
         * @param isNetworkUsage Whether network usage is needed or not.
         * @return This builder object for chaining.
         */
        public Builder setIsNetworkUsage(boolean isNetworkUsage) {
            mIsNetworkUsage = isNetworkUsage;
            return this;
        }

        /**
         * Sets the header view type.
         *
         * @param viewType The header view type.
         * @return This builder object.
         */
        public Builder setHeaderViewType(BrowserColumns.Category.HeaderViewType viewType) {
            mHeaderViewType = viewType;
            return this;
        }

        /**
         * Sets the title view type.
         *
         * @param titleViewType The title view type.
         * @return This builder object.
         */
        public Builder setTitleViewType(BrowserColumns.Category.TitleViewType titleViewType) {
            mTitleViewType = titleViewType;
            return this;
        }

        /**
         * Sets the error message.
         *
         * @param errorMessage The error message.
         * @return This builder object.
         */
        public Builder setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        /**
         * Construct a BrowserCardCategoryInfo object.
         *
         * @return The built {@link BrowserCardCategoryInfo} object.
         */
        public BrowserCardCategoryInfo build() {
            // Can be called more than once. Each call returns a new instance, but all instances
            // share the builder's current arrays.
            return new BrowserCardCategoryInfo(this);
        }
    }

    /**
     * Creator for {@link Parcelable} implementation.
     */
    public static final Creator<BrowserCardCategoryInfo> CREATOR = new Creator<BrowserCardCategoryInfo>() {

        // Android finds this field by name when reading a Parcel, so it must stay public, static
        // and named CREATOR.
        @Override
        public BrowserCardCategoryInfo createFromParcel(Parcel source) {
            return new BrowserCardCategoryInfo(source);
        }

        @Override
        public BrowserCardCategoryInfo[] newArray(int size) {
            // Returns an array of the requested size with every element null.
            return new BrowserCardCategoryInfo[size];
        }

    };
}
