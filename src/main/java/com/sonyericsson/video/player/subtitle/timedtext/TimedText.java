/*
 * Immutable text sample flagged as frame, codec configuration or end of stream. The constructor
 * rejects flags outside 0–2 and a null text with FLAG_FRAME; the text array is stored and returned
 * without copying.
 */
package com.sonyericsson.video.player.subtitle.timedtext;

public final class TimedText {
    public static final int FLAG_FRAME = 0;
    public static final int FLAG_CODEC_CONFIG = 1;
    public static final int FLAG_EOS = 2;

    private final int mFlags;
    private final int mTextLen;
    private final byte[] mText;

    public TimedText(int flags, byte[] text, int textLen) {
        if ((flags < 0) || (flags > 2)) {
            throw new IllegalArgumentException("invalid flags");
        }
        if ((flags == FLAG_FRAME) && (text == null)) {
            throw new IllegalArgumentException("null text with FRAME flag is not allowed");
        }
        mFlags = flags;
        mTextLen = textLen;
        mText = text;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getTextLen() {
        return mTextLen;
    }

    public byte[] getText() {
        return mText;
    }
}
