/*
 * Reads one voucher SKU record for viewable media from a byte array, then renders it as indented
 * text. Parsing reads a fixed run of 32-bit and 64-bit fields from just past the header, then
 * hands the rest of the buffer to a TLVParser for nested string, info and list entries. The
 * protocol version decides whether the hdAvailability slot holds a value, and the isVideo,
 * isComics and isGame checks decide which nested entries are read and which labels are printed.
 * Getters return parsed values only after pack has run; before that they hold 0 or null.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;
import java.util.List;

/**
 * Holds the decoded fields; the only way shown to fill most of them is pack, and only three have
 * setters.
 */
public class VoucherSkuViewableMediaSubInfoTLV extends TLV {
	/**
	 * Byte widths of the fixed fields as they are laid out in the buffer; pack advances its offset
	 * by the matching constant after each read.
	 */
	public static final int PURCHASABILITY_FLAG_LENGTH         = 4;
	public static final int ANNOTATIONS_LENGTH                 = 4;
	public static final int DOWNLOADABLE_LENGTH                = 4;
	public static final int PRICE_LENGTH                       = 4;
	public static final int COUNT_UNTIL_EXPIRATION_LENGTH      = 4;
	public static final int TIME_UNTIL_EXPIRATION_LENGTH       = 4;
	public static final int FIRST_PLAY_EXPIRATION_LENGTH       = 4;
	public static final int EXPIRATION_ABSOLUTE_LENGTH         = 8;
	public static final int VIDEO_TYPE_LENGTH                  = 4;
	public static final int VIDEO_SKU_TYPE_LENGTH              = 4;
	public static final int RUNTIME_LENGTH                     = 4;
	public static final int SALES_TYPE_LENGTH                  = 4;
	public static final int AVAILABILITY_START_DATA_LENGTH     = 8;
	public static final int AVAILABILITY_END_DATA_LENGTH       = 8;
	public static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH    = 8;
	public static final int ORIGINAL_RELEASE_YEAR_LENGTH       = 4;
	public static final int HD_AVAILABILITY_LENGTH             = 4;
	public static final int ASPECT_RATIO_LENGTH                = 4;


	/**
	 * Numeric fields start at 0 and keep that value when pack skips their slot or never reads
	 * them.
	 */
	private long originalReleaseYear       = 0;
	private long videoType                 = 0;
	private long hdAvailability            = 0;
	private long countUntilExpiration      = 0;
	private long timeUntilExpiration       = 0;
	private long purchasabilityFlag        = 0;
	private long annotations               = 0;
	private long downloadable              = 0;
	private long price                     = 0;
	/**
	 * One slot shared by two meanings: toTlvString prints it as runtime for video and as
	 * numberOfPages for comics.
	 */
	private long mediaLength               = 0;
	private long videoSkuType              = 0;
	private long salesType                 = 0;
	private long firstPlayExpiration       = 0;
	private long expirationAbsolute        = 0;
	private long availabilityStartDate     = 0;
	private long availabilityEndDate       = 0;
	private long aspectRatio               = 0;
	private long drmContentPackageSize     = 0;
	/**
	 * The video preview URL read as a single string entry, while previewUrlList holds a list of
	 * them; both can be set by one pack call.
	 */
	private StringTLV previewUrlTLV        = null;
	private ListTLV previewUrlList         = null;
	private ListTLV genreList              = null;
	private ListTLV castList               = null;
	private ListTLV crewList               = null;
	private StringTLV productionCompany    = null;
	private TvInfoTLV tvInfo               = null;
	private ComicsInfoTLV comicInfo        = null;
	private StringTLV copyRightNotice      = null;
	private StringTLV resolutionTLV        = null;
	/**
	 * Each list field is filled by matching a ListTLV's inner tag in pack, so it stays null when
	 * no list with that tag is present.
	 */
	private ListTLV audioLanguageList            = null;
	private ListTLV subtitleLanguageList         = null;
	private ListTLV videoSkuEntitlementInfoList  = null;
	private ListTLV comicSkuEntitlementInfoList  = null;
	private ListTLV gameSkuEntitlementInfoList   = null;

	public VoucherSkuViewableMediaSubInfoTLV(Tag tag) {
		super(tag);
	}

	public long getOriginalReleaseYear() {
		return originalReleaseYear;
	}

	public long getVideoType() {
		return videoType;
	}

	public long getHdAvailability() {
		return hdAvailability;
	}

	public long getCountUntilExpiration() {
		return countUntilExpiration;
	}

	public long getTimeUntilExpiration() {
		return timeUntilExpiration;
	}

	public long getMediaLength() {
		return mediaLength;
	}

	/**
	 * Alias for getMediaLength, so both names return the same value.
	 */
	public long getRuntime() {
		return getMediaLength();
	}

	public long getVideoSkuType() {
		return videoSkuType;
	}

	public long getSalesType() {
		return salesType;
	}

	public long getFirstPlayExpiration() {
		return firstPlayExpiration;
	}

	public long getExpirationAbsolute() {
		return expirationAbsolute;
	}

	public long getAvailabilityStartDate() {
		return availabilityStartDate;
	}

	public long getAvailabilityEndDate() {
		return availabilityEndDate;
	}

	public long getAspectRatio() {
		return aspectRatio;
	}

	public long getDrmContentPackageSize() {
		return drmContentPackageSize;
	}

	public StringTLV getPreviewUrlTLV() {
		return previewUrlTLV;
	}

	public ListTLV getGenreList() {
		return genreList;
	}

	public ListTLV getCastList() {
		return castList;
	}

	public ListTLV getCrewList() {
		return crewList;
	}

	public StringTLV getProductionCompany() {
		return productionCompany;
	}
	
	public TvInfoTLV getTvInfoTLV() {
		return tvInfo;
	}

	public ComicsInfoTLV getComicInfo() {
		return comicInfo;
	}

	public StringTLV getCopyRightNotice() {
		return copyRightNotice;
	}

	public StringTLV getResolutionTLV() {
		return resolutionTLV;
	}

	public ListTLV getAudioLanguageTLV() {
		return audioLanguageList;
	}

	public ListTLV getSubtitleLanguageTLV() {
		return subtitleLanguageList;
	}

	public ListTLV getVideoSkuEntitlementInfoTLV() {
		return videoSkuEntitlementInfoList;
	}

	public ListTLV getComicSkuEntitlementInfoList() {
		return comicSkuEntitlementInfoList;
	}

	public ListTLV getGameSkuEntitlementInfoList() {
		return gameSkuEntitlementInfoList;
	}

	public long getDownloadable() {
		return downloadable;
	}

	public long getPurchasabilityFlag() {
		return purchasabilityFlag;
	}

	public long getPrice() {
		return price;
	}

	public ListTLV getPreviewUrlList() {
		return previewUrlList;
	}

	public void setOriginalReleaseYear(long originalReleaseYear) {
		this.originalReleaseYear = originalReleaseYear;
	}

	public void setHdAvailability(long hdAvailability) {
		this.hdAvailability = hdAvailability;
	}

	public void setPreviewUrlTLV(StringTLV previewUrlTLV) {
		this.previewUrlTLV = previewUrlTLV;
	}

	/**
	 * Parses rather than writes: after super.pack, it reads fields from data and returns whatever
	 * super.pack returned. Field order matters, since each read depends on the offset left by the
	 * one before.
	 */
	@Override
	public int pack(byte[] data) throws NativeClientException {

		// Must run first so the header, and the protocolVersion used below, are set before the
		// version checks and the parser.
		int length = super.pack(data);
		// fields start right after the 4-byte TLV header
		int offset = HEADER_LENGTH;
		{
			// The 4-byte fields are read with getUInt32 into a long, so the full unsigned range
			// fits.
			originalReleaseYear = BinaryUtil.getUInt32(data, offset);
			offset += ORIGINAL_RELEASE_YEAR_LENGTH;
		}
		{
			videoType = BinaryUtil.getUInt32(data, offset);
			offset += VIDEO_TYPE_LENGTH;
		}
		{
			/*
			 * From media server version 12 on, the hdAvailability slot is
			 * still present but no longer carries a value.
			 */
			if(super.isSupportedVersion(12)) {
				// The slot is still skipped, so later fields keep their positions; hdAvailability
				// keeps its earlier value, which is 0 unless the setter changed it.
				offset += HD_AVAILABILITY_LENGTH;
			} else {
				hdAvailability = BinaryUtil.getUInt32(data, offset);
				offset += HD_AVAILABILITY_LENGTH;
			}
		}
		{
			countUntilExpiration = BinaryUtil.getUInt32(data, offset);
			offset += COUNT_UNTIL_EXPIRATION_LENGTH;
		}
		{
			timeUntilExpiration = BinaryUtil.getUInt32(data, offset);
			offset += TIME_UNTIL_EXPIRATION_LENGTH;
		}
		// purchasabilityFlag, annotations, downloadable and price are not part of the payload
		{
			// The payload has no bytes for the four unread fields, so runtime directly follows
			// timeUntilExpiration.
			mediaLength = BinaryUtil.getUInt32(data, offset);
			offset += RUNTIME_LENGTH;
		}
		{
			videoSkuType = BinaryUtil.getUInt32(data, offset);
			offset += VIDEO_SKU_TYPE_LENGTH;
		}
		{
			salesType = BinaryUtil.getUInt32(data, offset);
			offset += SALES_TYPE_LENGTH;
		}
		{
			firstPlayExpiration = BinaryUtil.getUInt32(data, offset);
			offset += FIRST_PLAY_EXPIRATION_LENGTH;
		}
		{
			// The three timestamps use 8 bytes each, so together they move the offset by 24.
			expirationAbsolute = BinaryUtil.getTimestamp(data, offset);
			offset += EXPIRATION_ABSOLUTE_LENGTH;
		}
		{
			availabilityStartDate = BinaryUtil.getTimestamp(data, offset);
			offset += AVAILABILITY_START_DATA_LENGTH;
		}
		{
			availabilityEndDate = BinaryUtil.getTimestamp(data, offset);
			offset += AVAILABILITY_END_DATA_LENGTH;
		}
		{
			aspectRatio = BinaryUtil.getUInt32(data, offset);
			offset += ASPECT_RATIO_LENGTH;
		}
		{
			// Last fixed field. The fixed part totals 72 bytes: nine 4-byte fields (36), three
			// timestamps (24), aspect ratio (4) and this 8-byte size (8), so nested entries begin
			// at HEADER_LENGTH + 72.
			drmContentPackageSize = BinaryUtil.getLong64(data, offset);
			offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH;
		}

		{
			// The parser starts at the offset reached above and uses the same protocol version as
			// this record.
			TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
			// In this class isVideo and isComics return false, so these required reads run only
			// for a type where they return true.
			if(isVideo()) {
				previewUrlTLV = (StringTLV)parser.getInstance(Tag.PREVIEW_URL_TLV);
			}

			if(isVideo() || isComics()) {
				productionCompany = (StringTLV)parser.getInstance(Tag.PRODUCTION_COMPANY_TLV);
			}

			if(isVideo()) {
				// TV info and comic info are mutually exclusive: the else-if means a type that
				// reports both video and comics reads only tvInfo.
				tvInfo = (TvInfoTLV)parser.getOptionalInstance(Tag.TV_INFO_TLV);
			} else if(isComics()){
				comicInfo = (ComicsInfoTLV)parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
			}

			copyRightNotice = (StringTLV)parser.getOptionalInstance(Tag.COPY_RIGHT_NOTICE_TLV);
			resolutionTLV = (StringTLV)parser.getOptionalInstance(Tag.RESOLUTION_TLV);

			// The raw-type double cast lets the parser's result be used as ListTLV elements; a
			// non-ListTLV element would fail with ClassCastException in the loop.
			List<ListTLV> listTLVList = (List<ListTLV>)(List)parser.getInstances(Tag.LIST);
			// Each list is routed by inner tag; a second list with the same tag replaces the
			// first, and lists with any other inner tag are dropped.
			for(ListTLV listTLV : listTLVList) {
				if(listTLV.getInnerTag() == Tag.GENRE_TLV) {
					genreList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.CAST_TLV) {
					castList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.CREW_TLV) {
					crewList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.AUDIO_LANGUAGE_TLV) {
					audioLanguageList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.SUBTITLE_LANGUAGE_TLV) {
					subtitleLanguageList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV) {
					videoSkuEntitlementInfoList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.PREVIEW_URL_TLV) {
					previewUrlList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.COMIC_SKU_ENTITLEMENT_INFO_TLV) {
					comicSkuEntitlementInfoList = listTLV;
				} else if(listTLV.getInnerTag() == Tag.GAME_SKU_ENTITLEMENT_INFO_TLV) {
					gameSkuEntitlementInfoList = listTLV;
				}
			}
		}

		// The length comes from the header, not from the offset reached by the reads above.
		return length;
	}

	/**
	 * Builds a multi-line dump. The label column is padded to a fixed width so values line up, and
	 * nested entries are printed one or two levels deeper.
	 */
	@Override
	public String toTlvString(int level) {
		// indent is computed once from the incoming level, so every label of this record shares
		// one indent even after level is raised below.
		StringBuilder sb = super.toTlvHeaderString(level);
		final String indent = super.getIndentStr(level);

		sb.append(indent); sb.append("originalReleaseYear:        " + this.originalReleaseYear + "\n");

		sb.append(indent);
		// The same slot is labelled by media type, and the value is printed either way.
		if(isVideo()) {
			sb.append("videoContentType:           " + this.videoType + "\n");
		} else {
			/*
			 * Non-video types carry a reserved field here.
			 */
			sb.append("reserved(0):                " + this.videoType + "\n");
		}

		{
			// The indent is added before the version check, so it is written even when the branch
			// below prints nothing.
			sb.append(indent);

			/*
			 * From media server version 12 on, hdAvailability no longer carries a value.
			 */
			if(!super.isSupportedVersion(12)) {
				if(isVideo()) {
					// Below version 12 a video record shows HDAvailability only before version 8;
					// from 8 to 11, for example, the slot is labelled reserved.
					if(super.isSupportedVersion(8)) {
						sb.append("reserved(0):                " + this.hdAvailability + "\n");
					} else {
						sb.append("HDAvailability:             " + this.hdAvailability + "\n");
					}
				} else {
					sb.append("reserved(0):                " + this.hdAvailability + "\n");
				}
			}
		}

		sb.append(indent); sb.append("countUntilExpiration:       " + this.countUntilExpiration + "\n");
		sb.append(indent); sb.append("timeUntilExpiration:        " + this.timeUntilExpiration + "\n");

		// the following four fields are never parsed and always print their defaults
		sb.append(indent); sb.append("purchasabilityFlag:         " + this.purchasabilityFlag + "\n");
		// Printed as binary from its low 32 bits; a value of 5, for example, shows as 101.
		sb.append(indent); sb.append("annotations:                " + Integer.toBinaryString((int)this.annotations) + "\n");
		sb.append(indent); sb.append("downloadable:               " + this.downloadable + "\n");
		sb.append(indent); sb.append("price:                      " + this.price + "\n");

		sb.append(indent);
		// Other types print nothing for this slot except the indent appended just above.
		if(isVideo()) {
			sb.append("runtime:                    " + this.mediaLength + "\n");
		} else if(isComics()) {
			sb.append("numberOfPages:              " + this.mediaLength + "\n");
		}
		sb.append(indent); 
		if(isVideo()) {
			sb.append("videoSkuType:               " + this.videoSkuType + "\n");
		} else {
			/*
			 * Non-video types carry a reserved field here.
			 */
			sb.append("reserved(0):                " + this.videoSkuType + "\n"); 
		}
		
		sb.append(indent); sb.append("salesType:                  " + this.salesType + "\n");
		sb.append(indent); sb.append("firstPlayExpiration:        " + this.firstPlayExpiration + "\n");
		// java.util.Date treats the long as milliseconds since the epoch, so 0 shows as the epoch
		// instant in the local time zone.
		sb.append(indent); sb.append("expirationAbsolute:         " + new Date(this.expirationAbsolute) + "\n");
		sb.append(indent); sb.append("availabilityStartDate:      " + new Date(this.availabilityStartDate) + "\n");
		sb.append(indent); sb.append("availabilityEndDate:        " + new Date(this.availabilityEndDate) + "\n");
		sb.append(indent);
		if(isVideo()) {
			sb.append("aspectRatio:                " + this.aspectRatio + "\n");
		} else {
			/*
			 * Non-video types carry a reserved field here.
			 */
			sb.append("reserved(0):                " + this.aspectRatio + "\n");
		}
		sb.append(indent); sb.append("drmContentPackageSize:      " + this.drmContentPackageSize+ "\n");
		sb.append(indent);
		// Nested entries below are rendered one level deeper than this record's own labels.
		level++;
		if(isVideo()) {
			sb.append("previewUrlTVL:              " + this.previewUrlTLV.toTlvString(level) + "\n");
		}

		sb.append(indent); sb.append("genreList:                  " + listToTlvString(this.genreList, level) + "\n");
		sb.append(indent); sb.append("castList:                   " + listToTlvString(this.castList, level) + "\n");
		sb.append(indent); sb.append("crewList:                   " + listToTlvString(this.crewList, level) + "\n");
		sb.append(indent);
		if(isVideo() || isComics()) {
			sb.append("productionCompany:          " + this.productionCompany.toTlvString(level) + "\n");
		}

		// tvInfo and comicInfo are set only by the matching branch in pack, so at most one is
		// printed.
		if(tvInfo != null) {
			sb.append(indent); sb.append("tvInfoTLV:                  " + this.tvInfo.toTlvString(level) + "\n");
		}

		if(comicInfo != null) {
			sb.append(indent); sb.append("comicInfoTLV:               " + this.comicInfo.toTlvString(level) + "\n");
		}
		
		if(copyRightNotice != null) {
			sb.append(indent); sb.append("copyRightNotice:            " + this.copyRightNotice.toTlvString(level) + "\n");
		}

		if(resolutionTLV != null) {
			sb.append(indent); sb.append("resolutionTLV:              " + this.resolutionTLV.toTlvString(level) + "\n");
		}

		if(previewUrlList != null) {
			sb.append(indent); sb.append("previewUrlList:             " + this.previewUrlList.toTlvString(level) + "\n");
		}

		// The language and entitlement lists go one more level deeper, two below the incoming
		// level.
		level++;
		sb.append(indent); sb.append("audioLanguageList:          " + listToTlvString(this.audioLanguageList, level) + "\n");
		sb.append(indent); sb.append("subtitleLanguageList:       " + listToTlvString(this.subtitleLanguageList, level) + "\n");
		sb.append(indent);
		// Only the entitlement list for the first matching media type is printed, checked in
		// video, comics, game order.
		if(isVideo()) {
			sb.append("videoSkuEntitlementInfoList:" + listToTlvString(this.videoSkuEntitlementInfoList, level) + "\n");
		} else if(isComics()) {
			sb.append("comicSkuEntitlementInfoList:" + listToTlvString(this.comicSkuEntitlementInfoList, level) + "\n");
		} else if(isGame()) {
			sb.append("gameSkuEntitlementInfoList:" + listToTlvString(this.gameSkuEntitlementInfoList, level) + "\n");
		}
		return sb.toString();
	}

	/**
	 * In this class all three type checks return false, so the type-specific branches in pack and
	 * toTlvString are skipped.
	 */
	public boolean isComics() {
		return false;
	}

	public boolean isVideo() {
		return false;
	}

	public boolean isGame() {
		return false;
	}

	/**
	 * Prints the text "null" for a missing list so the label line still appears.
	 */
	private static String listToTlvString(ListTLV list, int level) {
		return list == null ? "null" : list.toTlvString(level);
	}
}
