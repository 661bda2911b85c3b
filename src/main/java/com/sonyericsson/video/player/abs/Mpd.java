/*
 * Parses a DASH-style MPD manifest with an XmlPullParser into a list of audio, subtitle and video
 * tracks, a list of scene tracks, and an MpdOthersParamInfo holding the base URL, total length,
 * periods, frame rate and content-protection data. parseFromString wraps the text as a UTF-8
 * stream and delegates to parseFromInputStream. That method runs parsexml, marks success only if
 * no exception escapes, and otherwise wipes partial state with clear(). Parsing descends Period →
 * AdaptationSet → child elements, and each sub-parser advances the shared parser up to a known end
 * tag before returning. The period lookup methods later turn a playback position into a period by
 * adding up period durations.
 */
package com.sonyericsson.video.player.abs;

import android.text.TextUtils;
import android.util.Xml;

import com.sonyericsson.video.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsed MPD manifest.
 */
public class Mpd {

    /**
     * Matched exactly against an AdaptationSet's mimeType in parseTrackInfo; each vendor type and
     * its DASH264 counterpart go to the same handler, and any other mimeType produces no track.
     */
    private static final String MIMETYPE_VIDEO = "video/vnd.sony.snv";
    private static final String MIMETYPE_AUDIO = "audio/vnd.sony.sna";
    private static final String MIMETYPE_SUBTITLE = "application/vnd.sony.m4t";
    /**
     * These two scene types go to parseForSceneTrackInfo, which stores into mSceneTrackInfo rather
     * than mAllTrackInfo and does not require a period id.
     */
    private static final String MIMETYPE_SCENE = "video/jpeg";
    private static final String MIMETYPE_SCENE_NULL = "video/vnd.sony.null";

    private static final String MIMETYPE_AUDIO_DASH264 = "audio/mp4";
    private static final String MIMETYPE_VIDEO_DASH264 = "video/mp4";
    private static final String MIMETYPE_SUBTITLE_DASH264 = "application/mp4";

    private static final String TAG_MPD = "MPD";
    private static final String TAG_BASE_URL = "BaseURL";
    private static final String TAG_PERIOD = "Period";
    private static final String TAG_ADAPTATION_SET = "AdaptationSet";
    private static final String TAG_ROLE = "Role";
    private static final String TAG_ACCESSIBILITY = "Accessibility";
    private static final String TAG_REPRESENTATION = "Representation";
    private static final String TAG_SEGMENT_TEMPLATE = "SegmentTemplate";
    private static final String TAG_SEGMENT_TIMELINE = "SegmentTimeline";
    /**
     * An "S" element is only read while a SegmentTimeline element is open (isSegmentTimeline in
     * parseForSegmentTemplate).
     */
    private static final String TAG_SEGMENT_TIMELINE_SET = "S";

    private static final String TAG_MARLIN_CONTENT_ID = "MarlinContentId";

    private static final String TAG_CONTENT_PROTECTION = "ContentProtection";

    private static final String TAG_AUDIOCHANNELCONFIGURATION = "AudioChannelConfiguration";

    /**
     * Despite the ELEMENT_ prefix, these are attribute names looked up on the current start tag.
     */
    private static final String ELEMENT_TIMESCALE = "timescale";
    private static final String ELEMENT_MEDIA = "media";
    private static final String ELEMENT_ID = "id";
    private static final String ELEMENT_SCENE_START = "t";
    private static final String ELEMENT_SCENE_DURATION = "d";
    private static final String ELEMENT_SCENE_REPEAT = "r";
    private static final String ELEMENT_TOTAL_LENGTH = "mediaPresentationDuration";
    private static final String ELEMENT_FRAME_RATE = "frameRate";
    private static final String ELEMENT_BANDWIDTH = "bandwidth";
    private static final String ELEMENT_HEIGHT = "height";
    private static final String ELEMENT_WIDTH = "width";

    private static final String ELEMENT_LANG = "lang";
    private static final String ELEMENT_DURATION = "duration";
    private static final String ELEMENT_CONTENT_TYPE = "contentType";
    private static final String ELEMENT_MIMETYPE = "mimeType";
    private static final String ELEMENT_VALUE = "value";

    //Default value.
    private static final int DEFAULT_TIMESCALE = 1;

    /**
     * Stays false unless parsexml returns without throwing; isParseSuccess reports it.
     */
    private boolean mIsSuccess;

    /**
     * Set by parsexml on success or by clear() on a caught parse failure, so it is non-null after
     * parseFromInputStream returns; the encoding-failure path in parseFromString leaves it null.
     */
    private MpdOthersParamInfo mMpdOthersParamInfo;

    /**
     * Running index shared by audio, subtitle and video tracks across all periods, in document
     * order, starting at 0; scene tracks do not take an index. getAbsTrackInfoFromIndex searches
     * on it.
     */
    private int mAdaptationSetIndexCount;

    /**
     * Holds audio, subtitle and video tracks in the order their AdaptationSets appear; the typed
     * getters filter this list by content type.
     */
    private final List<AbsTrackInfo> mAllTrackInfo = new ArrayList<>();
    private final List<SceneTrackInfo> mSceneTrackInfo = new ArrayList<>();

    /**
     * Instances come only from the static parse methods.
     */
    private Mpd() {
    }

    /**
     * get MPD other parm info.
     * @return MPD other parm info.
     */
    public MpdOthersParamInfo getMpdOthersParamInfo() {
        return mMpdOthersParamInfo;
    }

    /**
     * get Audio Track info list.
     * @return Audio Track info list.
     */
    public List<AbsTrackInfo> getAudioTrackInfo() {
        // Builds a new filtered list on each call, so callers may modify the result without
        // affecting this object.
        return getAbsTrackInfoListFromContentType("AUDIO");
    }

    /**
     * get Subtitle Track info list.
     * @return Subtitle Track info list.
     */
    public List<AbsTrackInfo> getSubtitleTrackInfo() {
        return getAbsTrackInfoListFromContentType("SUBTITLE");
    }

    /**
     * get Video Track info list.
     * @return Video Track info list.
     */
    public List<AbsTrackInfo> getVideoTrackInfo() {
        return getAbsTrackInfoListFromContentType("VIDEO");
    }

    /**
     * get All track info list.
     * @return All track info list.
     */
    public List<AbsTrackInfo> getAllTrackInfo() {
        // Returns the internal list itself rather than a copy.
        return mAllTrackInfo;
    }

    /**
     * get Scene Track info list.
     * @return Scene Track info list.
     */
    public List<SceneTrackInfo> getSceneTrackInfo() {
        return mSceneTrackInfo;
    }

    /**
     * Parse MPD string.
     * @param mpdxml MPD string.
     * @param mpdUrl mpdUrl.
     * @return MPD object.
     */
    public static Mpd parseFromString(String mpdxml, String mpdUrl) {

        // Both arguments are required; mpdUrl is needed later to derive a fallback base URL.
        if (mpdxml == null || mpdUrl == null) {
            throw new IllegalArgumentException("Input argument not allowed to be null.");
        }

        // On an encoding failure an empty Mpd is returned directly, skipping clear(), so
        // isParseSuccess is false and getMpdOthersParamInfo returns null.
        Mpd ret = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(mpdxml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ret = new Mpd();
            return ret;
        }

        // Parse failures are reported through isParseSuccess on the returned object, not by an
        // exception.
        ret = parseFromInputStream(is, mpdUrl);

        // A failure to close the stream is only logged; the parse result is still returned.
        try {
            is.close();
        } catch (IOException e) {
            Logger.e("InputStream close error.");
        }

        return ret;
    }

    /**
     * Parse MPD by InputStream.
     * @param inputStream based on InputStream.
     * @param mpdUrl mpdUrl.
     * @return MPD object.
     */
    public static Mpd parseFromInputStream(InputStream inputStream, String mpdUrl) {
        if (inputStream == null || mpdUrl == null) {
            throw new IllegalArgumentException("Input argument not allowed to be null.");
        }

        Mpd mpd = new Mpd();

        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the pull parser detect the encoding from the stream.
            parser.setInput(inputStream, null);
            mpd.parsexml(parser, mpdUrl);
            // Reached only when parsexml completes. The four caught exception types leave the flag
            // false; any other runtime exception propagates to the caller.
            mpd.mIsSuccess = true;
        } catch (XmlPullParserException e) {
            Logger.e("parse XmlPullParserException = " + e);
        } catch (IOException e) {
            Logger.e("parse IOException = " + e);
        } catch (ParseException e) {
            Logger.e("parse ParseException = " + e);
        } catch (NumberFormatException e) {
            Logger.e("parse NumberFormatException = " + e);
        }

        // On failure, tracks and periods recorded before the error are discarded, so a failed Mpd
        // exposes empty lists and a default MpdOthersParamInfo.
        if (!mpd.isParseSuccess()) {
            mpd.clear();
        }

        return mpd;
    }

    private void parsexml(XmlPullParser parser,
        String mpdUrl) throws XmlPullParserException,
        IOException, ParseException {

        // Stays true unless a non-empty BaseURL is met at this level. Elements inside a Period are
        // consumed by parseForPeriod, so only BaseURL elements outside any Period count here.
        boolean isEmptyBaseUrl = true;
        int eventType = parser.getEventType();
        String tag = null;

        MpdOthersParamInfo.Builder builder = new MpdOthersParamInfo.Builder();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_MPD.equals(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // mediaPresentationDuration is converted to milliseconds through
                            // Duration.parse; a malformed value throws and aborts the whole parse.
                            if (ELEMENT_TOTAL_LENGTH.equals(parser.getAttributeName(i))) {
                                Duration du = Duration.parse(parser.getAttributeValue(i));
                                builder.setTotalLength(du.getMillisecond());
                            }
                        }
                    } else if (TAG_BASE_URL.equals(tag)) {
                        //Text type.
                        String baseurl = parser.nextText();
                        if (!TextUtils.isEmpty(baseurl)) {
                            builder.setBaseUrl(baseurl);
                            isEmptyBaseUrl = false;
                        }
                    } else if (TAG_PERIOD.equals(tag)) {
                        // Returns with the parser on this Period's end tag, and the loop's next()
                        // continues after it; each Period in the document is handled here in turn.
                        parseForPeriod(parser, builder);
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        if (isEmptyBaseUrl) {
            // Falls back to the manifest's directory, e.g. "a/b/c.mpd" becomes "a/b/".
            builder.setBaseUrl(getCurrentUrlofMpdUrl(mpdUrl));
        }

        mMpdOthersParamInfo = builder.build();
    }

    private void parseForPeriod(XmlPullParser parser,
        MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException, ParseException {

        // Entered with the parser on the Period start tag. The event is START_TAG, so the loop
        // condition below is false at entry even though tag is "Period".
        int eventType = parser.getEventType();
        String tag = parser.getName();
        long duration = 0;
        String periodId = null;

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String periodAttrName = parser.getAttributeName(i);
            if (ELEMENT_ID.equals(periodAttrName)) {
                periodId = parser.getAttributeValue(i);
            } else if (ELEMENT_DURATION.equals(periodAttrName)) {
                Duration du = Duration.parse(parser.getAttributeValue(i));
                duration = du.getMillisecond();
            }
        }
        // A Period with no duration attribute keeps 0 and is rejected, which fails the whole
        // manifest. The id may still be null here; only non-scene tracks require it.
        if (duration <= 0) {
            throw new ParseException("Duration is not positive", 0);
        }

        builder.addPeriod(periodId, duration);

        // Runs until this Period's end tag. The end tags of nested elements update tag but never
        // match "Period".
        while (!((eventType == XmlPullParser.END_TAG
            && TAG_PERIOD.equals(tag)) || eventType == XmlPullParser.END_DOCUMENT)) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_ADAPTATION_SET.equals(tag)) {
                        // Frame rate is read from every AdaptationSet, whatever its mimeType.
                        parseForFrameRate(parser, builder);
                        // After parseTrackInfo consumes the AdaptationSet, the parser sits on an
                        // end tag, where getAttributeCount returns -1, so this loop stops. An
                        // AdaptationSet without a mimeType yields no track, and its children are
                        // then walked by the enclosing loop.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String adaptAttrName = parser.getAttributeName(i);
                            if (ELEMENT_MIMETYPE.equals(adaptAttrName)) {
                                String mimeType = parser.getAttributeValue(i);
                                parseTrackInfo(parser, mimeType, periodId, duration, builder);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    break;
                default:
                    break;
            }
        }

        // Checked after each Period against everything accumulated so far. The first Period must
        // therefore contribute an audio, video or scene track; subtitle tracks alone do not
        // satisfy this check.
        if (mSceneTrackInfo.isEmpty() && getAbsTrackInfoListFromContentType("AUDIO").size() == 0
                && getAbsTrackInfoListFromContentType("VIDEO").size() == 0) {
            throw new ParseException("No audio and video track found", 0);
        }
    }

    private void parseTrackInfo(XmlPullParser parser, String mimeType,
        String periodId, long duration, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException, ParseException {

        // Scene tracks are accepted even when the Period has no id.
        if (MIMETYPE_SCENE.equals(mimeType)
            || MIMETYPE_SCENE_NULL.equals(mimeType)) {
            parseForSceneTrackInfo(parser, periodId, builder, duration);
        } else {
            // Audio, subtitle and video tracks need a period id; a missing one fails the whole
            // parse.
            if (periodId == null) {
                throw new ParseException("Period ID is null", 0);
            }

            // For an unrecognised mimeType none of the branches runs, the parser is not advanced,
            // and the AdaptationSet's children are seen by the period loop instead.
            if (MIMETYPE_AUDIO.equals(mimeType) || MIMETYPE_AUDIO_DASH264.equals(mimeType)) {
                parseForAudioTrackInfo(parser, periodId, duration, builder);
            } else if (MIMETYPE_SUBTITLE.equals(mimeType) || MIMETYPE_SUBTITLE_DASH264.equals(mimeType)) {
                parseForSubtitleTrackInfo(parser, periodId, duration, builder);
            } else if (MIMETYPE_VIDEO.equals(mimeType) || MIMETYPE_VIDEO_DASH264.equals(mimeType)) {
                parseForVideoTrackInfo(parser, periodId, duration, builder);
            }
        }
    }

    private void parseForAudioTrackInfo(XmlPullParser parser, String periodId,
        long duration, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {
        // Attributes come from the AdaptationSet start tag the parser is still on; contentType is
        // passed down to key any Marlin content ids found under this set.
        String adaptationSetId = null;
        String contentType = null;
        String lang = null;

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String adaptAttrName = parser.getAttributeName(i);
            if (ELEMENT_ID.equals(adaptAttrName)) {
                adaptationSetId = parser.getAttributeValue(i);
            } else if (ELEMENT_CONTENT_TYPE.equals(adaptAttrName)) {
                contentType = parser.getAttributeValue(i);
            } else if (ELEMENT_LANG.equals(adaptAttrName)) {
                lang = parser.getAttributeValue(i);
            }
        }

        // Consumes the set's children up to the AdaptationSet end tag, collecting Role and
        // Accessibility values, the channel configuration and any content protection.
        RoleAndAccessibility raab = parseForRoleAndAccessibility(parser, contentType, builder);

        // The track takes the current counter value, and the increment follows, so the first track
        // gets index 0, the next 1, and so on.
        mAllTrackInfo.add(AbsTrackInfo.newInstanceForAudio(periodId, duration,
            adaptationSetId, raab.getRoleValue(), raab.getAccessibilityValue(), lang, raab.getAudioChannelConfigurationValue(), mAdaptationSetIndexCount));

        mAdaptationSetIndexCount++;
    }

    private void parseForSubtitleTrackInfo(XmlPullParser parser,
        String periodId, long duration, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {
        String adaptationSetId = null;
        String contentType = null;
        String lang = null;

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String adaptAttrName = parser.getAttributeName(i);
            if (ELEMENT_ID.equals(adaptAttrName)) {
                adaptationSetId = parser.getAttributeValue(i);
            } else if (ELEMENT_CONTENT_TYPE.equals(adaptAttrName)) {
                contentType = parser.getAttributeValue(i);
            } else if (ELEMENT_LANG.equals(adaptAttrName)) {
                lang = parser.getAttributeValue(i);
            }
        }

        RoleAndAccessibility raab = parseForRoleAndAccessibility(parser, contentType, builder);

        mAllTrackInfo.add(AbsTrackInfo.newInstanceForSubtitle(periodId, duration,
            adaptationSetId, raab.getRoleValue(), raab.getAccessibilityValue(), lang, mAdaptationSetIndexCount));

        mAdaptationSetIndexCount++;
    }

    private void parseForVideoTrackInfo(XmlPullParser parser, String periodId,
        long duration, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {
        String adaptationSetId = null;
        String contentType = null;

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String adaptAttrName = parser.getAttributeName(i);
            if (ELEMENT_ID.equals(adaptAttrName)) {
                adaptationSetId = parser.getAttributeValue(i);
            } else if (ELEMENT_CONTENT_TYPE.equals(adaptAttrName)) {
                contentType = parser.getAttributeValue(i);
            }
        }

        // Video tracks read Representation children (ids, bandwidth, size, BaseURL) instead of
        // Role or Accessibility; parsing ends at the AdaptationSet end tag.
        List<RepresentationInfo> ri = parseForRepresentation(parser, contentType, builder);

        mAllTrackInfo.add(AbsTrackInfo.newInstanceForVideo(periodId, duration,
            adaptationSetId, ri, mAdaptationSetIndexCount));

        mAdaptationSetIndexCount++;
    }

    private void parseForSceneTrackInfo(XmlPullParser parser, String periodId,
        MpdOthersParamInfo.Builder othersBuilder, long periodDuration) throws XmlPullParserException, IOException, ParseException {

        SceneTrackInfo.Builder sceneBuilder = new SceneTrackInfo.Builder();

        sceneBuilder.setPeriodId(periodId);

        // The template scan returns at the SegmentTemplate end tag, and representation parsing
        // resumes from there, so Representation elements placed before SegmentTemplate are not
        // seen. Without a SegmentTemplate the scan stops at the AdaptationSet end tag, the
        // representation loop finds no Representation, and the empty list fails the parse below.
        parseForSegmentTemplate(parser, sceneBuilder);

        List<RepresentationInfo> representations = parseForRepresentation(parser, null, othersBuilder);
        if (representations.isEmpty()) {
            throw new ParseException("No representation found for scene track", 0);
        }
        // Only the first Representation of a scene AdaptationSet is used.
        sceneBuilder.setRepresentationInfo(representations.get(0));

        // The period duration is in milliseconds and is narrowed to int for the builder.
        sceneBuilder.setPeriodDuration((int) periodDuration);

        SceneTrackInfo info = sceneBuilder.build();

        mSceneTrackInfo.add(info);
    }

    private void parseForSegmentTemplate(XmlPullParser parser,
        SceneTrackInfo.Builder builder) throws XmlPullParserException, IOException, ParseException {
        String tag = null;
        String value = null;
        int eventType = parser.getEventType();
        boolean isSegmentTimeline = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType ==  XmlPullParser.START_TAG) {
                tag = parser.getName();
                if (TAG_SEGMENT_TEMPLATE.equals(tag)) {
                    // A missing or empty timescale falls back to 1; a non-numeric value throws
                    // NumberFormatException, and a value of zero or less throws ParseException,
                    // either of which aborts the whole parse.
                    value = parser.getAttributeValue(null, ELEMENT_TIMESCALE);
                    int timescale = DEFAULT_TIMESCALE;
                    if (!TextUtils.isEmpty(value)) {
                        timescale = Integer.parseInt(value);
                        if (timescale <= 0) {
                            throw new ParseException("Parsed value for timescale is invalid.", 0);
                        }
                    }
                    builder.setTimescale(timescale);
                    value = parser.getAttributeValue(null, ELEMENT_MEDIA);
                    builder.setBaseFileName(value);
                } else if (TAG_SEGMENT_TIMELINE.equals(tag)) {
                    isSegmentTimeline = true;
                } else if (isSegmentTimeline && TAG_SEGMENT_TIMELINE_SET.equals(tag)) {
                    // t, d and r are all required on each S element: a missing attribute passes
                    // null to Integer.parseInt, which throws NumberFormatException. Each S passes
                    // its values to the builder setters again.
                    value = parser.getAttributeValue(null, ELEMENT_SCENE_START);
                    builder.setStartTime(Integer.parseInt(value));
                    value = parser.getAttributeValue(null, ELEMENT_SCENE_DURATION);
                    builder.setInterval(Integer.parseInt(value));
                    value = parser.getAttributeValue(null, ELEMENT_SCENE_REPEAT);
                    builder.setRepeatCount(Integer.parseInt(value));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tag = parser.getName();
                // Leaves the parser on the first SegmentTemplate or AdaptationSet end tag, so the
                // caller can continue scanning from that point.
                if (TAG_SEGMENT_TEMPLATE.equals(tag) || TAG_ADAPTATION_SET.equals(tag)) {
                    return;
                }
                if (TAG_SEGMENT_TIMELINE.equals(tag)) {
                    isSegmentTimeline = false;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * A value such as "30000/1001" gives 30000/1001 ≈ 29.97. A value without "/", such as "30",
     * has one part and is ignored. A zero or negative denominator is treated as 1, so "25/0" gives
     * 25.0.
     */
    private void parseForFrameRate(XmlPullParser parser,
        MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {
        String attrName = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrName = parser.getAttributeName(i);
            if (ELEMENT_FRAME_RATE.equals(attrName)) {
                String frameRate = parser.getAttributeValue(i);
                if (frameRate != null) {
                    String[] fd = frameRate.split("/");
                    if (fd.length >= 2) {
                        int frame = Integer.parseInt(fd[0]);
                        int perSecond = Integer.parseInt(fd[1]);
                        // Replacing a non-positive denominator with 1 keeps the division away from
                        // zero and negative divisors.
                        perSecond = perSecond <= 0 ? 1 : perSecond;
                        builder.setFrameRate((float) frame / (float) perSecond);
                    }
                }
            }
        }
    }

    /**
     * Runs from the AdaptationSet start tag to its end tag. It keeps every Role and Accessibility
     * value in document order and the last AudioChannelConfiguration value seen.
     */
    private RoleAndAccessibility parseForRoleAndAccessibility(XmlPullParser parser,
        String contentType, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {

        List<String> roleValueArray = new ArrayList<>();
        List<String> accessibilityValueArray = new ArrayList<>();
        String audioChannelConfigurationValue = null;

        int eventType = parser.getEventType();
        String tag = parser.getName();
        while (!((eventType == XmlPullParser.END_TAG
            && TAG_ADAPTATION_SET.equals(tag)) || eventType == XmlPullParser.END_DOCUMENT)) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_ROLE.equals(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String roleAttrName = parser.getAttributeName(i);
                            if (ELEMENT_VALUE.equals(roleAttrName)) {
                                roleValueArray.add(parser.getAttributeValue(i));
                            }
                        }
                    } else if (TAG_ACCESSIBILITY.equals(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String roleAttrName = parser.getAttributeName(i);
                            if (ELEMENT_VALUE.equals(roleAttrName)) {
                                accessibilityValueArray.add(parser.getAttributeValue(i));
                            }
                        }
                    } else if (TAG_CONTENT_PROTECTION.equals(tag)) {
                        // parseContentProtection moves the parser to the ContentProtection end tag
                        // (or end of document). Re-reading the event and name keeps this loop's
                        // exit test in step with the parser, so it stops rather than reading past
                        // the document end.
                        builder.setContentProtection(true);
                        parseContentProtection(parser, contentType, builder);
                        eventType = parser.getEventType();
                        tag = parser.getName();
                    } else if (TAG_AUDIOCHANNELCONFIGURATION.equals(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String value = parser.getAttributeName(i);
                            if (ELEMENT_VALUE.equals(value)) {
                                audioChannelConfigurationValue = parser.getAttributeValue(i);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    break;
                default:
                    break;
            }
        }

        return new RoleAndAccessibility(roleValueArray, accessibilityValueArray, audioChannelConfigurationValue);
    }

    /**
     * Walks the AdaptationSet's children and builds one RepresentationInfo for each
     * Representation, numbered 0, 1, 2… within this set. A self-closing Representation still
     * produces a start and an end event, so it is included.
     */
    private List<RepresentationInfo> parseForRepresentation(XmlPullParser parser,
        String contentType,
        MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {

        List<RepresentationInfo> representations = new ArrayList<>();
        String baseUrl = null;
        String rid = null;
        int bandwidth = 0;
        int height = 0;
        int width = 0;

        int eventType = parser.getEventType();
        String tag = parser.getName();
        int index = 0;
        boolean isBaseURLTag = false;
        while (!((eventType == XmlPullParser.END_TAG
            && TAG_ADAPTATION_SET.equals(tag)) || eventType == XmlPullParser.END_DOCUMENT)) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_REPRESENTATION.equals(tag)) {
                        // Resets per-Representation values so an attribute or BaseURL from one
                        // Representation does not carry over to the next.
                        isBaseURLTag = false;
                        baseUrl = null;
                        rid = null;
                        bandwidth = 0;
                        height = 0;
                        width = 0;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String roleAttrName = parser.getAttributeName(i);
                            if (ELEMENT_ID.equals(roleAttrName)) {
                                rid = parser.getAttributeValue(i);
                            } else if (ELEMENT_BANDWIDTH.equals(roleAttrName)) {
                                // A non-numeric bandwidth, height or width, or one beyond int
                                // range, throws NumberFormatException and aborts the parse.
                                bandwidth = Integer.parseInt(parser.getAttributeValue(i));
                            } else if (ELEMENT_HEIGHT.equals(roleAttrName)) {
                                height = Integer.parseInt(parser.getAttributeValue(i));
                            } else if (ELEMENT_WIDTH.equals(roleAttrName)) {
                                width = Integer.parseInt(parser.getAttributeValue(i));
                            }
                        }
                    } else if (TAG_CONTENT_PROTECTION.equals(tag)) {
                        builder.setContentProtection(true);
                        parseContentProtection(parser, contentType, builder);
                        eventType = parser.getEventType();
                        tag = parser.getName();
                    } else if (TAG_BASE_URL.equals(tag)) {
                        // Only text that arrives between a BaseURL start tag and its end tag is
                        // taken as the Representation's base URL; an empty BaseURL leaves it null.
                        isBaseURLTag = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (isBaseURLTag) {
                        baseUrl = parser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (TAG_REPRESENTATION.equals(tag)) {
                        // The record is built at the end tag, so every attribute and any BaseURL
                        // text inside the Representation are already collected.
                        RepresentationInfo ri = new RepresentationInfo(rid, bandwidth, height, width, false, index, baseUrl);
                        representations.add(ri);
                        index++;
                    } else if (TAG_BASE_URL.equals(tag)) {
                        isBaseURLTag = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return representations;
    }

    /**
     * Scans from the ContentProtection start tag to its end tag, recording the text of each
     * MarlinContentId under the given content type (null for scene tracks).
     */
    private void parseContentProtection(XmlPullParser parser, String contentType, MpdOthersParamInfo.Builder builder) throws XmlPullParserException, IOException {

        int eventType = parser.getEventType();
        String tag = parser.getName();
        while (!((eventType == XmlPullParser.END_TAG
                && TAG_CONTENT_PROTECTION.equals(tag)) || eventType == XmlPullParser.END_DOCUMENT)) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_MARLIN_CONTENT_ID.equals(tag)) {
                        // Reads the event right after MarlinContentId. If it is text, the text is
                        // stored and the next loop step reaches the element's end tag. An empty
                        // MarlinContentId gives an end tag instead, whose name is recorded so the
                        // loop exit test stays accurate.
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            String value = parser.getText();
                            builder.addMarlinContentId(contentType, value);
                        } else {
                            tag = parser.getName();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the info with an empty built instance and resets the track index counter and both
     * lists; mIsSuccess stays false.
     */
    private void clear() {
        MpdOthersParamInfo.Builder builder = new MpdOthersParamInfo.Builder();
        mMpdOthersParamInfo = builder.build();
        mAdaptationSetIndexCount = 0;

        mAllTrackInfo.clear();
        mSceneTrackInfo.clear();
    }

    /**
     * Get current period id.
     * @param currentPosMillis currentPosition.
     * @return String type of periodid if success otherwise null. 
     */
    public String getCurrentPeriodId(long currentPosMillis) {

        String pid = null;
        String oldPeriod = null;
        long periodMillis = 0;
        // Durations are added in period order. Within a run of consecutive periods sharing one id,
        // only the first duration is added. Example with A=10000 and B=20000: position 15000 gives
        // 10000 after A, not beyond the position, then 30000 after B, which is, so "B" is
        // returned.
        final List<MpdOthersParamInfo.Period> periodList = mMpdOthersParamInfo.getPeriod();

        for (MpdOthersParamInfo.Period period : periodList) {
            pid = period.getId();
            if (periodMillis == 0 || !TextUtils.equals(pid, oldPeriod)) {
                periodMillis += period.getDuration();
                oldPeriod = pid;
            }
            if (periodMillis > currentPosMillis) {
                return pid;
            }
        }
        // The loop ends only when no running total exceeded the position, so this returns the last
        // period's id for positions at or past the end, and null for an empty period list.
        return (periodMillis <= currentPosMillis) ? pid : null;
    }

    /**
     * Get current Period started offset time.
     * @param currentPosMillis currentPosition.
     * @return the period start offset time.
     */
    public long getCurrentPeriodStartOffset(long currentPosMillis) {

        long startOffset = 0;
        long nextOffset = 0;
        // Adds every period's duration with no id grouping. With A=10000 and B=20000, position
        // 15000 falls in [10000, 30000) and returns 10000.
        final List<MpdOthersParamInfo.Period> periodList = mMpdOthersParamInfo.getPeriod();

        for (MpdOthersParamInfo.Period period : periodList) {
            nextOffset = startOffset + period.getDuration();

            if (   (startOffset <= currentPosMillis)
                && (currentPosMillis < nextOffset) ) {
                return startOffset;
            }

            startOffset = nextOffset;
        }
        // When no period covers the position (it is negative, or at or past the end), the total of
        // all durations is returned, e.g. 30000 for the example above.
        return startOffset;
    }

    /**
     * the parse is success or not.
     * @return return true if this parse is success otherwise return false.
     */
    public boolean isParseSuccess() {
        return mIsSuccess;
    }

    private String getCurrentUrlofMpdUrl(String mpdurl) {
        int lastSlashPos;
        lastSlashPos = mpdurl.lastIndexOf('/');

        // Keeps everything up to and including the last '/', e.g. "a/b/c.mpd" becomes "a/b/"; a
        // string with no '/', such as "c.mpd", becomes "c.mpd/".
        return lastSlashPos == -1 ? mpdurl + "/" : mpdurl.substring(0, lastSlashPos) + "/";
    }

    private List<AbsTrackInfo> getAbsTrackInfoListFromContentType(String contentType) {
        final List<AbsTrackInfo> list = new ArrayList<>();

        for (AbsTrackInfo info : mAllTrackInfo) {
            // Case-sensitive match against the track's content type string, such as "AUDIO",
            // "VIDEO" or "SUBTITLE", as used by the public getters.
            if (info.getContentType().equals(contentType)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Get AbsTrackInfo by adaptation set index.
     * @param adaptationSetIndex index of adaptation set.
     * @return AbsTrackInfo if there is matching index otherwise null.
     */
    public AbsTrackInfo getAbsTrackInfoFromIndex(int adaptationSetIndex) {
        // Linear search over audio, subtitle and video tracks. Indexes are unique because the
        // counter increments once per track; scene tracks have no index and are never returned
        // here.
        for (AbsTrackInfo info : mAllTrackInfo) {
            if (info.getAdaptationSetIndex() == adaptationSetIndex) {
                return info;
            }
        }
        return null;
    }

}
