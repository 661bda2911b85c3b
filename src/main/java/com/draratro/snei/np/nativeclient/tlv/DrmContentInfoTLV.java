package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

/**
 * DRM CONTENT INFO TLV
 * 
 * <pre>
 * struct {
 * 	Type type;
 * 	int length; //32bit,unsignedint
 * 	uint8_t contentId[49];
 * 	uint32_t drmType;
 * 	uint32_t drmContentType;
 * 	uint32_t platformIds;
 * 	uint64_t package_size;
 * 	Timestamp beginDate;
 * 	Timestamp endDate;
 * 	uint_32t isDownloadable;
 * 	Timestamp releaseDate;
 * 	uint64_t gracePeriod[ver >= 5];
 * 	uint_32t activationType[ver >= 11];
 *     Timestamp downloadableDate[ver >= 15];
 *     uint_32t downloadableStatus[ver >= 15];
 *     uint_32t autoDownload[ver >= 15];
 * 	TLV[STRING_TLV] localLibraryPath1TLV;
 * 	TLV[STRING_TLV] localLibraryPath2TLV;
 * 	TLV[STRING_TLV] spNameTLV;
 * 	TLV[STRING_TLV] titleNameTLV;
 * 	TLV[STRING_TLV] imageUrlTLV;
 * 	TLV[STRING_TLV] contentUrlTLV;
 * 	TLV[DRM_VIDEO_CONTENT_SUB_INFO_TLV] videoSubInfo; //optional
 *         TLV[DRM_COMIC_CONTENT_SUB_INFO_TLV] comicSubInfo; //optional
 *         TLV[DRM_GAME_CONTENT_SUB_INFO_TLV] gameSubInfo; //optional
 *         TLV[PRODUCT_ID_TLV] productId; //optional
 *         [ver >= 5] TLV[LIST] rewardList; //optional
 * }
 * </pre>
 * 
 */
public class DrmContentInfoTLV extends TLV {
	/**
	 * Content ID length
	 */
	public static final int CONTENT_ID_LENGTH = 49;

	/**
	 * platform id length
	 */
	public static final int PLATFORM_IDS_LENGTH = 4;

	/**
	 * drm_type length
	 */
	public static final int DRM_TYPE_LENGTH = 4;

	/**
	 * drm_content_type length
	 */
	public static final int DRM_CONTENT_TYPE_LENGTH = 4;

	/**
	 * package_size length
	 */
	public static final int PACKAGE_SIZE_LENGTH = 8;

	/**
	 * begin_date length
	 */
	public static final int BEGIN_DATE_LENGTH = 8;

	/**
	 * grace_period length
	 */
	public static final int GRACE_PERIOD_LENGTH = 8;

	/**
	 * end_date length
	 */
	public static final int END_DATE_LENGTH = 8;

	/**
	 * is_downloadable length
	 */
	public static final int IS_DOWNLOADABLE_LENGTH = 4;

	/**
	 * release_date length
	 */
	public static final int RELEASE_DATE_LENGTH = 8;

	/**
	 * activation_type length
	 */
	public static final int ACTIVATION_TYPE_LENGTH = 4;

	/**
	 * downloadable_date length
	 */
	public static final int DOWNLOADABLE_DATE_LENGTH = 8;

	/**
	 * downloadable_status length
	 */
	public static final int DOWNLOADABLE_STATUS_LENGTH = 4;

	/**
	 * auto_download length
	 */
	public static final int AUTO_DOWNLOAD_LENGTH = 4;

	/**
	 * コンテンツID
	 */
	private String contentId = null;

	/**
	 * Drmの種別
	 */
	private long drmType = 0;

	/**
	 * DRMコンテンツの種別
	 */
	private long drmContentType = 0;

	/**
	 * プラットフォームID
	 */
	private long platformIds = 0;

	/**
	 * パッケージのサイズ
	 */
	private long packageSize = 0;

	/**
	 * コンテンツ消費期間の開始日付け
	 */
	private Date beginDate = null;

	/**
	 * コンテンツ消費期間の終了日
	 */
	private Date endDate = null;

	/**
	 * ダウンロード可能か
	 */
	private long isDownloadable = 0;

	/**
	 * 製品版リリース日.
	 * くわしくは{@link #getReleaseDate() getReleaseDate()}を参照
	 * 
	 */
	private Date releaseDate = null;

	/**
	 * Introduced in Version 5.
	 */
	private long gracePeriod = 0;

	/**
	 * Introduced in Version 11.
	 */
	private long activationType = 0;

	/**
	 * Introduced in Version 15.
	 */
	private Date downloadableDate = null;

	/**
	 * Introduced in Version 15.
	 */
	private long downloadableStatus = -1;

	/**
	 * Introduced in Version 15.
	 */
	private long autoDownload = -1;

	/**
	 * ローカルライブラリのパス1.
	 */
	private StringTLV localLibraryPath1TLV = null;

	/**
	 * ローカルライブラリのパス2.
	 */
	private StringTLV localLibraryPath2TLV = null;

	/**
	 * 提供元の名前
	 */
	private StringTLV spName = null;

	/**
	 * タイトル名
	 */
	private StringTLV titleName = null;

	/**
	 * イメージのURL
	 */
	private StringTLV imageUrl = null;

	/**
	 * コンテンツのURL.
	 */
	private StringTLV contentUrl = null;

	/**
	 * Video content info種別
	 */
	private VideoDrmContentSubInfoTLV videoSubInfo = null;

	/**
	 * Comic content info種別
	 */
	private ComicDrmContentSubInfoTLV comicSubInfo = null;

	/**
	 * Game content info種別
	 */
	private GameDrmContentSubInfoTLV gameSubInfo;

	/**
	 * Product ID
	 */
	private StringTLV productId = null;

	/**
	 * リワードリスト情報
	 */
	private ListTLV rewardList;

	/**
	 * Constructor
	 * 
	 * @param tag
	 *            type of the tag.
	 */
	public DrmContentInfoTLV(Tag tag) {
		super(tag);
	}

	/**
	 * コンテンツIDを返す
	 * 
	 * @return String型のコンテントID
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * DRM種別を返す.<br>
	 * 
	 * @return DRM種別(long値)
	 */
	public long getDrmType() {
		return drmType;
	}

	/**
	 * DRMコンテント種別を返す.
	 * 
	 * @return DRMコンテント種別(long値)
	 */
	public long getDrmContentType() {
		return drmContentType;
	}

	/**
	 * プラットフォームIDを返す.
	 * 
	 * @return プラットフォームID(long値)
	 */
	public long getPlatformIds() {
		return platformIds;
	}

	/**
	 * パッケージサイズを返す.
	 * 
	 * @return パッケージサイズ(long値)
	 */
	public long getPackageSize() {
		return packageSize;
	}

	/**
	 * コンテンツ利用可能期間の開始値を返す
	 * 
	 * @return コンテンツ利用可能期間の開始値(Date)
	 */
	public Date getBeginDate() {
		return beginDate;
	}

	/**
	 * コンテンツ利用可能期間の終了値を返す
	 * 
	 * @return コンテンツ利用可能期間の終了値(Date)
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * ダウンロード可能かを返す.
	 * 
	 * @return isDownloadable long型の値で表す。
	 */
	public long getIsDownloadable() {
		return isDownloadable;
	}

	/**
	 * 製品版リリース日の取得を行う
	 * 
	 * @return releaseDate
	 */
	public Date getReleaseDate() {
		return releaseDate;
	}

	/**
	 * グレースピリオドを取得.<br>
	 * <br>
	 * ver5の仕様.
	 * 
	 * @return grace_period long型の値で返す。
	 */
	public long getGracePeriod() {
		// 0 below version 5, because pack skips the field there.
		return gracePeriod;
	}

	/**
	 * Activation Typeを取得します.
	 * 
	 * @return activation_type long型の値で返す。
	 */
	public long getActivationType() {
		// 0 below version 11, because pack skips the field there.
		return activationType;
	}

	/**
	 * ローカルライブラリのパス1を返す.
	 * 
	 * @return StringTLV型に格納されたローカルライブラリのパス1
	 */
	public StringTLV getLocalLibraryPath1TLV() {
		return localLibraryPath1TLV;
	}

	/**
	 * ローカルライブラリのパス2を返す.
	 * 
	 * @return StringTLV型に格納されたローカルライブラリのパス2
	 */
	public StringTLV getLocalLibraryPath2TLV() {
		return localLibraryPath2TLV;
	}

	/**
	 * 提供元の名前を取得します。
	 * 
	 * @return spName StringTLV型に格納された提供元の名前
	 */
	public StringTLV getSpName() {
		return spName;
	}

	/**
	 * タイトル名を取得します。
	 * 
	 * @return titleName StringTLV型に格納されたタイトル名
	 */
	public StringTLV getTitleName() {
		return titleName;
	}

	/**
	 * イメージのURLを取得します。
	 * 
	 * @return imageUrl StringTLV型に格納されたイメージのURL
	 */
	public StringTLV getImageUrl() {
		return imageUrl;
	}

	/**
	 * コンテンツのURLを取得します。
	 * 
	 * @return contentUrl StringTLV型に格納されたコンテンツのURL
	 */
	public StringTLV getContentUrl() {
		return contentUrl;
	}

	/**
	 * Video（動画）のサブ情報を取得します。
	 * 
	 * @return videoSubInfo VideoDrmContentSubInfoTLV型に格納されたVideo（動画）のサブ情報
	 */
	public VideoDrmContentSubInfoTLV getVideoSubInfo() {
		// null when the optional video sub info TLV was not in the data.
		return videoSubInfo;
	}

	/**
	 * ダウンロード可能となる開始時間を取得します。
	 * 
	 * @return downloadableDate Date型のダウンロード可能となる開始時間を返す。
	 */
	public Date getDownloadableDate() {
		// null below version 15.
		return downloadableDate;
	}

	/**
	 * ダウンロードステータスを取得します。
	 * 
	 * @return downloadableStatus long型のダウンロードステータス
	 */
	public long getDownloadableStatus() {
		// -1 below version 15, because pack leaves the field unread.
		return downloadableStatus;
	}

	/**
	 * オートダウンロードかどうかを取得します。
	 * 
	 * @return autoDownload long型のダウンロード方法
	 */
	public long getAutoDownload() {
		// -1 below version 15, because pack leaves the field unread.
		return autoDownload;
	}

	/**
	 * Comic（コミック）のサブ情報を取得します。
	 * 
	 * @return comicSubInfo ComicDrmContentSubInfoTLV型に格納されたComic（コミック）のサブ情報
	 */
	public ComicDrmContentSubInfoTLV getComicSubInfo() {
		return comicSubInfo;
	}

	/**
	 * プロダクトIDを取得します。
	 * 
	 * @return productId StringTLV型に格納されたプロダクトID
	 */
	public StringTLV getProductId() {
		return productId;
	}

	/**
	 * リワードリスト情報を返します。
	 * 
	 * @return rewardList リワードリスト
	 */
	public ListTLV getRewardList() {
		return rewardList;
	}

	/**
	 * Set Video information.
	 * 
	 * @param videoSubInfo
	 *            set Video information.
	 */
	public void setVideoSubInfo(VideoDrmContentSubInfoTLV videoSubInfo) {
		// Setters replace what pack read, and a later pack call overwrites them again.
		this.videoSubInfo = videoSubInfo;
	}

	/**
	 * Set Comic information.
	 * 
	 * @param comicSubInfo
	 *            set Comic information.
	 */
	public void setComicSubInfo(ComicDrmContentSubInfoTLV comicSubInfo) {
		this.comicSubInfo = comicSubInfo;
	}

	/**
	 * Get Game information.
	 * 
	 * @return get Game information.
	 */
	public GameDrmContentSubInfoTLV getGameSubInfo() {
		return gameSubInfo;
	}

	/**
	 * Set Product ID.
	 * 
	 * @param productId
	 *            set the product ID.
	 */
	public void setProductId(StringTLV productId) {
		this.productId = productId;
	}

	/**
	 * DEFAULT CONSTRUCTOR
	 */
	public DrmContentInfoTLV() {
		this(Tag.DRM_CONTENT_TYPE);
	}

	/**
	 * Parse byte array data.
	 */
	@Override
	public int pack(byte[] data) throws NativeClientException {
		// Fixed fields start at byte 4, and each advances offset by its width. contentId takes
		// 4..52, drmType 53, drmContentType 57, platformIds 61, packageSize 65 (8 bytes),
		// beginDate 73, endDate 81, isDownloadable 89 and releaseDate 93. The versioned fields
		// therefore start at 101.
		int length = super.pack(data);
		// skip the header
		int offset = HEADER_LENGTH;

		// contentId
		this.contentId = super.createString(data, offset, CONTENT_ID_LENGTH);
		offset += CONTENT_ID_LENGTH;

		// drmType
		this.drmType = BinaryUtil.getUInt32(data, offset);
		offset += DRM_TYPE_LENGTH;

		// drmContentType
		this.drmContentType = BinaryUtil.getUInt32(data, offset);
		offset += DRM_CONTENT_TYPE_LENGTH;

		// platformIds
		this.platformIds = BinaryUtil.getUInt32(data, offset);
		// package_size and grace_period are 8 bytes wide and are read with getLong64. The 4-byte
		// fields use getUInt32 and are held in long, so the full unsigned 32-bit range fits.
		offset += PLATFORM_IDS_LENGTH;

		// packageSize
		this.packageSize = BinaryUtil.getLong64(data, offset);
		offset += PACKAGE_SIZE_LENGTH;

		// beginDate
		Date value = new Date(BinaryUtil.getTimestamp(data, offset));
		// Timestamps are 8 bytes each and become a new Date. value is only a temporary and is
		// reassigned for each date.
		beginDate = value;
		offset += BEGIN_DATE_LENGTH;

		// endDate
		value = new Date(BinaryUtil.getTimestamp(data, offset));
		endDate = value;
		offset += END_DATE_LENGTH;

		// isDownloadable
		this.isDownloadable = BinaryUtil.getUInt32(data, offset);
		offset += IS_DOWNLOADABLE_LENGTH;

		// releaseDate
		this.releaseDate = new Date(BinaryUtil.getTimestamp(data, offset));
		// From here each versioned block advances offset only when it reads its field. Reading a
		// field for a version that lacks it, or skipping an advance, would shift every nested TLV
		// after it. Nested TLVs start at 101 below version 5, at 109 for 5 to 10, at 113 for 11 to
		// 14, and at 129 from 15.
		offset += RELEASE_DATE_LENGTH;

		// gracePeriod
		if (super.isSupportedVersion(5)) {
			this.gracePeriod = BinaryUtil.getLong64(data, offset);
			offset += GRACE_PERIOD_LENGTH;
		}

		if (super.isSupportedVersion(11)) {
			this.activationType = BinaryUtil.getUInt32(data, offset);
			offset += ACTIVATION_TYPE_LENGTH;
		}

		// The three version 15 fields are read together. On older versions downloadableDate stays
		// null, and downloadableStatus and autoDownload keep their initial -1.
		if (super.isSupportedVersion(15)) {
			// downloadableDate
			value = new Date(BinaryUtil.getTimestamp(data, offset));
			this.downloadableDate = value;
			offset += DOWNLOADABLE_DATE_LENGTH;

			// downloadableStatus
			this.downloadableStatus = BinaryUtil.getUInt32(data, offset);
			offset += DOWNLOADABLE_STATUS_LENGTH;

			// autoDownload
			this.autoDownload = BinaryUtil.getUInt32(data, offset);
			offset += AUTO_DOWNLOAD_LENGTH;
		}

		// The six string TLVs are required and are requested in the struct's order. The sub infos,
		// product ID and reward list after them are optional and stay null when absent.
		TLVParser parser = new TLVParser(data, offset, protocolVersion);
		this.localLibraryPath1TLV = (StringTLV) parser
				.getInstance(Tag.LOCAL_LIBRARY_PATH_1_TLV);

		this.localLibraryPath2TLV = (StringTLV) parser
				.getInstance(Tag.LOCAL_LIBRARY_PATH_2_TLV);

		this.spName = (StringTLV) parser.getInstance(Tag.SP_NAME_TLV);
		this.titleName = (StringTLV) parser.getInstance(Tag.TITLE_NAME);
		this.imageUrl = (StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV);
		this.contentUrl = (StringTLV) parser.getInstance(Tag.CONTENT_URL_TLV);

		// Optional info.
		this.videoSubInfo = (VideoDrmContentSubInfoTLV) parser
				.getOptionalInstance(Tag.VIDEO_DRM_CONTENT_SUB_INFO_TLV);

		this.comicSubInfo = (ComicDrmContentSubInfoTLV) parser
				.getOptionalInstance(Tag.COMIC_DRM_CONTENT_SUB_INFO_TLV);

		this.gameSubInfo = (GameDrmContentSubInfoTLV) parser
				.getOptionalInstance(Tag.GAME_DRM_CONTENT_SUB_INFO_TLV);

		this.productId = (StringTLV) parser.getOptionalInstance(Tag.PRODUCT_ID_TLV);

		// The reward list is looked for only from version 5 and stays null below it.
		if (super.isSupportedVersion(5)) {
			this.rewardList = (ListTLV) parser.getOptionalInstance(Tag.LIST);
		}
		return length;
	}

	/**
	 * Convert to String.
	 */
	@Override
	public String toTlvString(int indent) {
		StringBuilder sb = super.toTlvHeaderString(indent);

		// Flat fields use indent, while nested TLVs use the deeper subIndent set further down.
		String i = this.getIndentStr(indent);
		sb.append(i);
		sb.append("contentId           " + this.contentId + "\n");
		sb.append(i);
		sb.append("drmType             " + this.drmType + "\n");
		sb.append(i);
		sb.append("drmContentType      " + this.drmContentType + "\n");
		sb.append(i);
		// platformIds is printed in hexadecimal, unlike the other numeric fields.
		sb.append("platformIds         " + Long.toHexString(platformIds) + "\n");
		sb.append(i);
		sb.append("packageSize         " + this.packageSize + "\n");
		sb.append(i);
		sb.append("beginDate           " + beginDate + "\n");
		sb.append(i);
		sb.append("endDate             " + endDate + "\n");
		sb.append(i);
		sb.append("isDownloadble       " + this.isDownloadable + "\n");
		sb.append(i);
		sb.append("releaseDate         " + releaseDate + "\n");

		// Versioned fields are printed only for versions that carry them, so older data shows no
		// default values.
		if (isSupportedVersion(5)) {
			sb.append(i);
			sb.append("gracePeriod         " + this.gracePeriod + "\n");
		}
		if (super.isSupportedVersion(11)) {
			sb.append(i);
			sb.append("activationType          " + this.activationType + "\n");
		}

		if (super.isSupportedVersion(15)) {
			sb.append(i);
			sb.append("downloadableDate\t\t\t" + downloadableDate + "\n");
			sb.append(i);
			sb.append("downloadableStatus\t\t\t" + this.downloadableStatus
					+ "\n");
			sb.append(i);
			sb.append("autoDownload\t\t\t\t" + this.autoDownload + "\n");
		}
		sb.append(i);
		// nested TLVs go one level deeper; each optional sub info present adds another level
		int subIndent = indent + 1;
		sb.append("localLibraryPath1TLV"
				+ this.localLibraryPath1TLV.toTlvString(subIndent) + "\n");
		sb.append(i);
		sb.append("localLibraryPath2TLV"
				+ this.localLibraryPath2TLV.toTlvString(subIndent) + "\n");
		sb.append(i);
		sb.append("spName              " + this.spName.toTlvString(subIndent)
				+ "\n");
		sb.append(i);
		sb.append("titleName           "
				+ this.titleName.toTlvString(subIndent) + "\n");
		sb.append(i);
		sb.append("imageUrl            "
				+ this.imageUrl.toTlvString(subIndent) + "\n");
		sb.append(i);
		sb.append("contentUrl          "
				+ this.contentUrl.toTlvString(subIndent) + "\n");

		// The optional sub infos are printed only when pack found them. A null check is needed
		// because they may be absent.
		if (this.videoSubInfo != null) {
			subIndent++;
			sb.append(i);
			sb.append("videoDrmSubInfo:    "
					+ this.videoSubInfo.toTlvString(subIndent) + "\n");
		}

		if (this.comicSubInfo != null) {
			subIndent++;
			sb.append(i);
			sb.append("comicDrmSubInfo:    "
					+ this.comicSubInfo.toTlvString(subIndent) + "\n");
		}

		if (this.gameSubInfo != null) {
			subIndent++;
			sb.append(i);
			sb.append("gameDrmSubInfo:    "
					+ this.gameSubInfo.toTlvString(subIndent) + "\n");
		}

		sb.append(i);
		if (this.productId != null) {
			sb.append("productId           "
					+ this.productId.toTlvString(subIndent) + "\n");
		}

		sb.append(i);
		if (super.isSupportedVersion(5) && this.rewardList != null) {
			subIndent++;
			sb.append("rewardList              "
					+ this.rewardList.toTlvString(subIndent) + "\n");
		}
		return sb.toString();
	}
}
