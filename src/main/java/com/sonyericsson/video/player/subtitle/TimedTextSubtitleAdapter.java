/*
 * Receives timed-text events from MediaPlayer, wraps each cue's text in a TTML document, and
 * decodes it with TimedTextDecoder into SubtitleData kept as the current result. The TTML is built
 * from two raw resource templates placed around a generated paragraph element; the templates are
 * loaded on the first cue and then cached. getSubtitleData ignores the playback position and
 * returns whatever the latest onTimedText call left, so the player's callbacks alone decide what
 * is shown.
 */
package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.player.subtitle.timedtext.SubSamplesInfo;
import com.sonyericsson.video.player.subtitle.timedtext.TimedTextInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * TimedText subtitle adapter for playing Timed text subtitle such as SRT.<br>
 * This is a listener for TimedText.
 */
public class TimedTextSubtitleAdapter implements ISubtitleAdapter, MediaPlayer.OnTimedTextListener {

    /**
     * Hours, two-digit minutes, two-digit seconds, then two digits of hundredths of a second.
     */
    private static final String PTAG_TIME_FORMAT = "%d:%02d:%02d.%02d";

    private static final String PTAG_CLOSE_STR = "</p>";

    /**
     * Every generated paragraph starts at zero; the end attribute is appended after this prefix.
     */
    private static final String PTAG_OPEN_PREFIX_STR = "<p begin=\"00:00:00.00\" end=\"";

    private static final String PTAG_OPEN_POSTFIX_STR = "\">\n";

    /**
     * Shared empty sub-sample info, passed with every cue built here.
     */
    private static final SubSamplesInfo EMPTY_SUBSAMPLES_INFO = new SubSamplesInfo(new byte[0], 0);

    private final Context mContext;

    /**
     * Last decoded cue; null means nothing to show.
     */
    private SubtitleData mCurrentInfo;

    private final SrtTagConverter mFilter = new SrtTagConverter();

    /**
     * Template bytes stay null until prepareTemplate first runs, then are reused for every cue.
     */
    private byte[] mPreTtmlTemplate;

    private byte[] mPostTtmlTemplate;

    /**
     * Creates TimedTextSubtitleAdapter.
     *
     * @param context The context to be used.
     */
    public TimedTextSubtitleAdapter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }
        mContext = context;
        mCurrentInfo = null;
    }

    @Override
    public SubtitleData getSubtitleData(int currentPosition) {
        // The position is not consulted; the result only changes through onTimedText or clear.
        return mCurrentInfo;
    }

    @Override
    public void clear() {
        mCurrentInfo = null;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null or empty event clears the previous cue, so stale text does not stay on screen.
        if (text == null || TextUtils.isEmpty(text.getText())) {
            clear();
        } else {
            TimedTextInfo info = generateTimedTextInfo(mp, text);
            mCurrentInfo = TimedTextDecoder.decode(info);
        }
    }

    private TimedTextInfo generateTimedTextInfo(MediaPlayer mp, TimedText timedText) {

        // The paragraph spans from zero to the media duration, so the cue stays valid for any
        // playback position.
        com.sonyericsson.video.player.subtitle.timedtext.TimedText ttml = generateTimedText(
                mp.getCurrentPosition(), mp.getDuration(),
                timedText.getText(), timedText.getBounds());
        // A fixed frame rate is passed to the decoder whatever the video's actual rate.
        final float framerate = 29.97F;
        return new TimedTextInfo(framerate,
                mp.getCurrentPosition(),
                mp.getDuration(), 0,
                mp.getVideoWidth(), mp.getVideoHeight(), ttml, EMPTY_SUBSAMPLES_INFO);
    }

    private com.sonyericsson.video.player.subtitle.timedtext.TimedText generateTimedText(
            int currentTime, int duration, String content, Rect bounds) {
        // Must run before the template lengths are used below.
        prepareTemplate();

        String openTag = PTAG_OPEN_PREFIX_STR;
        openTag += getTtmlDurationString(duration);
        openTag += PTAG_OPEN_POSTFIX_STR;

        // SRT-style tags in the content are converted before the text is wrapped in the paragraph.
        String body = openTag + mFilter.convertContentString(content) + PTAG_CLOSE_STR;
        byte[] bodyBytes = body.getBytes();
        // The final document is pre template, then paragraph, then post template, laid out back to
        // back.
        byte[] ttmlBytes = new byte[mPreTtmlTemplate.length
                + bodyBytes.length
                + mPostTtmlTemplate.length];
        System.arraycopy(mPreTtmlTemplate, 0, ttmlBytes, 0, mPreTtmlTemplate.length);
        System.arraycopy(bodyBytes, 0, ttmlBytes, mPreTtmlTemplate.length, bodyBytes.length);
        System.arraycopy(
                mPostTtmlTemplate,
                0,
                ttmlBytes,
                mPreTtmlTemplate.length + bodyBytes.length,
                mPostTtmlTemplate.length);

        return new com.sonyericsson.video.player.subtitle.timedtext.TimedText(0, ttmlBytes,
                ttmlBytes.length);
    }

    private void prepareTemplate() {

        if (mPreTtmlTemplate == null) {
            mPreTtmlTemplate = readRawBytes(mContext, R.raw.ttml_template_for_srt_pre);
        }

        if (mPostTtmlTemplate == null) {
            mPostTtmlTemplate = readRawBytes(mContext, R.raw.ttml_template_for_srt_post);
        }
    }

    /**
     * Reads the whole resource into one array sized by available(); an IOException yields null
     * instead of a partial array.
     */
    private byte[] readRawBytes(Context context, int resid) {
        InputStream is = context.getResources().openRawResource(resid);
        if (is == null) {
            throw new IllegalArgumentException("Resource does not exist!!");
        }

        byte[] ret = null;
        int length = 0;
        try {
            length = is.available();
            ret = new byte[length];
            int readBytes = 0;
            while (readBytes < length) {
                // read may return fewer bytes than asked, so the loop continues until the array is
                // filled.
                readBytes += is.read(ret, readBytes, length - readBytes);
            }
        } catch (IOException e) {
            ret = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // No handling
            }
        }

        return ret;
    }

    /**
     * Splits milliseconds into clock fields. Example: 3723456 ms gives 1 hour, rest 123456 gives 2
     * minutes, rest 3456 gives 3 seconds and 456 ms, which becomes 45 hundredths, so "1:02:03.45".
     */
    private String getTtmlDurationString(int duration) {
        final int millisecondPerSecond = 1000;
        final int secondPerMinute = 60;
        final int minutesPerHour = 60;
        final int millisecondPerHour = millisecondPerSecond * secondPerMinute * minutesPerHour;
        final int millisecondPerMinute = millisecondPerSecond * secondPerMinute;

        int hourPiece = duration / millisecondPerHour;
        int rest = duration % millisecondPerHour;
        int minutePiece = rest / millisecondPerMinute;
        rest = rest % millisecondPerMinute;
        int secondPiece = rest / millisecondPerSecond;
        int millisecondPiece = rest % millisecondPerSecond;
        // A null Locale tells String.format to apply no localization, so digits are always ASCII.
        return String.format((Locale)null, PTAG_TIME_FORMAT, hourPiece, minutePiece, secondPiece,
                millisecondPiece / 10);
    }

    @Override
    public SubtitleData.Type getDataType() {
        return SubtitleData.Type.TIMED_TEXT;
    }

    @Override
    public boolean isClosedCaptionSubtitle(int currentPosition) {
        // Cues from this adapter are never treated as closed captions.
        return false;
    }
}
