package com.sonyericsson.video.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.AudioLanguageTLV;
import com.draratro.snei.np.nativeclient.tlv.CastTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingDescriptorTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CrewTLV;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuEntitlementInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuInfoTLV;
import com.sonyericsson.video.vuplugin.coreservice.TVInfo;
import com.sonyericsson.video.vuplugin.coreservice.VUProductInfo;
import com.sonyericsson.video.vuplugin.device.DeviceCapabilityChecker;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuEntitlement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ProductInfoParser class parses and fills productInfo bean based on Native client library return.
 */
final class ProductInfoParser {

    /** Value for VideoType: content link. */
    private static final long TYPE_ID_CONTENT_LINK = 0L;
    /** Value for VideoType: film. */
    private static final long TYPE_ID_FILM = 1L;
    /** Value for VideoType: tv bundle. */
    private static final long TYPE_ID_TV_BUNDLE = 2L;
    /** Value for VideoType: tv episode. */
    private static final long TYPE_ID_TV_EPISODE = 3L;
    /** Value for VideoType: music video. */
    private static final long TYPE_ID_MUSIC_VIDEO = 4L;

    /** String for VideoType: content link. */
    private static final String TYPE_STRING_CONTENT_LINK = "content_link";
    /** String for VideoType: film. */
    private static final String TYPE_STRING_FILM = "film";
    /** String for VideoType: tv bundle. */
    private static final String TYPE_STRING_TV_BUNDLE = "tv_bundle";
    /** String for VideoType: tv episode. */
    private static final String TYPE_STRING_TV_EPISODE = "tv_episode";
    /** String for VideoType: music video. */
    private static final String TYPE_STRING_MUSIC_VIDEO = "musicvideo";

    /**
     * put each info (Cast Crew List etc.) into VUProudctInfo bean.
     *
     * @param videoProductInfo native library data form
     * @param builder product data bean
     * @param currencyInfo currencyInfo for prize display
     */
    static void parseProductInfo(VideoProductInfoTLV videoProductInfo,
            VUProductInfo.Builder builder, CurrencyInfoTLV currencyInfo) {
        // Only videoProductInfo is checked here; a null currencyInfo is allowed and leaves the
        // translated price null.
        if (videoProductInfo == null) {
            throw new IllegalArgumentException(
                    "Null parameter is not allowed");
        }
        // name
        final StringTLV productName = videoProductInfo.getProductName();
        if (productName != null) {
            builder.setName(productName.getValue());
        }
        // image url
        final StringTLV imageUrl = videoProductInfo.getImageUrlTLV();
        if (imageUrl != null) {
            builder.setImageUrl(imageUrl.getValue());
        }
        // video type
        if (videoProductInfo.getVideoType() == TYPE_ID_CONTENT_LINK) {
            builder.setType(TYPE_STRING_CONTENT_LINK);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_FILM) {
            builder.setType(TYPE_STRING_FILM);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_TV_BUNDLE) {
            builder.setType(TYPE_STRING_TV_BUNDLE);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_TV_EPISODE) {
            builder.setType(TYPE_STRING_TV_EPISODE);
        } else if (videoProductInfo.getVideoType() == TYPE_ID_MUSIC_VIDEO) {
            builder.setType(TYPE_STRING_MUSIC_VIDEO);
        }
        // longDescription
        final StringTLV description = videoProductInfo.getProductLongDescription();
        if (description != null) {
            builder.setDescription(description.getValue());
        }
        // short description
        final StringTLV shortDescription = videoProductInfo.getProductShortDescription();
        if (shortDescription != null) {
            builder.setShortDescription(shortDescription.getValue());
        }
        // legal
        final StringTLV legalDescription = videoProductInfo.getLegalDescription();
        if (legalDescription != null) {
            builder.setLegalDescription(legalDescription.getValue());
        }
        // preview URL
        final StringTLV previewUrl = videoProductInfo.getPreviewUrlTLV();
        if (previewUrl != null) {
            builder.setPreviewUrl(previewUrl.getValue());
        }
        // sp name
        final StringTLV spName = videoProductInfo.getSpNameTLV();
        if (spName != null) {
            builder.setSpName(spName.getValue());
        }
        // company name
        final StringTLV companyName = videoProductInfo.getProductionCompanyTLV();
        if (companyName != null) {
            builder.setCompanyName(companyName.getValue());
        }
        // tv info
        final TvInfoTLV tvInfoTLV = videoProductInfo.getTvInfoTLV();
        // The TV info TLV is passed on even when null, unlike the string fields, which are skipped
        // when absent.
        final TVInfo tvInfo = TVInfoParser.parse(tvInfoTLV);
        builder.setTVInfo(tvInfo);
        // copy right
        final StringTLV copyright = videoProductInfo.getCopyRightNotice();
        if (copyright != null) {
            builder.setCopyRight(copyright.getValue());
        }
        // release year
        builder.setReleaseYear(videoProductInfo.getOriginalReleaseYear());
        // cast list
        final ListTLV castTLVList = videoProductInfo.getCastTLVList();
        if (castTLVList != null) {
            setCastList(builder, castTLVList);
        }
        // genre list
        final ListTLV genreTLVList = videoProductInfo.getGenreTLVList();
        if (genreTLVList != null) {
            setGenreList(builder, genreTLVList);
        }
        // crew list
        final ListTLV crewTLVList = videoProductInfo.getCrewTLVList();
        if (crewTLVList != null) {
            setCrewList(builder, crewTLVList);
        }
        // sku list
        final ListTLV skuTLVList = videoProductInfo.getVideoSkuInfoTLVList();
        if (skuTLVList != null) {
            setSkuList(builder, skuTLVList, currencyInfo);
        }
        // rate list
        final ListTLV rateTLVList = videoProductInfo.getContentRatingInfoList();
        if (rateTLVList != null) {
            setRateList(builder, rateTLVList);
        }
    }

    /**
     * put each rate content into VUProductInfo.Builder class.
     *
     * @param builder product info bean
     * @param rateTLVList rate list info
     */
    private static void setRateList(VUProductInfo.Builder builder, ListTLV rateTLVList) {
        // get a List from tlv list.
        List<TLV> rateList = rateTLVList.getTlvList();
        // In every list loop, a cast on null does not throw, so null entries need their own check;
        // entries of another TLV type are skipped through ClassCastException.
        int rateNumber = rateList.size();
        // put the value into Rate class and put addRate() method.
        for (int i = 0; i < rateNumber; ++i) {
            ContentRatingInfoTLV rateTLV;
            try {
                rateTLV = (ContentRatingInfoTLV)rateList.get(i);
                if (rateTLV == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            builder.addRate(parseRate(rateTLV));
        }
    }

    /**
     * put each rate information to Rate object. inner for setRateList.
     *
     * @param ratingInfo native library data form
     * @return return rate object class
     */
    private static VUProductInfo.Rate parseRate(ContentRatingInfoTLV ratingInfo) {
        String ratingSystem = ratingInfo.getRatingSystem();
        String imageUrl = null;
        // getImageTLV may return null.
        StringTLV imageUrlTLV = ratingInfo.getImageUrlTLV();
        if (imageUrlTLV != null) {
            imageUrl = imageUrlTLV.getValue();
        }
        VUProductInfo.Rate rate =
                new VUProductInfo.Rate(ratingSystem, imageUrl);
        // descriptors list
        final ListTLV rateDescriptors = ratingInfo.getContentRatingDescList();
        if (rateDescriptors != null) {
            List<TLV> rateDescriptorsList = rateDescriptors.getTlvList();
            for (TLV tlv : rateDescriptorsList) {
                ContentRatingDescriptorTLV rateDescriptor;
                try {
                    rateDescriptor = (ContentRatingDescriptorTLV)tlv;
                    if (rateDescriptor == null) {
                        continue;
                    }
                } catch (ClassCastException e) {
                    continue;
                }
                String descriptorImageUrl = null;
                StringTLV desImageUrl = rateDescriptor.getImageUrlTLV();
                if (desImageUrl != null) {
                    descriptorImageUrl = desImageUrl.getValue();
                }
                String description = null;
                StringTLV descriptionTLV = rateDescriptor.getImageUrlTLV();
                if (descriptionTLV != null) {
                    description = descriptionTLV.getValue();
                }
                VUProductInfo.RatingDescriptor des =
                        new VUProductInfo.RatingDescriptor(rateDescriptor.getDescriptorType(),
                                descriptorImageUrl, description);
                rate.addDescriptor(des);
            }
        }
        return rate;
    }

    /**
     * put each cast content into VUProductInfo.Builder class.
     *
     * @param builder product data bean
     * @param castTLVList native library data form
     */
    private static void setCastList(VUProductInfo.Builder builder, ListTLV castTLVList) {
        // get a List from tlv list.
        List<TLV> castList = castTLVList.getTlvList();
        for (int i = 0; i < castList.size(); i++) {
            CastTLV castTLV;
            try {
                castTLV = (CastTLV)castList.get(i);
                if (castTLV == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            StringTLV name = castTLV.getCastNameTLV();
            StringTLV role = castTLV.getCastRoleTLV();
            // A cast member is added only when both name and role are present; otherwise the entry
            // is dropped.
            if (name != null && role != null) {
                builder.addCast(name.getValue(), role.getValue());
            }
        }
    }

    /**
     * put each genre content into VUProductInfo.Builder class.
     *
     * @param builder product data bean
     * @param genreTLVList native library data form
     */
    private static void setGenreList(VUProductInfo.Builder builder, ListTLV genreTLVList) {
        // get a List from tlv list.
        List<TLV> genreList = genreTLVList.getTlvList();
        int genreNumber = genreList.size();
        // put the value into the builder with addGenre() method.
        for (int i = 0; i < genreNumber; ++i) {
            StringTLV genre;
            try {
                genre = (StringTLV)genreList.get(i);
                if (genre == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            builder.addGenre(genre.getValue());
        }
    }

    /**
     * put each crew content into VUProductInfo.Builder class.
     *
     * @param builder product data bean
     * @param crewTLVList native library data form
     */
    private static void setCrewList(VUProductInfo.Builder builder, ListTLV crewTLVList) {
        // get a List from tlv list.
        List<TLV> crewList = crewTLVList.getTlvList();
        int crewNumber = crewList.size();
        // put the value into the builder with addCrew() method.
        for (int i = 0; i < crewNumber; ++i) {
            CrewTLV crewTLV;
            try {
                crewTLV = (CrewTLV)crewList.get(i);
                if (crewTLV == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            StringTLV name = crewTLV.getCrewName();
            // The crew role is numeric and is stored as its decimal string, so role 3 becomes "3".
            String role = String.valueOf(crewTLV.getCrewRole());
            // A crew entry needs only a name; the role string always exists.
            if (name != null) {
                builder.addCrew(name.getValue(), role);
            }
        }
    }

    /**
     * put each sku content into builder class.
     *
     * @param builder product data bean
     * @param skuTLVList native library data form
     * @param currencyInfo currencyInfo for prize display
     */
    private static void setSkuList(VUProductInfo.Builder builder, ListTLV skuTLVList,
            CurrencyInfoTLV currencyInfo) {
        // get a List from tlv list.
        List<TLV> skuList = skuTLVList.getTlvList();
        int skuNumber = skuList.size();
        // put the value into Sku class and put addSku() method.
        for (int i = 0; i < skuNumber; ++i) {
            VideoSkuInfoTLV skuTLV;
            try {
                skuTLV = (VideoSkuInfoTLV)skuList.get(i);
                if (skuTLV == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            // set parameters of Sku.
            Sku.Builder skuBuilder = new Sku.Builder(skuTLV.getSkuId());
            List<SkuEntitlement> skuEntitlementList =
                    getSkuEntitlementList(skuTLV.getVideoSkuEntitlementInfoList());
            // the size is taken from the SD entitlement.
            long size = getSize(skuEntitlementList);
            // get/create price.
            String translatedPrice = translatePrice(skuTLV.getPrice(), currencyInfo);

            // get audio language list.
            List<Sku.AudioInfo> audioLanguageList =
                    getAudioLanguageList(skuTLV.getAudioLanguageList());
            // get subtitle language list.
            List<String> subtitleLanguageList =
                    getSubtitleLanguageList(skuTLV.getSubtitleLanguageList());

            Sku sku = skuBuilder
                    .setResolution(skuTLV.getResolutionTLV().getValue())
                    .setSize(size)
                    .setAvailabilityStartDate(skuTLV.getAvailabilityStartDate())
                    .setAvailabilityEndDate(skuTLV.getAvailabilityEndDate())
                    .setExpirationAbsolute(skuTLV.getExpirationAbsolute())
                    .setFirstPlayExpiration(skuTLV.getFirstPlayExpiration())
                    .setCountUntilExpiration(skuTLV.getCountUntilExpiration())
                    .setDownloadable((1 == skuTLV.getDownloadable()))
                    .setPrice(skuTLV.getPrice())
                    .setTranslatedPrice(translatedPrice)
                    // runtimes are in seconds
                    .setDuration(skuTLV.getRuntime() * 1000L) // convert to ms
                    .setSalesType(skuTLV.getSalesType())
                    .setTimeUntilExpiration(skuTLV.getTimeUntilExpiration())
                    .setSkuType(skuTLV.getSkuType())
                    .setAnnotation(skuTLV.getAnnotations())
                    .setAspectRatio(skuTLV.getAspectRatio())
                    .setSkuEntitlement(skuEntitlementList)
                    .setAudioLanguage(audioLanguageList)
                    .setSubtitleLanguage(subtitleLanguageList)
                    .setAbsCapability(isAbsCapable())
                    .build();
            builder.addSku(sku);
        }
    }

    /**
     * return the content size of the SD entitlement; if there is more than one,
     * the last one wins.
     *
     * @param skuEntitlementList the SkuEntitlement of one SKU
     * @return the size of the content, or 0 if the size is not determined
     */
    private static long getSize(List<SkuEntitlement> skuEntitlementList) {
        long ret = 0;
        for (SkuEntitlement entitlement : skuEntitlementList) {
            // The loop keeps overwriting ret, so with several SD entitlements the size of the last
            // one is used.
            if (entitlement.getDrmtype() == SkuEntitlement.DrmType.VIDEO_SD) {
                ret = entitlement.getSize();
            }
        }
        return ret;
    }

    /**
     * convert each skuEntitlement content into a SkuEntitlement.
     *
     * @param skuEntitlementInfo native library data form
     * @return skuEntitlement list
     */
    private static List<SkuEntitlement> getSkuEntitlementList(
            final ListTLV skuEntitlementInfo) {
        List<SkuEntitlement> ret = new ArrayList<SkuEntitlement>();
        // get a List from tlv list.
        final List<TLV> skuEntitlementList = skuEntitlementInfo.getTlvList();
        int skuEntNum = skuEntitlementList.size();
        // build a SkuEntitlement for each entry and add it to the list.
        for (int i = 0; i < skuEntNum; ++i) {
            VideoSkuEntitlementInfoTLV skuEntInfo;
            try {
                skuEntInfo = (VideoSkuEntitlementInfoTLV)skuEntitlementList.get(i);
                if (skuEntInfo == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            // Content id is numeric and stored as its decimal string.
            final SkuEntitlement skuEntitlement = new SkuEntitlement.Builder()
                    .setContentId(String.valueOf(skuEntInfo.getContentId()))
                    .setPreviewUrl(skuEntInfo.getPreviewUrlTLV().getValue())
                    .setResolution(skuEntInfo.getResolutionTLV().getValue())
                    .setDrmType(skuEntInfo.getDrmType())
                    .setSalesType(skuEntInfo.getSalesType())
                    .setPlatformIds(skuEntInfo.getPlatformIds())
                    .setRuntime(skuEntInfo.getRuntime())
                    .setAspectRatio(skuEntInfo.getAspectRatio())
                    .setSize(skuEntInfo.getDrmContentPackageSize())
                    .build();
            ret.add(skuEntitlement);
        }
        return ret;
    }

    /**
     * convert each audio language content into an AudioInfo.
     *
     * @param audioLanguageListInfo native library data form
     * @return audio list
     */
    private static List<Sku.AudioInfo> getAudioLanguageList(final ListTLV audioLanguageListInfo) {
        List<Sku.AudioInfo> ret = new ArrayList<Sku.AudioInfo>();
        // get a List from tlv list.
        final List<TLV> audioLanguageList = audioLanguageListInfo.getTlvList();
        int num = audioLanguageList.size();
        // build an AudioInfo for each entry and add it to the list.
        for (int i = 0; i < num; ++i) {
            AudioLanguageTLV audioInfo;
            try {
                audioInfo = (AudioLanguageTLV)audioLanguageList.get(i);
                if (audioInfo == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            ret.add(new Sku.AudioInfo(audioInfo.getAudioLanguage(), audioInfo.getAudioType()));
        }
        return ret;
    }

    /**
     * collect each subtitle language content.
     *
     * @param subtitleLanguageListInfo native library data form
     * @return subtitle list
     */
    private static List<String> getSubtitleLanguageList(final ListTLV subtitleLanguageListInfo) {
        List<String> ret = new ArrayList<String>();
        // get a List from tlv list.
        final List<TLV> subtitleLanguageList = subtitleLanguageListInfo.getTlvList();
        int num = subtitleLanguageList.size();
        // add the value of each entry to the list.
        for (int i = 0; i < num; ++i) {
            StringTLV subtitle;
            try {
                subtitle = (StringTLV)subtitleLanguageList.get(i);
                if (subtitle == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            ret.add(subtitle.getValue());
        }
        return ret;
    }

    private static final int CURRENCY_DECIMAL_POS_CALC_BASE = 10;
    private static final String CURRENCY_THOUSAND_FORMAT = "#,###";
    private static final int CURRENCY_SYMBOL_SPACE_NEED = 1;
    private static final int CURRENCY_SYMBOL_POS = 0;

    /**
     * translated price financial format shall be provided with this function.
     *
     * @param price price for present
     * @param currencyInfo currency info
     * @return format complete price string
     */
    private static String translatePrice(final long price, final CurrencyInfoTLV currencyInfo) {
        String ret = null;
        if (null == currencyInfo) {
            return ret;
        }
        // get the thousand position if the thousand separator tlv exist
        String thousandSeparator = "";
        if (null != currencyInfo.getThousandSeparatorTLV()) {
            thousandSeparator = currencyInfo.getThousandSeparatorTLV().getValue();
        }
        // invalid value check
        if (1 != thousandSeparator.length()) {
            return ret;
        }

        String decimalLetter = "";
        if (null != currencyInfo.getDecimalLetterTLV()) {
            decimalLetter = currencyInfo.getDecimalLetterTLV().getValue();
        }

        // get the decimal position
        final int decimalPos = (int)currencyInfo.getDecimalPosition();
        // calc pow(10, decimalPos)
        long baseNum = 1L;
        // Builds 10 to the power decimalPos with a loop; decimalPos 0 leaves baseNum at 1, so the
        // whole price becomes the integer part.
        for (int i = 0; i < decimalPos; ++i) {
            baseNum *= CURRENCY_DECIMAL_POS_CALC_BASE;
        }

        long valUpper = price / baseNum;
        String valLower = "";
        if (decimalPos > 0) {
            // With decimalPos 2 this builds the pattern "%02d", so a remainder of 5 prints as "05"
            // and keeps its leading zero.
            final String lowerFormatter = String.format(Locale.US, "%%0%dd", decimalPos);
            // The remainder is taken as an absolute value, so a sign can only come from the upper
            // part.
            valLower = String.format(lowerFormatter, Math.abs(price % baseNum));
        }

        // The "#,###" pattern groups in threes, so 1234 with separator "," formats as "1,234".
        final DecimalFormat decFmt = new DecimalFormat(CURRENCY_THOUSAND_FORMAT);
        DecimalFormatSymbols fmtSym = decFmt.getDecimalFormatSymbols();
        if (null == fmtSym) {
            return null;
        }
        fmtSym.setGroupingSeparator(thousandSeparator.charAt(0));
        decFmt.setDecimalFormatSymbols(fmtSym);

        String parsedUpper = decFmt.format(valUpper);
        // Worked example: with decimal letter "." the price becomes "1,234.56".
        if (0 != decimalPos) {
            parsedUpper += decimalLetter + valLower;
        }

        String spaceLetter = "";
        // A space between symbol and amount is added only when the flag is exactly 1.
        if (CURRENCY_SYMBOL_SPACE_NEED == currencyInfo.getSymbolWithSpace()) {
            spaceLetter = " ";
        }

        // Position 0 puts the symbol first, as in "$ 1,234.56"; any other value puts it last, as
        // in "1,234.56 $".
        if (CURRENCY_SYMBOL_POS == currencyInfo.getSymbolPosition()) {
            ret = currencyInfo.getSymbol() + spaceLetter + parsedUpper;
        } else {
            ret = parsedUpper + spaceLetter + currencyInfo.getSymbol();
        }

        return ret;
    }

    /**
     * to check if the device supports ABS playback for SD video.
     *
     * @return true if the device supports ABS playback for SD video
     */
    private static boolean isAbsCapable() {
        return DeviceCapabilityChecker.getInstance().isSupportAbsPlayback(
                DeviceCapabilityChecker.VideoType.SD);
    }

}
