/*
 * Turns one timed text sample description into SubtitleData of type TIMED_TEXT. It first splits
 * the sample into subsamples, then parses the TTML part, and finally bundles the parsed TTML with
 * the subsample bitmaps. Each failed step logs an error and leaves the result null, so callers get
 * either a complete object or null.
 */
package com.sonyericsson.video.player.subtitle;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.parser.SubSampleParser;
import com.sonyericsson.video.player.subtitle.parser.TTMLParser;
import com.sonyericsson.video.player.subtitle.timedtext.TimedText;
import com.sonyericsson.video.player.subtitle.timedtext.TimedTextInfo;

/**
 * Timed text decoder.
 */
public class TimedTextDecoder {

    /**
     * Decodes TimedTextInfo into SubtitleData.
     *
     * @param timedTextInfo
     *            The TimedTextInfo to be decoded.
     * @return SubtitleData or null if any failure occurs.
     */
    public static SubtitleData decode(TimedTextInfo timedTextInfo) {
        SubtitleData subtitleData = null;
        if (timedTextInfo != null) {
            TimedText timedText = timedTextInfo.getTimedText();
            if (timedText == null) {
                Logger.e("mdat is not found");
            } else {
                int startTime = timedTextInfo.getStartTime();
                int duration = timedTextInfo.getDuration();
                int beginOfPeriod = timedTextInfo.getPeriodStartOffsetTime();
                // Only -1 is rejected here; any other duration, zero included, is passed on to the
                // parser and the builder.
                if (duration == -1) {
                    Logger.e("duration is invalid");
                } else {
                    SubSampleParser subsampleParser = new SubSampleParser();
                    // On success the result carries the offset and length of the TTML inside the
                    // timed text buffer, plus the bitmaps the TTML uses.
                    SubSampleParser.Result parseRes = subsampleParser.parse(timedText,
                            timedTextInfo.getSubSamplesInfo());

                    if (parseRes == null) {
                        Logger.e("subsample parse failed");
                    } else {
                        // The start time, duration, period start offset and frame rate all come
                        // from the info object, so the TTML is parsed against the sample's own
                        // timing rather than values found in the text.
                        TTMLParser ttmlParser = new TTMLParser(
                                startTime, duration,
                                beginOfPeriod, timedTextInfo.getFrameRate());

                        TimedTextRoot ttml = ttmlParser.parse(timedText.getText(),
                                parseRes.ttmlOffset, parseRes.ttmlLength);
                        if (ttml == null) {
                            Logger.e("ttml parse failed");
                        } else {
                            TimedTextData timedTextData =
                                    new TimedTextData(ttml, parseRes.bitmaps);
                            final int trackWidth = timedTextInfo.getWidth();
                            final int trackHeight = timedTextInfo.getHeight();
                            // The sample's start time and duration become the subtitle's display
                            // window, and the track size is stored alongside it.
                            subtitleData =
                                    new SubtitleData.Builder(startTime, duration,
                                            trackWidth, trackHeight, SubtitleData.Type.TIMED_TEXT)
                                            .setTimedTextData(timedTextData)
                                            .build();
                        }
                    }
                }
            }
        }
        return subtitleData;
    }

    /**
     * Only the static decode method is meant to be used.
     */
    private TimedTextDecoder() {
        // Prevent instantiation
    }
}
