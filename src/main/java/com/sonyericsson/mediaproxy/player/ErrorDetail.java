package com.sonyericsson.mediaproxy.player;

/**
 * Title and message of a player error, as reported by the player.
 */
public class ErrorDetail {

    private final String mTitle;

    private final String mMessage;

    public ErrorDetail(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
