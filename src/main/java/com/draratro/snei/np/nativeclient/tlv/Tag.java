/*
 * Maps each wire type value to the TLV class that parses it. TLVParser compares the uint16 at the
 * start of each TLV with getValue and builds a match through getTlvClass, and fromValue maps a
 * value read from the wire back to its constant. Values run from 0x0001 to 0x006e in declaration
 * order, each used once, so a value names at most one constant.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * TLV types: the uint16_t type value on the wire and the class that packs it (null: a plain
 * TLV that keeps its bytes).
 */
public enum Tag {
	/**
	 * For a LIST, TLVParser can also match the uint16 right after the list's header against an
	 * inner tag, so lists are told apart by the type of their items.
	 */
	LIST(0x0001, ListTLV.class),
	RANGE(0x0002, RangeTLV.class),
	INPUT_ERROR_TLV(0x0003, InputErrorTLV.class),
	REQUIRED_FIELD_TLV(0x0004, RequiredFieldTLV.class),
	ACCOUNT_INFO_TLV(0x0005, AccountInfoTLV.class),
	FLOW_CONTROL_INFO_TLV(0x0006, FlowControlInfoTLV.class),
	CURRENCY_INFO_TLV(0x0007, CurrencyInfoTLV.class),
	/**
	 * A null class makes TLVParser.create build a plain TLV holding this tag, so the bytes are
	 * kept but no fields are parsed.
	 */
	SUB_ACCOUNT_INFO_TLV(0x0008, null),
	/**
	 * A non-null class needs a public constructor taking one Tag, since TLVParser.create looks it
	 * up with getConstructor(Tag.class). Without one, the ReflectiveOperationException is rethrown
	 * as a NativeClientException.
	 */
	SUB_ACCOUNT_TLV(0x0009, UInt32TLV.class),
	SPENDING_LIMIT_TLV(0x000a, null),
	CONSOLE_ACTIVATION_STATUS(0x000b, null),
	/**
	 * Every tag mapped to StringTLV can be cast to StringTLV straight after a parser lookup, as
	 * the product and SKU classes do.
	 */
	ACTIVATION_CODE_TLV(0x000c, StringTLV.class),
	ENCRYPED_PASSWORD_TLV(0x000d, StringTLV.class),
	NAME_INFO_TLV(0x000e, NameInfoTLV.class),
	FIRST_NAME_TLV(0x000f, StringTLV.class),
	LAST_NAME_TLV(0x0010, StringTLV.class),
	STREET_ADDRESS1(0x0011, StringTLV.class),
	STREET_ADDRESS2(0x0012, StringTLV.class),
	STREET_ADDRESS3(0x0013, StringTLV.class),
	CITY(0x0014, StringTLV.class),
	PROVINCE_CODE_TLV(0x0015, StringTLV.class),
	POSTAL_CODE(0x0016, StringTLV.class),
	SECURITY_QUESTION_TLV(0x0017, SecurityQuestionTLV.class),
	OPT_IN_TLV(0x0018, OptInTLV.class),
	CREDIT_CARD_INFO(0x0019, CreditCardInfo.class),
	WALLET_INFO_TLV(0x001a, WalletInfoTLV.class),
	WALLET_OPTION_TLV(0x001b, WalletOptionTLV.class),
	EDY_TOPUP_INFO_TLV(0x001c, EdyTopupInfoTLV.class),
	PAYMENT_URL_TLV(0x001d, StringTLV.class),
	TRANSACTION_DETAIL_INFO_TLV(0x001e, TransactionDetailInfoTLV.class),
	ORDER_ITEM_TLV(0x001f, OrderItemTLV.class),
	ORDER_ITEM_VIDEO_SUB_INFO_TLV(0x0020, OrderItemVideoSubInfoTLV.class),
	ORDER_ITEM_COMIC_SUB_INFO_TLV(0x0021, OrderItemComicSubInfoTLV.class),
	CATEGORY_INFO_TLV(0x0022, CategoryInfoTLV.class),
	PRODUCT_INFO_TLV(0x0023, ProductInfoTLV.class),
	PRODUCT_THIN_INFO_TLV(0x0024, ProductThinInfoTLV.class),
	VIDEO_PRODUCT_INFO_TLV(0x0025, VideoProductInfoTLV.class),
	VIDEO_PRODUCT_THIN_INFO_TLV(0x0026, VideoProductThinInfoTLV.class),
	COMIC_PRODUCT_THIN_INFO_TLV(0x0027, ComicProductThinInfoTLV.class),
	GAME_PRODUCT_INFO_TLV(0x0028, GameProductInfoTLV.class),
	GAME_PRODUCT_THIN_INFO_TLV(0x0029, GameProductThinInfoTLV.class),
	PRODUCT_ID_TLV(0x002a, StringTLV.class),
	PRODUCT_NAME_TLV(0x002b, StringTLV.class),
	PRODUCT_SHORT_DESCRIPTION_TLV(0x002c, StringTLV.class),
	PRODUCT_LONG_DESCRIPTION_TLV(0x002d, StringTLV.class),
	LEGAL_DESCRIPTION_TLV(0x002e, StringTLV.class),
	COPY_RIGHT_NOTICE_TLV(0x002f, StringTLV.class),
	IMAGE_URL_TLV(0x0030, StringTLV.class),
	PREVIEW_URL_TLV(0x0031, StringTLV.class),
	CONTENT_URL_TLV(0x0032, StringTLV.class),
	CONTENT_LINK_URL_TLV(0x0033, StringTLV.class),
	SP_NAME_TLV(0x0034, StringTLV.class),
	PRODUCTION_COMPANY_TLV(0x0035, StringTLV.class),
	TITLE_NAME(0x0036, StringTLV.class),
	GENRE_TLV(0x0037, StringTLV.class),
	CAST_TLV(0x0038, CastTLV.class),
	CREW_TLV(0x0039, CrewTLV.class),
	TV_INFO_TLV(0x003a, TvInfoTLV.class),
	TV_SEASON_NAME_TLV(0x003b, StringTLV.class),
	TV_NETWORK_TLV(0x003c, StringTLV.class),
	TV_SERIES_NAME_TLV(0x003d, StringTLV.class),
	ORIGINAL_AIR_DATE_TLV(0x003e, OriginalAirDateTLV.class),
	COMIC_INFO_TLV(0x003f, ComicsInfoTLV.class),
	CONTENT_RATING_INFO_TLV(0x0040, ContentRatingInfoTLV.class),
	CONTENT_RATING_DESCRIPTOR_TLV(0x0041, ContentRatingDescriptorTLV.class),
	VIDEO_SKU_INFO_TLV(0x0042, VideoSkuInfoTLV.class),
	COMIC_SKU_INFO_TLV(0x0043, null),
	GAME_SKU_INFO_TLV(0x0044, GameSkuInfoTLV.class),
	GAME_SKU_THIN_INFO_TLV(0x0045, GameSkuThinInfoTLV.class),
	VIDEO_SKU_ENTITLEMENT_INFO_TLV(0x0046, VideoSkuEntitlementInfoTLV.class),
	COMIC_SKU_ENTITLEMENT_INFO_TLV(0x0047, null),
	GAME_SKU_ENTITLEMENT_INFO_TLV(0x0048, GameSkuEntitlementInfoTLV.class),
	SKU_NAME_TLV(0x0049, StringTLV.class),
	SKU_DESCRIPTION_TLV(0x004a, StringTLV.class),
	AUGMENTED_DESCRIPTION_TLV(0x004b, StringTLV.class),
	RESOLUTION_TLV(0x004c, StringTLV.class),
	AUDIO_LANGUAGE_TLV(0x004d, AudioLanguageTLV.class),
	SUBTITLE_LANGUAGE_TLV(0x004e, StringTLV.class),
	SEARCH_SCORE_TLV(0x004f, UInt32TLV.class),
	RECOMMENDED_FIELD_DESC_TLV(0x0050, StringTLV.class),
	PIVOT_INFO_TLV(0x0051, PivotInfoTLV.class),
	PIVOT_NAME_TLV(0x0052, StringTLV.class),
	PIVOT_TYPE_TLV(0x0053, StringTLV.class),
	PROMO_SKU_TLV(0x0054, PromoSkuTLV.class),
	REWARD_INFO_TLV(0x0055, null),
	APPLICABLE_REWARD_INFO_TLV(0x0056, null),
	BONUS_DIGITALCOPY_TLV(0x0057, BonusDigitalCopyInfoTLV.class),
	VOUCHER_SKU_INFO_TLV(0x0058, VoucherSkuInfoTLV.class),
	VOUCHER_SKU_VIDEO_SUB_INFO_TLV(0x0059, VoucherSkuVideoSubInfoTLV.class),
	VOUCHER_SKU_COMIC_SUB_INFO_TLV(0x005a, VoucherSkuComicSubInfoTLV.class),
	VOUCHER_SKU_GAME_SUB_INFO_TLV(0x005b, VoucherSkuGameSubInfoTLV.class),
	ENTITLEMENT_TLV(0x005c, EntitlementTLV.class),
	DRM_CONTENT_TYPE(0x005d, DrmContentInfoTLV.class),
	VIDEO_DRM_CONTENT_SUB_INFO_TLV(0x005e, VideoDrmContentSubInfoTLV.class),
	COMIC_DRM_CONTENT_SUB_INFO_TLV(0x005f, ComicDrmContentSubInfoTLV.class),
	GAME_DRM_CONTENT_SUB_INFO_TLV(0x0060, GameDrmContentSubInfoTLV.class),
	DRM_ASSET_INFO_TLV(0x0061, DrmAssetInfoTLV.class),
	FILE_ID_TLV(0x0062, StringTLV.class),
	LCID_TLV(0x0063, StringTLV.class),
	LOCAL_LIBRARY_PATH_1_TLV(0x0064, StringTLV.class),
	LOCAL_LIBRARY_PATH_2_TLV(0x0065, StringTLV.class),
	CAST_NAME_TLV(0x0066, StringTLV.class),
	CAST_ROLE_TLV(0x0067, StringTLV.class),
	CREW_NAME_TLV(0x0068, StringTLV.class),
	CURRENCY_SYMBOL_TLV(0x0069, StringTLV.class),
	THOUSAND_SEPARATOR_TLV(0x006a, StringTLV.class),
	DECIMAL_LETTER_TLV(0x006b, StringTLV.class),
	COUNTRY_CODE_TLV(0x006c, StringTLV.class),
	CATEGORY_ID_TLV(0x006d, StringTLV.class),
	RATING_SCORE_TLV(0x006e, StringTLV.class);

	/**
	 * Unsigned 16-bit value compared with BinaryUtil.getUInt16 of the TLV's first two bytes, so it
	 * must stay within 0..0xffff to ever match.
	 */
	private final int value;

	/**
	 * Class built for TLVs of this tag, or null for a plain TLV.
	 */
	private final Class<? extends TLV> tlvClass;

	Tag(int value, Class<? extends TLV> tlvClass) {
		this.value = value;
		this.tlvClass = tlvClass;
	}

	public int getValue() {
		return value;
	}

	public Class<? extends TLV> getTlvClass() {
		return tlvClass;
	}

	/**
	 * @return the tag with the type value, or null
	 */
	public static Tag fromValue(int value) {
		// Linear scan over values() in declaration order; the first match wins. For example,
		// fromValue(0x0009) returns SUB_ACCOUNT_TLV, and fromValue(0x006f) finds no constant and
		// returns null.
		for (Tag tag : values()) {
			if (tag.value == value) {
				return tag;
			}
		}
		return null;
	}
}
