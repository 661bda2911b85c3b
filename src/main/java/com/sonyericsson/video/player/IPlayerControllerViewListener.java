/*
 * Callback contract a player controller view uses to report user actions: typed events carrying an
 * int and a boolean, play/pause toggles with the requested state, and channel-select clicks.
 */
package com.sonyericsson.video.player;

/**
 * Listener interface for player controller view
 *
 */
public interface IPlayerControllerViewListener {

    enum Event {
        EVENT_START_SEEK,
        EVENT_STOP_SEEK,
        EVENT_START_WIND,
        EVENT_STOP_WIND,
        EVENT_PROGRESS_CHANGE,
        EVENT_START_SCENE_SEARCH,
        EVENT_SHOW_CONTROLLER,
        EVENT_SHOW_PLAY_MODE,
        EVENT_START_SMALL_APP,
        EVENT_KEEP_SHOWING_CONTROLLER,
        EVENT_MANUAL_ROTATE,
    }
    public void onEvent(Event event, int value, boolean b);

    public void onTogglePlayPause(boolean play);

    public void onClickChannelSelect();
}
