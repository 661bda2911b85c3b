package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DispatchableMatrixCursor;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Language;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.details.PropertyBuilder;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUConstants;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * DetailsCursorLoader of VU.
 */
class VUDetailsCursorLoader extends DetailsCursorLoader {

    /**
     * Columns requested from the detail URI in queryImp; VUDetailsCursorHelper reads the section
     * data from the returned row.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "product_id",
            "title",
            "thumbnail",
            "genre",
            "sku",
            "rating_image",
            "legal",
            "description",
            "company",
            "tv_network",
            "copy_right",
            "short_description",
            "year",
            "cast",
            "crew",
            "tv_episode_number",
            "tv_season_order",
            "tv_series",
    };
    /**
     * openMainTitleCursorImp fills the row by position (values[0] to values[11]), so the order
     * here must match those indexes; inserting a column means shifting every later index.
     */
    private static final String[] MAIN_TITLE_PROJECTION = new String[] {
        "_id",
        "service_icon",
        "service_title",
        "title1",
        "title2",
        "thumbnail",
        "sub_text",
        "rating",
        "additional_icon",
        "expiry_date",
        "expiry_icon",
        "background_color",
    };
    /**
     * Filled by position in openButtonCursorImp, index 0 to 5, so order and indexes must stay in
     * step.
     */
    private static final String[] BUTTON_PROJECTION = new String[] {
        "_id",
        "icon",
        "title",
        "sub_text",
        "action_intent",
        "background_color",
    };
    /**
     * Columns of the related-contents query; the raw cursor is then wrapped by
     * VURelatedContentCursorWrapper before being handed out.
     */
    private static final String[] RELATED_CONTENTS_ORIGINAL_PROJECTION = new String[] {
        "_id",
        "product_id",
        "thumbnail",
        "title",
        "preview",
    };
    private final Context mContext;
    private final String mAuthority;
    /**
     * Ordered section list built once in the constructor; getItems returns this same list, and its
     * order is the order the sections are opened.
     */
    private final List<ItemInformation> mItems = new ArrayList<ItemInformation>();
    /**
     * Shadow background color, or 0 when the color resource cannot be found.
     */
    private final int mBGColorShadow;
    /**
     * Created on the first main-title open and reused on later opens.
     */
    private VURatingScoreLoader mRatingLoader;
    private VUExpiryDateLoader mExpiryDateLoader;
    /**
     * May be null or empty at construction; queryImp fills it from the file ID, replaces it with
     * the provider's value, or sets it to null on failure.
     */
    private String mProductId;
    private String mFileId;
    /**
     * Selects progress info versus buy buttons, whether the related grid is shown, whether a
     * metadata sync is started and whether expiry data is loaded.
     */
    private boolean mIsPurchased;

    /**
     * Constructor.
     *
     * @param context The Context.
     */
    VUDetailsCursorLoader(Context context, Uri uri, OnClosedListener listener, String productId,
            String fileId, boolean isPurchased) {
        // Java requires the super call first, so the null check can only follow it.
        super(uri, listener);
        if (context == null) {
            throw new IllegalArgumentException("Parameter should not be null.");
        }
        mContext = context;
        mProductId = productId;
        mFileId = fileId;
        // Authority of the store provider; every plugin URI in this class (detail, product ID,
        // SKU, related) is built from it.
        mAuthority = VUStoreProviderHelper.getProviderAuthority(mContext);
        mIsPurchased = isPurchased;
        int color = 0;
        try {
            // On a missing resource the catch leaves color at 0, so construction still succeeds.
            color = ResourceUtils.getColor(mContext, R.color.detail_background_shadow);
        } catch (Resources.NotFoundException nfe) {
            // Without the color resource no shadow color is used
        }
        mBGColorShadow = color;

        // Initialize values for setting item information
        long expiryDate = getExpiryDate(uri);
        String filePath = getFilePath(uri);
        mExpiryDateLoader = new VUExpiryDateLoader(mContext, mProductId, expiryDate, filePath);

        // Items are added in display order; only the grid entry passes 1 in the last argument
        // where all others pass 0.
        mItems.add(new ItemInformation("main_title", null,
                0));
        // Purchased items get a progress-info section, and openProgressInfoCursorImp returns null
        // here; unpurchased items get the buy-button section instead.
        if (mIsPurchased) {
            mItems.add(new ItemInformation("progress_info", null,
                    0));
        } else {
            mItems.add(new ItemInformation("button", null,
                    0));
        }
        mItems.add(new ItemInformation("small_information",
                mContext.getString(R.string.mv_detailview_information_txt),
                0));
        mItems.add(new ItemInformation("large_information", null,
                0));
        mItems.add(new ItemInformation("copyright", null,
                0));
        // Same condition as openGridCursorImp, which returns null for purchased items.
        if (!mIsPurchased) {
            mItems.add(new ItemInformation("grid",
                    mContext.getString(R.string.mv_detailview_recommend_video_txt),
                    1));
        }
    }

    @Override
    Cursor queryImp() {
        // For purchased items a metadata sync is requested first; startService returns without
        // waiting, so the query below does not see the sync's results.
        if (mIsPurchased) {
            Intent intent = new Intent(mContext, MetadataService.class);
            intent.setAction("com.sonyericsson.video.metadata.SYNC_VU_CONTENTS");
            mContext.startService(intent);
        }
        // Product ID is looked up from the file ID; that lookup returns an empty string on
        // failure, and the detail URI is then built with it.
        if (TextUtils.isEmpty(mProductId)) {
            mProductId = getProductIdFromFileId(mFileId);
        }
        Uri uri = VideoContentPlugin.Items.Detail.getUri(mAuthority, mProductId);
        Cursor cursor = null;
        // A throwing query is logged and treated like a null cursor.
        try {
            cursor = mContext.getContentResolver()
                    .query(uri, PROJECTION, null, null, null);
        } catch (Exception e) {
            Logger.e("Fail to load detail " + e.getMessage());
        }
        // An empty result is closed and discarded, so a returned cursor is always positioned on
        // its first row.
        if (cursor != null && !cursor.moveToFirst()) {
            Logger.e("Fail to load detail");
            cursor.close();
            cursor = null;
        }
        // Clearing mProductId makes isAvailable return false and stops later section queries from
        // using a stale ID.
        if (cursor == null) {
            Logger.e("Fail to load detail");
            mProductId = null;
            cursor = null;
        } else {
            // Takes the ID from the loaded row, so later SKU, rating and related queries use the
            // provider's value.
            mProductId = VUDetailsCursorHelper.getProductId(cursor);
        }
        return cursor;
    }

    @Override
    boolean isDataChanged() {
        // Detail data is never reported as changed.
        return false;
    }

    @Override
    boolean isAvailable(Cursor originalCursor) {
        // Needs both a loaded row and a resolved product ID; queryImp sets the two together.
        return originalCursor != null && !TextUtils.isEmpty(mProductId);
    }

    @Override
    List<ItemInformation> getItems() {
        return mItems;
    }

    @Override
    Cursor openMainTitleCursorImp(Cursor originalCursor, long id) {
        // DispatchableMatrixCursor lets the expiry loader's listener push a change notification to
        // whoever reads this cursor.
        final DispatchableMatrixCursor cursor = new DispatchableMatrixCursor(MAIN_TITLE_PROJECTION);
        Object[] values = new Object[MAIN_TITLE_PROJECTION.length];
        // Single row with _id 0.
        values[0] = 0L;
        values[1] =
                VUBrandInformationAccessor.getIconByteArray(mContext,
                        R.drawable.mv_detailview_vu_store_icn);
        // In the new brand version the service title column is left null and only the icon is
        // supplied.
        if (VUBrandInformationAccessor.isVuNewBrandVersion(mContext)) {
            values[2] = null;
        } else {
            values[2] =
                    VUBrandInformationAccessor.getServiceName(mContext, false);
        }
        values[3] =
                createMainTitle(originalCursor);
        values[4] =
                createMainSubTitle(originalCursor);
        // Thumbnail from the row's URI, with the default drawable as fallback image.
        values[5] =
                new ImageResource.Builder()
                        .setImageUri(VUDetailsCursorHelper.getThumbnailUri(originalCursor),
                                R.drawable.mv_mycollection_vu_default_image_dark_theme_icn)
                        .build().getByteArray();
        values[6] =
                createMainMetadata(originalCursor);
        // The rating loader is bound to the first main-title cursor and starts loading there;
        // later opens hand it the new cursor through setCursor instead of reloading.
        if (mRatingLoader == null) {
            mRatingLoader = new VURatingScoreLoader(mContext, cursor, mProductId);
            mRatingLoader.loadRatingScore();
        } else {
            mRatingLoader.setCursor(cursor);
        }
        values[7] = mRatingLoader.getRatingScore();
        values[8] =
                new ImageResource.Builder()
                        .setImageUri(VUDetailsCursorHelper.getRatingImageUrl(originalCursor))
                        .build().getByteArray();
        // Unpurchased items have no expiry: 0 and no icon.
        if (!mIsPurchased) {
            values[9] = 0L;
            values[10] = null;
        } else {
            long expiryDate = mExpiryDateLoader.getExpiryDate();
            // The expiry value comes from the loader, and the icon is chosen by BindViewSetter
            // from that same value, so the two columns agree.
            values[9] = expiryDate;
            values[10] =
                    new ImageResource.Builder()
                            .setImageResId(BindViewSetter.getExpiryDateIcon(mContext, expiryDate))
                            .build().getByteArray();
            // The listener captures this cursor and dispatches a change only while it is still
            // open, so a closed cursor is never notified.
            mExpiryDateLoader.setOnChangeListener(new VUExpiryDateLoader.OnChangeListener() {
                @Override
                public void onChange() {
                    if (!cursor.isClosed()) {
                        cursor.dispatchChange();
                    }
                }
            });
            // Start only once, even if the main-title cursor is opened several times.
            if (!mExpiryDateLoader.isStarted()) {
                mExpiryDateLoader.start();
            }
        }
        values[11] = mBGColorShadow;
        cursor.addRow(values);
        return cursor;
    }

    @Override
    Cursor openProgressInfoCursorImp(Cursor originalCursor, long id) {
        return null;
    }

    @Override
    Cursor openButtonCursorImp(Cursor originalCursor, long id) {
        // An empty cursor, not null, is returned when there are no SKUs or no button infos.
        MatrixCursor cursor = new MatrixCursor(BUTTON_PROJECTION);
        List<Sku> skuList = loadSkuList();
        if (skuList != null) {
            int bgColor = mBGColorShadow;
            List<DetailButtonInfo> buttonInfoList =
                    VUDetailButtonInfoCreator.createButtonInfoList(mContext, skuList,
                            mProductId, bgColor);
            if (buttonInfoList != null) {
                // The counter is a long so the _id column holds a Long; it is cast back to int for
                // the list index.
                for (long i = 0; i < buttonInfoList.size(); i++) {
                    DetailButtonInfo buttonInfo = buttonInfoList.get((int)i);
                    // The action intent is wrapped in IntentHolder so it can be stored as a byte
                    // array in the action_intent column.
                    IntentHolder intentHolder = new IntentHolder(buttonInfo.getActionIntent());
                    Object[] values = new Object[BUTTON_PROJECTION.length];
                    values[0] = i;
                    values[1] =
                            buttonInfo.getIcon().getByteArray();
                    values[2] = buttonInfo.getButtonText();
                    values[3] = buttonInfo.getFooterText();
                    values[4] =
                            intentHolder.getByteArray();
                    values[5] = buttonInfo.getBGColor();
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    @Override
    Cursor openSmallInformationCursorImp(Cursor originalCursor, long id) {
        // Empty information yields a list with no entries rather than null.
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
        String copyright = createCompanyAndCopyright(originalCursor);
        return ViewTypeCursorCreator.createCopyrightCursor(copyright,
                0,
                false);
    }

    @Override
    Cursor openLargeImageCursorImp(Cursor originalCursor, long id) {
        return null;
    }

    @Override
    Cursor openGridCursorImp(Cursor originalCursor, long id) {
        // Null for purchased items or when the related query fails.
        Cursor cursor = null;
        if (!mIsPurchased) {
            try {
                Uri uri = VideoContentPlugin.Items.Related.getUri(mAuthority, mProductId);
                cursor = mContext.getContentResolver()
                        .query(uri, RELATED_CONTENTS_ORIGINAL_PROJECTION, null, null, null);
            } catch (Exception e) {
                Logger.e("Fail to load related contents" + e.getMessage());
            }
            if (cursor != null) {
                // Only a non-null raw cursor is wrapped, tagged as the Related type with the
                // current product ID.
                cursor = new VURelatedContentCursorWrapper(mContext, cursor,
                        VURelatedContentCursorWrapper.Type.Related, mProductId);
            }
        }
        return cursor;
    }

    @Override
    Cursor openListCursorImp(Cursor originalCursor, long id) {
        return null;
    }

    @Override
    void onOriginalCursorClosed() {
        // Finishes the expiry loader when the detail row is closed, so it stops reporting changes.
        if (mExpiryDateLoader != null) {
            mExpiryDateLoader.finish();
        }
    }

    /**
     * Parses the ExpiryDate parameter, e.g. "ExpiryDate=1500" gives 1500; a missing or empty value
     * gives 0, while a non-numeric value makes Long.parseLong throw a NumberFormatException out of
     * the constructor.
     */
    private long getExpiryDate(Uri uri) {
        long result = 0;
        String value = uri.getQueryParameter("ExpiryDate");
        if (!TextUtils.isEmpty(value)) {
            result = Long.parseLong(value);
        }
        return result;
    }

    /**
     * Null when the FilePath parameter is absent.
     */
    private String getFilePath(Uri uri) {
        return uri.getQueryParameter("FilePath");
    }

    /**
     * Queries the provider's product-ID URI for the file and reads product_id from the first row;
     * no row or an exception leaves the empty string, and the cursor is closed in every case.
     */
    private String getProductIdFromFileId(String fileId) {
        String result = "";
        Uri uri = VideoContentPlugin.Items.ProductId.getUri(mAuthority, fileId);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = CursorHelper.getString(cursor,
                        "product_id");
            }
        } catch (Exception e) {
            Logger.e("Fail to load product ID " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Title with the episode number merged in by StringConverter using the episode string
     * resource.
     */
    private String createMainTitle(final Cursor cursor) {
        String title = VUDetailsCursorHelper.getTitle(cursor);
        long episodeNumber = VUDetailsCursorHelper.getTVEpisodeNumber(cursor);
        return StringConverter.convertTitleWithEpisodeNumber(mContext, title, episodeNumber,
                R.string.mv_episode_txt);
    }

    /**
     * Subtitle made from the season order and the series name.
     */
    private String createMainSubTitle(final Cursor cursor) {
        long seasonOrder = VUDetailsCursorHelper.getTVSeasonOrder(cursor);
        String seriesName = VUDetailsCursorHelper.getTVSeriesName(cursor);
        return StringConverter.convertTitleWithSeasonString(mContext, seasonOrder, seriesName);
    }

    /**
     * Year and duration are narrowed to int for buildPlayerSummary; size stays long. The styled
     * summary is flattened to plain text.
     */
    private String createMainMetadata(final Cursor cursor) {
        int year = (int)VUDetailsCursorHelper.getReleaseYear(cursor);
        int duration = (int)VUDetailsCursorHelper.getDuration(cursor);
        long size = VUDetailsCursorHelper.getSize(cursor);

        return PropertyBuilder.buildPlayerSummary(year, null, duration,
                size, android.R.color.white, mContext).toString();
    }

    /**
     * SKUs for the buy buttons, read from the first row of the SKU query; no row or an exception
     * returns null, which openButtonCursorImp turns into an empty cursor.
     */
    private List<Sku> loadSkuList() {
        List<Sku> skuList = null;
        Cursor cursor = null;
        try {
            Uri uri = VideoContentPlugin.Items.Sku.getUri(mAuthority, mProductId);
            cursor = mContext.getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                skuList = VUDetailsCursorHelper.getSku(cursor);
            }
        } catch (Exception e) {
            Logger.e("Fail to load sku " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return skuList;
    }

    private List<SmallInformation> createSmallInformationList(Cursor originalCursor) {
        List<SmallInformation> smallInformationList = new ArrayList<SmallInformation>();
        // All small-information entries use background color 0.
        int bgColor = 0;
        SmallInformation genreInfo =
                createSmallInformationGenre(originalCursor, bgColor);
        if (genreInfo != null) {
            smallInformationList.add(genreInfo);
        }
        // SKUs here come from the detail row itself, not from the SKU query, and only the first
        // SKU supplies aspect ratio, audio and subtitle.
        List<Sku> skuList = VUDetailsCursorHelper.getSku(originalCursor);
        if (skuList != null && !skuList.isEmpty()) {
            Sku firstSku = skuList.get(0);
            SmallInformation aspectRatio =
                    createSmallInformationAspectRatio(firstSku, bgColor);
            if (aspectRatio != null) {
                smallInformationList.add(aspectRatio);
            }
            SmallInformation audioLanguage =
                    createSmallInformationAudioLanguage(firstSku, bgColor);
            if (audioLanguage != null) {
                smallInformationList.add(audioLanguage);
            }
            SmallInformation subtitle =
                    createSmallInformationSubtitleLanguage(firstSku, bgColor);
            if (subtitle != null) {
                smallInformationList.add(subtitle);
            }
        }
        return smallInformationList;
    }

    private SmallInformation createSmallInformationGenre(Cursor originalCursor, int bgColor) {
        List<String> genreList = VUDetailsCursorHelper.getGenre(originalCursor);
        if (genreList != null && !genreList.isEmpty()) {
            String genre = PropertyBuilder.getCommaDividedString(genreList);
            if (!TextUtils.isEmpty(genre)) {
                String desc = mContext.getString(R.string.mv_detailview_genre_txt);
                return new SmallInformation.Builder(desc, genre)
                        .setBGColor(bgColor)
                        .build();
            }
        }
        return null;
    }

    private SmallInformation createSmallInformationAspectRatio(Sku sku, int bgColor) {
        // VUConstants maps the SKU's aspect ratio to display text; an empty result means no entry
        // is added.
        String aspectRatio = VUConstants.getAspectRatioString(mContext, sku.getAspectRatio());
        SmallInformation information = null;
        if (!TextUtils.isEmpty(aspectRatio)) {
            String desc = mContext.getString(R.string.mv_detailview_aspect_ratio_txt);
            information = new SmallInformation.Builder(desc, aspectRatio)
                    .setBGColor(bgColor)
                    .build();
        }
        return information;
    }

    private SmallInformation createSmallInformationAudioLanguage(Sku sku, int bgColor) {
        List<String> audioTextList = new ArrayList<String>();
        // Each audio entry is the language display string, plus two spaces and the type name when
        // one exists, e.g. "X" with type "Y" gives "X  Y"; the entries are then comma-joined.
        for (Sku.AudioInfo info : sku.getAudioInfo()) {
            String audioText = Language.getDisplayStringForVUAudio(info.getLanguage());
            String audioTypeText = VUConstants.getAudioTypeName(mContext, info.getType());
            if (!TextUtils.isEmpty(audioTypeText)) {
                audioText += "  " + audioTypeText;
            }
            audioTextList.add(audioText);
        }
        String audio = PropertyBuilder.getCommaDividedString(audioTextList);
        SmallInformation information = null;
        if (!TextUtils.isEmpty(audio)) {
            String desc = mContext.getString(R.string.mv_detailview_audio_txt);
            information = new SmallInformation.Builder(desc, audio)
                    .setBGColor(bgColor)
                    .build();
        }
        return information;
    }

    private SmallInformation createSmallInformationSubtitleLanguage(Sku sku, int bgColor) {
        List<String> list = sku.getSubtitle();
        // Subtitle languages are converted to display strings and comma-joined; an empty result
        // means no entry.
        String subtitleText = PropertyBuilder
                .getCommaDividedString(Language.getDisplayStringListForVUSubtitle(list, mContext));
        SmallInformation information = null;
        if (!TextUtils.isEmpty(subtitleText)) {
            String desc = mContext.getString(R.string.mv_detailview_subtitle_txt);
            information = new SmallInformation.Builder(desc, subtitleText)
                    .setBGColor(bgColor)
                    .build();
        }
        return information;
    }

    /**
     * Synopsis comes first with the shadow color, then cast and crew with color 0.
     */
    private List<LargeInformation> createLargeInformationList(Cursor originalCursor) {
        List<LargeInformation> largeInformationList = new ArrayList<LargeInformation>();
        LargeInformation synopsis = createLargeInformationSynopsis(originalCursor);
        if (synopsis != null) {
            synopsis.setBGColor(mBGColorShadow);
            largeInformationList.add(synopsis);
        }
        LargeInformation contributor = createLargeInformationContributor(originalCursor);
        if (contributor != null) {
            contributor.setBGColor(0);
            largeInformationList.add(contributor);
        }
        return largeInformationList;
    }

    private LargeInformation createLargeInformationSynopsis(Cursor originalCursor) {
        String desc = VUDetailsCursorHelper.getDescription(originalCursor);
        String legal = VUDetailsCursorHelper.getLegal(originalCursor);
        LargeInformation information = null;
        // Created when either the description or the legal text is present; legal text is appended
        // as an extra titled block, so the description part may be empty.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(legal)) {
            String title = mContext.getString(R.string.mv_detailview_description_header_txt);
            information = new LargeInformation(title, desc);
            information.setBGColor(mBGColorShadow);
            if (!TextUtils.isEmpty(legal)) {
                title = mContext.getString(R.string.mv_detailview_legal_terms_header_txt);
                information.addAdditionalInformation(title, legal);
            }
        }
        return information;
    }

    private LargeInformation createLargeInformationContributor(Cursor originalCursor) {
        // Cast comes from the cast column and crew from the crew column; VUDetailTextFormatter
        // combines both into one text, and an empty text means no section.
        List<Person> castAndCrew = VUDetailsCursorHelper.getCast(originalCursor);
        List<Person> crew = VUDetailsCursorHelper.getCrew(originalCursor);
        String contributor = VUDetailTextFormatter.getContributorText(
                mContext, castAndCrew, crew);
        LargeInformation information = null;
        if (!TextUtils.isEmpty(contributor)) {
            String title = mContext.getString(R.string.mv_detailview_cast_crew_header_txt);
            information = new LargeInformation(title, contributor);
            information.setBGColor(0);
        }
        return information;
    }

    private String createCompanyAndCopyright(Cursor cursor) {
        String company = VUDetailsCursorHelper.getCompanyName(cursor);
        String copyright = VUDetailsCursorHelper.getCopyRight(cursor);
        return VUDetailTextFormatter.getCompanyAndCopyright(company, copyright);
    }

}
