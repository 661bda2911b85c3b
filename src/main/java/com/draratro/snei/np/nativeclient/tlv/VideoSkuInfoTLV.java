/*
 * Parses full video SKU info on top of the thin SKU fields parsed by its superclass. After
 * super.pack, it scans again from the superclass's common size for a required resolution TLV and
 * then for every following LIST. It sorts those lists by the tag of their items. Lists that are
 * absent leave their fields null, and toTlvString skips null fields.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.util.List;

/**
 * Full info of a video SKU: the thin SKU fields and TLVs, then
 *
 * <pre>
 * 	TLV[RESOLUTION_TLV] resolution;
 * 	TLV[LIST] videoSkuEntitlementInfoList; // of VIDEO_SKU_ENTITLEMENT_INFO_TLV
 * 	TLV[LIST] audioLanguageList;           // of AUDIO_LANGUAGE_TLV
 * 	TLV[LIST] subtitleLanguageList;        // of SUBTITLE_LANGUAGE_TLV
 * </pre>
 */
public class VideoSkuInfoTLV extends ViewableMediaSkuThinInfoTLV {

  private StringTLV resolutionTLV = null;

  private ListTLV videoSkuEntitlementInfoList = null;

  private ListTLV audioLanguageList = null;

  private ListTLV subtitleLanguageList = null;

  public VideoSkuInfoTLV(Tag tag) {
    super(tag);
  }

  public StringTLV getResolutionTLV() {
    return resolutionTLV;
  }

  public ListTLV getVideoSkuEntitlementInfoList() {
    return videoSkuEntitlementInfoList;
  }

  public ListTLV getAudioLanguageList() {
    return audioLanguageList;
  }

  public ListTLV getSubtitleLanguageList() {
    return subtitleLanguageList;
  }

  @Override
  public int pack(byte[] source) throws NativeClientException {
    int tlvSize = super.pack(source);
    // Starts at the offset the superclass reports from getCommonTLVSize, not at the end of what it
    // parsed. The lookup skips TLVs of other tags, so the thin TLVs are passed over while the
    // search moves forward.
    TLVParser parser = new TLVParser(source, super.getCommonTLVSize(), protocolVersion);
    // Required: pack throws NativeClientException when no RESOLUTION_TLV follows that offset.
    resolutionTLV = (StringTLV) parser.getInstance(Tag.RESOLUTION_TLV);
    // Collects every LIST after the resolution, in order. Each one is built as the class Tag.LIST
    // names, and the raw cast only changes the static list type.
    List<ListTLV> lists = (List<ListTLV>) (List) parser.getInstances(Tag.LIST);
    for (ListTLV listTLV : lists) {
      // Lists whose items have any other tag are ignored. If two lists share an item tag, the
      // later one replaces the earlier.
      if (listTLV.getInnerTag() == Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV) {
        videoSkuEntitlementInfoList = listTLV;
      } else if (listTLV.getInnerTag() == Tag.AUDIO_LANGUAGE_TLV) {
        audioLanguageList = listTLV;
      } else if (listTLV.getInnerTag() == Tag.SUBTITLE_LANGUAGE_TLV) {
        subtitleLanguageList = listTLV;
      }
    }
    return tlvSize;
  }

  @Override
  public String toTlvString(int indent) {
    StringBuilder sb = new StringBuilder(super.toTlvString(indent));
    // Fields left null by pack, such as a missing list, are skipped.
    for (TLV tlv : new TLV[] {resolutionTLV, videoSkuEntitlementInfoList, audioLanguageList,
        subtitleLanguageList}) {
      if (tlv != null) {
        sb.append(tlv.toTlvString(indent + 1));
      }
    }
    return sb.toString();
  }

  @Override
  public boolean isVideo() {
    return true;
  }

  @Override
  public boolean isDetailedInfo() {
    return true;
  }
}
