/*
 * Stateless static helpers that query, filter and label lists of AbsTrackInfo for track selection.
 * Most lookups filter by period id and walk the list in order. They either return the first match
 * or build one output entry per matching track, so the display-string, adaptation-set-id and
 * closed-caption lists for one period share indexes. Labels combine the track language, shown in
 * the context's configured locale, with localized role and accessibility strings. Video helpers
 * narrow representations to standard definition and check that each track still has one. Audio and
 * subtitle helpers pick tracks by channel configuration, role and language.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Support class implementing some functionality on list of <code>AbsTrackInfo</code> objects.
 */
public final class TrackInfoUtil {

    private TrackInfoUtil() {
    }

    /**
     * Return the track from all track info which can be identified as the currently selected.
     * @param allTrackInfo all tracks
     * @param period the period to match on
     * @return the selected track or null
     */
    public static AbsTrackInfo getSelectedTrack(
            final List<AbsTrackInfo> allTrackInfo,
            final TrackSelectingInfo.Period period) {
        if (null == allTrackInfo || null == period) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        // A track matches only when both the period id and the adaptation set id are equal. If
        // several tracks match, the first one in list order is returned.
        for (final AbsTrackInfo info : allTrackInfo) {
            if (period.getId().equals(info.getPeriodId())
                    && period.getAdaptationSetId().equals(info.getAdaptationSetId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Return the index of the item in allTrackInfo that can be identified as the currently selected.
     * @param allTrackInfo all tracks
     * @param period the period to match on
     * @return the index of the selected track or -1
     */
    public static int getBeaconIndexFromSelectedTrack(
            final List<AbsTrackInfo> allTrackInfo,
            final TrackSelectingInfo.Period period) {
        if (null == allTrackInfo || null == period) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        // Uses the same matching rule as getSelectedTrack, so for the same inputs the returned
        // index i holds the track that getSelectedTrack returns, and -1 corresponds to its null.
        for (int i = 0; i < allTrackInfo.size(); i++) {
            if (period.getId().equals(allTrackInfo.get(i).getPeriodId())
                    && period.getAdaptationSetId().equals(allTrackInfo.get(i).getAdaptationSetId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * adaptation set id list from all track info
     * @param allTrackInfo all tracks
     * @param periodId period id
     * @return adaptation set list
     */
    public static List<String> getAdaptationSetId(final List<AbsTrackInfo> allTrackInfo,
                                                   final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        // Adds one entry per track in the period, in list order, and keeps duplicates. Index k
        // here therefore matches index k of getUnitPeriodDisplayString for the same list and
        // period.
        List<String> adptIdList = new ArrayList<String>();
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                adptIdList.add(info.getAdaptationSetId());
            }
        }
        return adptIdList;
    }

    /**
     * <code>AbsTrackInfo</code> from all track info
     * @param allTrackInfo all track info
     * @param periodId period id
     * @return AbsTrackInfo
     */
    public static AbsTrackInfo getDefaultTrack(final List<AbsTrackInfo> allTrackInfo,
                                                final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        // Returns the first track in the period that has a role equal to "main". If none has it,
        // falls back to the first track in the period, and returns null if the period has no
        // tracks. Example: [A(p1, roles []), B(p1, roles [main])] gives B; without B it gives A. A
        // null role list throws NullPointerException.
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                for (final String role : info.getRoleValue()) {
                    if (role.equals("main")) {
                        return info;
                    }
                }
            }
        }
        return getFirstTrack(allTrackInfo, periodId);
    }

    /**
     * <code>AbsTrackInfo</code> from all track info
     * @param allTrackInfo all track info
     * @param periodId period id
     * @return AbsTrackInfo
     */
    private static AbsTrackInfo getFirstTrack(final List<AbsTrackInfo> allTrackInfo,
                                               final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        // Only the period id is compared; roles and adaptation set are ignored.
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * convert display string from all track info
     * @param context context
     * @param allTrackInfo all track info
     * @param periodId period id
     * @return Display String List
     */
    public static List<String> getUnitPeriodDisplayString(final Context context,
                                                          final List<AbsTrackInfo> allTrackInfo,
                                                          final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        // One entry per matching track, in list order. An entry is null when that track has no
        // language. context is not checked here; convertDisplayString needs it for any track that
        // has a language.
        List<String> convertList = new ArrayList<String>();
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                convertList.add(convertDisplayString(context, info.getLang(), info.getRoleValue(),
                        info.getAccessibilityValue()));
            }
        }
        return convertList;
    }

    /**
     * convert display string
     * @param context context
     * @param lang lang
     * @param roleList role list
     * @param accessibilityList accessibility list
     * @return Display String
     */
    private static String convertDisplayString(final Context context, final String lang,
                                                final List<String> roleList,
                                                final List<String> accessibilityList) {
        // Builds "<language>" or "<language>(<roles>/<accessibility>)". The language name comes
        // from new Locale(lang), rendered in the context's current locale. Roles other than "dub"
        // and "commentary" add nothing. When both "caption" and "easyReader" are present, only the
        // easy-reader label is used and the other accessibility values are ignored. Parentheses
        // appear only if at least one label was produced. Both lists must be non-null.
        String result = null;
        if (lang == null) {
            result = null;
        } else {
            StringBuffer sb = new StringBuffer();
            Locale locale = new Locale(lang);
            sb.append(locale.getDisplayLanguage(context.getResources().getConfiguration().locale));
            StringBuffer sbSubstring = new StringBuffer();
            for (int i = 0; i < roleList.size(); i++) {
                String displayRole = convertDisplayRole(context, roleList.get(i));
                if (displayRole != null) {
                    if (sbSubstring.length() > 0) {
                        sbSubstring.append("/");
                    }
                    sbSubstring.append(displayRole);
                }
            }
            StringBuffer sbAccessibility = new StringBuffer();
            String displayEasyReader = convertDisplayEasyReaderAccessibility(context,
                    accessibilityList);
            if (displayEasyReader != null) {
                sbAccessibility.append(displayEasyReader);
            } else {
                for (int i = 0; i < accessibilityList.size(); i++) {
                    String displayAccessibility = convertDisplayAccessibility(context,
                            accessibilityList.get(i));
                    if (displayAccessibility != null) {
                        if (sbAccessibility.length() > 0) {
                            sbAccessibility.append("/");
                        }
                        sbAccessibility.append(displayAccessibility);
                    }
                }
            }
            // Example: role labels "R1/R2" and accessibility label "A" give "<language>(R1/R2/A)".
            // With roles only, the result is "<language>(R1/R2)" and no trailing slash is added.
            if (sbSubstring.length() > 0 || sbAccessibility.length() > 0) {
                sb.append("(");
                sb.append(sbSubstring.toString());
                if (sbSubstring.length() > 0 && sbAccessibility.length() > 0) {
                    sb.append("/");
                }
                sb.append(sbAccessibility.toString());
                sb.append(")");
            }

            result = sb.toString();
        }
        return result;
    }

    /**
     * convert display role
     * @param context context
     * @param role role
     * @return Display String
     */
    private static String convertDisplayRole(final Context context, final String role) {
        // Only "dub" and "commentary" map to a label. Any other role returns null, and the caller
        // skips it. A null role throws NullPointerException.
        String displayString = null;
        if (role.equals("dub")) {
            displayString = context.getString(R.string.mvp_role_accessibility_translated_txt);
        } else if (role.equals("commentary")) {
            displayString = context.getString(R.string.mvp_role_accessibility_commentary_txt);
        }
        return displayString;
    }

    /**
     * convert display accessibility
     * @param context context
     * @param accessibility accessibility
     * @return Display String
     */
    private static String convertDisplayAccessibility(final Context context,
            final String accessibility) {
        // "easyReader" is not mapped here, so on its own it adds no label. It shows only through
        // the combined check when "caption" is also present.
        String displayString = null;
        if (accessibility.equals("audioDescription")) {
            displayString = context
                    .getString(R.string.mvp_role_accessibility_audiodescription_txt);
        } else if (accessibility.equals("caption")) {
            displayString = context
                    .getString(R.string.mvp_role_accessibility_cc_txt);
        } else if (accessibility.equals("sdh")) {
            displayString = context
                    .getString(R.string.mvp_role_accessibility_sdh_txt);
        }
        return displayString;
    }

    /**
     * convert display easy reader accessibility
     * @param context context
     * @param accessibilityList accessibility list
     * @return Display String
     */
    private static String convertDisplayEasyReaderAccessibility(final Context context,
            final List<String> accessibilityList) {
        // The flags build up across elements, so order does not matter: [easyReader, caption]
        // returns the label at the second element. A list with only one of the two values returns
        // null.
        boolean isCC = false;
        boolean isER = false;
        for (int i = 0; i < accessibilityList.size(); i++) {
            if (accessibilityList.get(i).equals("caption")) {
                isCC = true;
            }
            if (accessibilityList.get(i).equals("easyReader")) {
                isER = true;
            }
            if (isCC && isER) {
                return context
                        .getString(R.string.mvp_role_accessibility_easyreader_txt);
            }
        }
        return null;
    }

    /**
     * has closed caption data in all text tracks?
     * @param mpd mpd
     * @return has caption
     */
    public static boolean hasClosedCaption(final Mpd mpd) {
        // Checks the MPD's subtitle tracks period by period and stops at the first period that has
        // a closed-caption track. An MPD with no periods gives false.
        boolean hasCaption = false;
        for (MpdOthersParamInfo.Period period :
                mpd.getMpdOthersParamInfo().getPeriod()) {
            hasCaption = TrackInfoUtil.hasClosedCaption(mpd.getSubtitleTrackInfo(),
                    period.getId());
            if (hasCaption) {
                break;
            }
        }
        return hasCaption;
    }

    /**
     * has closed caption data in each text track?
     * @param allTrackInfo all track info
     * @param periodId period id
     * @return has caption
     */
    public static boolean hasClosedCaption(final List<AbsTrackInfo> allTrackInfo,
            final String periodId) {
        // True when any track in the period carries "caption", "easyReader" or "sdh". An empty
        // list or a period with no tracks gives false.
        List<Boolean> isCcList = getUnitPeriodClosedCaptionSubtitle(allTrackInfo, periodId);
        return isCcList.contains(true);
    }

    /**
     * get Close Caption Subtitle List
     * @param allTrackInfo all track info
     * @param periodId period id
     * @return cc List
     */
    public static List<Boolean> getUnitPeriodClosedCaptionSubtitle(final List<AbsTrackInfo> allTrackInfo,
            final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        // One flag per track in the period, in list order, so the flags line up with the display
        // strings built for the same list and period.
        List<Boolean> isCcList = new ArrayList<Boolean>();
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                isCcList.add(isClosedCaptionSubtitle(info.getAccessibilityValue()));
            }
        }
        return isCcList;
    }

    /**
     * is closed caption subtitle?
     * @param accessibilityList accessibility List
     * @return is CC
     */
    private static boolean isClosedCaptionSubtitle(final List<String> accessibilityList) {
        // A null accessibility list counts as no caption. Unlike the display path, "easyReader"
        // alone counts here.
        boolean result = false;
        if (accessibilityList != null) {
            for (int i = 0; i < accessibilityList.size(); i++) {
                if ("caption".equals(accessibilityList.get(i))
                        || "easyReader".equals(accessibilityList.get(i))
                        || "sdh".equals(accessibilityList.get(i))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * get available audio track
     * @param allTrackInfo all track info
     * @return available list
     */
    public static List<AbsTrackInfo> getAvailableAudioTrack(final List<AbsTrackInfo> allTrackInfo) {
        // Keeps only tracks whose audio channel configuration value is exactly "2", so a value
        // such as "6" is dropped. The list and each value must be non-null.
        List<AbsTrackInfo> availableList = new ArrayList<AbsTrackInfo>();
        for (final AbsTrackInfo info : allTrackInfo) {
            if (info.getAudioChannelConfigurationValue().equals("2")) {
                availableList.add(info);
            }
        }
        return availableList;
    }

    /**
     * Select the standard definition video track
     * @param allTrackInfo all track info
     * @return Selected standard definition video track info
     */
    public static List<AbsTrackInfo> getSelectVideoTrackSDOnly(
            final List<AbsTrackInfo> allTrackInfo) {
        if (null == allTrackInfo) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        // Builds one new track per input track, even when no representation survives the filter.
        // Such a track has an empty representation list, which isValidVideoTrack then reports as
        // invalid.
        List<AbsTrackInfo> videoSDList = new ArrayList<AbsTrackInfo>();
        for (final AbsTrackInfo info : allTrackInfo) {
            String pid = info.getPeriodId();
            String aid = info.getAdaptationSetId();
            long duration = info.getDuration();
            List<RepresentationInfo> repList = new ArrayList<RepresentationInfo>();
            for (final RepresentationInfo rep : info.getRepresentation()) {
                // Keeps a representation only if height is at most 480 and width is at most 854.
                // Example: 854x480 and 640x360 are kept, while 1280x720 is dropped. Kept entries
                // are copied into new RepresentationInfo objects.
                if ((rep.getHeight() <= 480) && (rep.getWidth() <= 854)) {
                    repList.add(new RepresentationInfo(rep.getRepresentationId(), rep
                            .getBandwidth(), rep.getHeight(), rep.getWidth(), rep
                            .getSelected(), rep.getRepresentationIndex(), rep.getBaseUrl()));
                }
            }
            // The rebuilt track receives only the period id, duration, adaptation set id, filtered
            // representations and adaptation set index.
            videoSDList.add(AbsTrackInfo.newInstanceForVideo(pid, duration, aid,
                    repList, info.getAdaptationSetIndex()));
        }
        return videoSDList;
    }

    /**
     * Returns false for an empty list or when any track has no representations; otherwise returns
     * true. This pairs with getSelectVideoTrackSDOnly, whose output can contain tracks with no
     * representations.
     */
    public static boolean isValidVideoTrack(final List<AbsTrackInfo> allTrackInfo) {
        boolean isValid = false;

        if (null == allTrackInfo) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        if (allTrackInfo.size() == 0) {
            return isValid;
        }

        for (final AbsTrackInfo info : allTrackInfo) {
            if (info.getRepresentation().size() == 0) {
                return isValid;
            }
        }

        isValid = true;

        return isValid;
    }

    /**
     * Uses the same per-track conversion and ordering as getUnitPeriodDisplayString: one entry per
     * track in the period, null when the language is missing.
     */
    public static List<String> getUnitPeriodSubtitleDisplayString(final Context context,
            final List<AbsTrackInfo> allTrackInfo,
            final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        List<String> convertList = new ArrayList<String>();
        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                convertList.add(convertDisplayString(context, info.getLang(), info.getRoleValue(),
                        info.getAccessibilityValue()));
            }
        }
        return convertList;
    }

    /**
     * Returns the first track in the period that has the role "defaultEnabled". Unlike
     * getDefaultTrack there is no fallback, so the result is null when no track has that role.
     */
    public static AbsTrackInfo getSubtitleDefaultEnabledTrack(final List<AbsTrackInfo> allTrackInfo,
            final String periodId) {
        if (null == allTrackInfo || null == periodId) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId())) {
                for (final String role : info.getRoleValue()) {
                    if (role.equals("defaultEnabled")) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    public static AbsTrackInfo getForcedSubtitleWithAudioTrack(final List<AbsTrackInfo> allTrackInfo,
            final String periodId,
            final AbsTrackInfo audio) {
        // The audio track's language must be non-null because it is compared against each
        // subtitle's language with a case-sensitive equals.
        if (null == allTrackInfo || null == periodId || null == audio || null == audio.getLang()) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }

        for (final AbsTrackInfo info : allTrackInfo) {
            if (periodId.equals(info.getPeriodId()) && audio.getLang().equals(info.getLang())) {
                // The first track in list order with a matching period and language wins if its
                // roles are only "forcedSubtitle", or include both "forcedSubtitle" and
                // "subtitle".
                if (chkRoleOnlyForcedSubtitle(info) || chkRoleForcedSubtitleAndSubtitle(info)) {
                    return info;
                }
            }
        }
        return null;
    }

    private static boolean chkRoleOnlyForcedSubtitle(AbsTrackInfo info) {
        // return true if role is only "forcedSubtitle"
        boolean onlyForced = true;
        for (String s : info.getRoleValue()) {
            if (!s.equals("forcedSubtitle")) {
                onlyForced = false;
                break;
            }
        }
        return onlyForced;
    }

    private static boolean chkRoleForcedSubtitleAndSubtitle(AbsTrackInfo info) {
        // return true if role is "forcedSubtitle" and "subtitle"
        boolean isRoleForcedSubtitle = false;
        boolean isRoleSubtitle = false;
        // Other roles may appear as well: [forcedSubtitle, subtitle, main] returns true here,
        // while chkRoleOnlyForcedSubtitle returns false for it.
        for (String role : info.getRoleValue()) {
            if (role.equals("forcedSubtitle")) {
                isRoleForcedSubtitle = true;
            }
            if (role.equals("subtitle")) {
                isRoleSubtitle = true;
            }
        }
        return isRoleForcedSubtitle && isRoleSubtitle;
    }

    public static int getBandwidthFromVideoUrl(List<RepresentationInfo> repInfoList, String videoUrl) {
        if ((null == repInfoList) || (TextUtils.isEmpty(videoUrl))) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        for (RepresentationInfo info : repInfoList) {
            String videoFilePath = info.getBaseUrl();
            if (videoUrl.endsWith(videoFilePath)) {
                return info.getBandwidth();
            }
        }
        return 0;
    }
}
