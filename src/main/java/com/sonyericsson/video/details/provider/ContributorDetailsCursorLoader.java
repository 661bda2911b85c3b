package com.sonyericsson.video.details.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView.ScaleType;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.details.provider.DetailsColumns.Items;
import com.sonyericsson.video.details.provider.DetailsColumns.ViewTypes;
import com.sonyericsson.video.details.provider.DetailsColumns.ViewTypes.LargeImage;
import com.sonyericsson.video.details.provider.DetailsColumns.ViewTypes.LargeImage.Type;

import java.util.ArrayList;
import java.util.List;

class ContributorDetailsCursorLoader extends DetailsCursorLoader {

    /**
     * Columns requested for the contributor row; the section methods below read them back by these
     * exact names through CursorHelper, so renaming one here must be matched at each read.
     */
    private static final String[] PROJECTION = new String[] {
            "contributor_id",
            "name",
            "birth_date",
            "birth_place",
            "death_date",
            "death_place",
            "biography",
            "work_range_Start",
            "work_range_end",
            "work_range_total",
            "thumbnail_image_url",
            "small_image_url",
            "medium_image_url",
            "large_image_url",
            "xlarge_image_url",
            "image_attribution"
    };

    /**
     * Column order of the one-row large-image cursor; openLargeImageCursorImp fills its value
     * array by position, so any reordering here must be mirrored in the indexes there.
     */
    private static final String[] LARGE_IMAGE_PROJECTION = new String[] {
        LargeImage._ID,
        LargeImage.IMAGE_1,
        LargeImage.IMAGE_2,
        LargeImage.TYPE,
        LargeImage.ACTION_INTENT,
        LargeImage.BACKGROUND_COLOR,
        LargeImage.SCALE_TYPE
    };

    /**
     * Section descriptors, appended by queryImp in a fixed order and handed out unchanged by
     * getItems.
     */
    private final List<ItemInformation> mItems = new ArrayList<ItemInformation>();
    private final Context mContext;
    private final int mBgColorShadow;
    private final int mBgColorTransparent;
    private final Uri mUri;
    private final String mIso3CountryCode;
    private final FilmographyLoader mFilmographyLoader;

    /**
     * Throws IllegalArgumentException when context or uri is null; a uri whose path yields an
     * empty item id is accepted but leaves mUri null.
     */
    ContributorDetailsCursorLoader(Context context, Uri uri, OnClosedListener listener,
                                   String iso3CountryCode) {
        super(uri, listener);
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Parameter should not be null.");
        }
        mContext = context;
        // The same id feeds both the detail query URI and the filmography loader, so both describe
        // the same contributor.
        String contributorId = DetailsUri.retrieveItemId(uri.getPathSegments());
        mUri = getQueryUri(uri, contributorId);
        mIso3CountryCode = iso3CountryCode;
        // The shadow colour is used only for the biography block; every other section built here
        // uses mBgColorTransparent.
        mBgColorShadow = ResourceUtils.getColor(context, R.color.detail_background_shadow);
        mBgColorTransparent = 0;
        mFilmographyLoader = new FilmographyLoader(mContext, contributorId, mIso3CountryCode);
    }

    @Override
    Cursor queryImp() {
        Cursor contributorCursor = null;
        try {
            // The selection is null, so the ISO-3 country code reaches the provider only as this
            // single selection argument.
            String[] selectionArgs = new String[1];
            selectionArgs[0] = mIso3CountryCode;
            // Any exception from the query is logged and swallowed, leaving contributorCursor
            // null.
            contributorCursor = mContext.getContentResolver()
                    .query(mUri, PROJECTION, null, selectionArgs, null);
        } catch (Exception ex) {
            Logger.e("Fail to load detail " + ex.getMessage());
        }
        // Close Cursor if Uri exists but no data returned from provider.
        if (null != contributorCursor && !contributorCursor.moveToFirst()) {
            Logger.e("Fail to load detail");
            contributorCursor.close();
            contributorCursor = null;
        }
        // With no row the name stays null, but the same five sections are still added below.
        String contributorName = null;
        if (contributorCursor != null) {
            contributorName = CursorHelper.getString(contributorCursor,
                    "name");
        }
        mItems.add(new ItemInformation(ViewTypes.LARGE_IMAGE, null, Items.VIEW_GROUP_ID_TOP_AREA));
        mItems.add(new ItemInformation(ViewTypes.SMALL_INFORMATION, contributorName,
                Items.VIEW_GROUP_ID_MAIN_LIST));
        mItems.add(new ItemInformation(ViewTypes.COPYRIGHT, null, Items.VIEW_GROUP_ID_MAIN_LIST));
        mItems.add(new ItemInformation(ViewTypes.LARGE_INFORMATION, null,
                Items.VIEW_GROUP_ID_MAIN_LIST));
        // The filmography list gets a localized header string as its item text.
        mItems.add(new ItemInformation(ViewTypes.LIST, mContext
                .getString(R.string.mv_detailview_filmography_header_txt),
                Items.VIEW_GROUP_ID_MAIN_LIST));
        return contributorCursor;
    }

    @Override
    boolean isDataChanged() {
        // Always reports no change.
        return false;
    }

    @Override
    boolean isAvailable(Cursor originalCursor) {
        // True only when the query returned a row and a query URI could be built from the item id.
        return originalCursor != null && mUri != null;
    }

    @Override
    List<ItemInformation> getItems() {
        return mItems;
    }

    @Override
    Cursor openMainTitleCursorImp(Cursor originalCursor, long id) {
        // Contributor pages have no main title section; the progress and button overrides below
        // likewise return null.
        return null;
    }

    @Override
    Cursor openProgressInfoCursorImp(Cursor originalCursor, long id) {
        return null;
    }

    @Override
    Cursor openButtonCursorImp(Cursor originalCursor, long id) {
        return null;
    }

    @Override
    Cursor openSmallInformationCursorImp(Cursor originalCursor, long id) {
        // One row per non-empty birth/death field, so the cursor can have zero to four rows.
        List<SmallInformation> smallInformationList = createSmallInformationList(originalCursor);
        return ViewTypeCursorCreator.createSmallInformationCursor(smallInformationList);
    }

    @Override
    Cursor openLargeInformationCursorImp(Cursor originalCursor, long id) {
        List<LargeInformation> largeInformationList = createLargeInformationList(originalCursor);
        return ViewTypeCursorCreator.createLargeInformationCursor(largeInformationList);
    }

    @Override
    Cursor openCopyrightCursorImp(Cursor originalCursor, long id) {
        String copyRight = CursorHelper.getString(originalCursor,
                "image_attribution");
        return ViewTypeCursorCreator.createCopyrightCursor(copyRight, mBgColorTransparent, true);
    }

    @Override
    Cursor openLargeImageCursorImp(Cursor originalCursor, long id) {
        // Indexes follow LARGE_IMAGE_PROJECTION: _ID 0, IMAGE_1 extra-large, IMAGE_2 medium, then
        // type, intent, colour and scale.
        Object[] value = new Object[LARGE_IMAGE_PROJECTION.length];
        value[0] = Long.valueOf(0);
        value[1] = createImageResourceBytes(originalCursor,
                "xlarge_image_url");
        value[2] = createImageResourceBytes(originalCursor,
                "medium_image_url");
        value[3] = Type.EXTRA_LARGE.name();
        IntentHolder intentHolder = new IntentHolder(createCastImageIntent(originalCursor));
        // The intent is stored as IntentHolder bytes; the column is null only when
        // createCastImageIntent returned null, i.e. for a null cursor.
        value[4] = intentHolder.getIntent() != null ? intentHolder.getByteArray() : null;
        value[5] = Integer.valueOf(mBgColorTransparent);
        value[6] = ScaleType.CENTER_CROP.name();

        MatrixCursor cursor = new MatrixCursor(LARGE_IMAGE_PROJECTION);
        cursor.addRow(value);
        return cursor;
    }

    @Override
    Cursor openGridCursorImp(Cursor originalCursor, long id) {
        String contributorName = CursorHelper.getString(originalCursor,
                "name");
        // Related content is found by a text search for the contributor's name over "videoAll".
        return ViewTypeCursorCreator.createRelatedContentsCursorBySearch(mContext,
                "videoAll", contributorName);
    }

    @Override
    Cursor openListCursorImp(Cursor originalCursor, long id) {
        // The list cursor comes entirely from FilmographyLoader and ignores the original cursor.
        return mFilmographyLoader.openCursor();
    }

    @Override
    void onOriginalCursorClosed() {
        // No resources are allocated.
    }

    private Uri getQueryUri(Uri uri, String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.sonyericsson.video.csx.metafront.metafrontprovider")
                .appendEncodedPath("video_contributor_detail")
                .appendEncodedPath(itemId)
                .build();
    }

    /**
     * Fixed order: birth date, birth place, death date, death place; empty fields are skipped
     * rather than shown blank.
     */
    private List<SmallInformation> createSmallInformationList(Cursor originalCursor) {
        List<SmallInformation> smallInformationList = new ArrayList<SmallInformation>();
        SmallInformation smallInformation = createSmallInformationBirthDate(originalCursor,
                mBgColorTransparent);
        if (smallInformation != null) {
            smallInformationList.add(smallInformation);
        }
        smallInformation = createSmallInformationBirthPlace(originalCursor, mBgColorTransparent);
        if (smallInformation != null) {
            smallInformationList.add(smallInformation);
        }
        smallInformation = createSmallInformationDeathDate(originalCursor, mBgColorTransparent);
        if (smallInformation != null) {
            smallInformationList.add(smallInformation);
        }
        smallInformation = createSmallInformationDeathPlace(originalCursor, mBgColorTransparent);
        if (smallInformation != null) {
            smallInformationList.add(smallInformation);
        }
        return smallInformationList;
    }

    private SmallInformation createSmallInformationBirthDate(Cursor originalCursor, int bgColor) {
        SmallInformation info = null;
        String birthDate = CursorHelper.getString(originalCursor,
                "birth_date");
        if (!TextUtils.isEmpty(birthDate)) {
            String title = mContext.getString(R.string.mv_detailview_born_txt);
            info = new SmallInformation.Builder(title, birthDate)
                    .setBGColor(bgColor).build();
        }
        return info;
    }

    private SmallInformation createSmallInformationBirthPlace(Cursor originalCursor, int bgColor) {
        SmallInformation info = null;
        String birthPlace = CursorHelper.getString(originalCursor,
                "birth_place");
        if (!TextUtils.isEmpty(birthPlace)) {
            // Place rows get an empty title, unlike the date rows, which carry a localized label.
            String title = "";
            info = new SmallInformation.Builder(title, birthPlace)
                    .setBGColor(bgColor).build();
        }
        return info;
    }

    private SmallInformation createSmallInformationDeathDate(Cursor originalCursor, int bgColor) {
        SmallInformation info = null;
        String deathDate = CursorHelper.getString(originalCursor,
                "death_date");
        if (!TextUtils.isEmpty(deathDate)) {
            String title = mContext.getString(R.string.mv_detailview_death_txt);
            info = new SmallInformation.Builder(title, deathDate)
                    .setBGColor(bgColor).build();
        }
        return info;
    }

    private SmallInformation createSmallInformationDeathPlace(Cursor originalCursor, int bgColor) {
        SmallInformation info = null;
        String deathPlace = CursorHelper.getString(originalCursor,
                "death_place");
        if (!TextUtils.isEmpty(deathPlace)) {
            String title = "";
            info = new SmallInformation.Builder(title, deathPlace)
                    .setBGColor(bgColor).build();
        }
        return info;
    }

    private List<LargeInformation> createLargeInformationList(Cursor originalCursor) {
        List<LargeInformation> largeInformationList = new ArrayList<LargeInformation>();
        // Reads the column by index directly instead of through CursorHelper; a non-empty
        // biography becomes a single block with the shadow background.
        final int biographyIndex = originalCursor
                .getColumnIndex("biography");
        String biography = originalCursor.getString(biographyIndex);
        if (!TextUtils.isEmpty(biography)) {
            String title = mContext
                    .getString(R.string.mv_staff_detailview_biography_header_txt);
            LargeInformation biographyInfo = new LargeInformation(title, biography);
            biographyInfo.setBGColor(mBgColorShadow);
            largeInformationList.add(biographyInfo);
        }
        return largeInformationList;
    }

    /**
     * Returns null for an empty URL; otherwise serializes an ImageResource that carries the
     * default cast thumbnail icon alongside the URL.
     */
    private byte[] createImageResourceBytes(Cursor originalCursor, String column) {
        byte[] byteArray = null;
        String url = CursorHelper.getString(originalCursor, column);
        if (!TextUtils.isEmpty(url)) {
            ImageResource imageResource = new ImageResource.Builder()
                .setImageUri(url, R.drawable.mv_detailview_cast_default_thumbnail_icn).build();
            byteArray = imageResource.getByteArray();
        }
        return byteArray;
    }

    private Intent createCastImageIntent(Cursor originalCursor) {
        if (originalCursor == null) {
            return null;
        }
        String xlargeUrl = CursorHelper.getString(originalCursor,
                "xlarge_image_url");
        String mediumUrl = CursorHelper.getString(originalCursor,
                "medium_image_url");
        ArrayList<String> imageUrls = new ArrayList<String>();
        // With an extra-large URL the list is [xlarge, medium]; without one it is just [medium],
        // which may itself be null or empty.
        if (!TextUtils.isEmpty(xlargeUrl)) {
            imageUrls.add(xlargeUrl);
            imageUrls.add(mediumUrl);
        } else {
            imageUrls.add(mediumUrl);
        }
        // The intent carries the image URL list under "key_image_uris".
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_IMAGE_DIALOG");
        intent.putStringArrayListExtra("key_image_uris", imageUrls);
        return intent;
    }
}
