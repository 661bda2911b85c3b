/*
 * Turns player events (prepare, play, seek, pause, stop, rebuffer, error, stream switch, progress
 * and bandwidth) into MetricsRequest objects and sends each one over HTTPS on a background thread.
 * Caller-side methods post messages to SendMetricsHandler. The handler builds requests from the
 * state in mMediaPlayerHolder, tracks playback in mCurrentStatus and passes each non-null request
 * to MetricsSender. State shared across calls includes mPrepared, mRebuffCount, mSendStatus and
 * the pending mPlayEventBuilder. prepare must come first: updateProgress and release do nothing
 * until mPrepared is set, and release posts the finish message and resets that state.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sonyericsson.mediaproxy.player.AbsMetricsDataInfo;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;

class MetricsStatusUpdater extends MetricsStatusUpdaterBase {

    /**
     * PLAY request waiting for a stream id. It is stored on the handler thread by
     * MESSAGE_METRICS_USER_PLAY_PREPARE and set back to null by sendPlayEventIfNeed once the
     * request is posted, so each prepared play is sent at most once.
     */
    private MetricsRequest.Builder mPlayEventBuilder;

    private Context mContext;

    /**
     * Set after a normal-exit stop has been turned into a pause, so the next sendStopEvent reports
     * NORMAL_EXIT. prepare, release, seek, flash and prepareSendPlayEvent clear it.
     */
    private boolean mIsSendStopReasonNormalExit;

    /**
     * Written only in dohandleMessage on the handler thread and read by isSendMetrics. Its
     * starting value of IDLE makes isSendMetrics return true only for play-prepare and error
     * messages until a play is prepared.
     */
    private Status mCurrentStatus = Status.IDLE;

    MetricsStatusUpdater(IMediaPlayerEngine mediaPlayerEngine, String duid, TrackInfoHolder trackInfoHolder, Context context) {
        super(mediaPlayerEngine, duid, trackInfoHolder);
        mContext = context;
    }

    /**
     * The thread is started before its looper is requested, so every message to the returned
     * handler is processed on mSendMetricsThread rather than on the caller's thread.
     */
    @Override
    SendMetricsHandlerBase createSendMetricsHandler() {
        mSendMetricsThread.start();
        return new SendMetricsHandler(mSendMetricsThread.getLooper());
    }

    /**
     * Switch events may carry only a link speed. If the server address and the URL are both null,
     * the new link speed is merged with the URL and server address of the info currently playing.
     * If there is no playing info the result is null, and createMetricsRequest then returns null,
     * so nothing is sent. A null argument also gives null. Any other input is returned unchanged.
     */
    private AbsMetricsDataInfo createSwitchMetricsInfo(AbsMetricsDataInfo metricsDataInfoSwitch) {
        AbsMetricsDataInfo info;
        if (metricsDataInfoSwitch == null) {
            info = null;
        } else if (metricsDataInfoSwitch.getVideoContentServerIpAddress() == null &&
                metricsDataInfoSwitch.getVideoUrl() == null) {
            info = null;
            AbsMetricsDataInfo metricsDataInfoPlaying = mMediaPlayerHolder.getMetricsDataInfo();
            if (metricsDataInfoPlaying != null) {
                AbsMetricsDataInfo.Builder builder = new AbsMetricsDataInfo.Builder();
                info = builder.setLinkSpeed(metricsDataInfoSwitch.getLinkSpeed())
                        .setVideoUrl(metricsDataInfoPlaying.getVideoUrl())
                        .setVideoContentServerIpAddress(metricsDataInfoPlaying.
                                getVideoContentServerIpAddress())
                        .build();
            }
        } else {
            info = metricsDataInfoSwitch;
        }
        return info;
    }

    /**
     * Returns null when errorCode is null. A null metrics info is replaced by a placeholder with
     * an empty server address, an empty URL and link speed -1, so an error is still reported
     * before any stream info exists. The error code goes into custom5.
     */
    private MetricsRequest createErrorMetricsRequest(AbsMetricsDataInfo metricsDataInfo, String errorCode) {
        MetricsRequest request = null;
        if (errorCode != null) {
            AbsMetricsDataInfo lastInfo;
            if (metricsDataInfo == null) {
                AbsMetricsDataInfo.Builder builder = new AbsMetricsDataInfo.Builder();
                lastInfo = builder.setVideoContentServerIpAddress("")
                        .setVideoUrl("")
                        .setLinkSpeed(-1)
                        .build();
            } else {
                lastInfo = metricsDataInfo;
            }
            MetricsRequest.Builder builder =
                    buildMetricsRequest(
                            lastInfo, MetricsRequest.VideoAction.PLAYERERROR,
                            MetricsRequest.StopReason.NONE);
            if (builder != null) {
                long currentPosition = mMediaPlayerHolder.getCurrentPosition();
                long duration = mMediaPlayerHolder.getDuration();
                // A negative position means it is unknown: media time becomes -1 and percent
                // complete is blanked. With a valid position but a duration of zero or less, for
                // example position 5000 and duration 0, the media time stays 5000 and only the
                // percent is blanked.
                if (currentPosition < 0) {
                    builder.setMediaTime(-1);
                    builder.setPercentComplete("");
                } else if (duration <= 0) {
                    builder.setMediaTime(currentPosition);
                    builder.setPercentComplete("");
                }
                request = builder.setCustom5(errorCode).build();
            }
        }
        return request;
    }

    /**
     * Returns null when buildMetricsRequest returns null, which happens for a null metrics info;
     * each handler case then sends nothing.
     */
    private MetricsRequest createMetricsRequest(
            AbsMetricsDataInfo metricsDataInfo, MetricsRequest.VideoAction action,
            MetricsRequest.StopReason stopReason) {
        MetricsRequest.Builder builder = buildMetricsRequest(
                metricsDataInfo,
                action,
                stopReason);
        return builder == null ? null : builder.build();
    }

    /**
     * Shared builder for every request except PLAY. A null info gives a null builder. The video
     * URL comes from the holder's MPD URI, not from the info's URL. Rebuff attempts is the running
     * mRebuffCount.
     */
    private MetricsRequest.Builder buildMetricsRequest(
            AbsMetricsDataInfo metricsDataInfo, MetricsRequest.VideoAction action,
            MetricsRequest.StopReason stopReason) {
        MetricsRequest.Builder builder;
        if (metricsDataInfo == null) {
            builder = null;
        } else {
            builder = new MetricsRequest.Builder();
            // A normal exit reports the media time as the full duration, so a completed play is
            // recorded as reaching the end even if the position reads slightly short.
            if (MetricsRequest.StopReason.NORMAL_EXIT.equals(stopReason)) {
                builder.setMediaTimeAndDuration(mMediaPlayerHolder.getDuration(),
                        mMediaPlayerHolder.getDuration());
            } else {
                builder.setMediaTimeAndDuration(mMediaPlayerHolder.getCurrentPosition(),
                        mMediaPlayerHolder.getDuration());
            }
            String cdnAddress = metricsDataInfo.getVideoContentServerIpAddress();
            // A null CDN address is sent as an empty string instead of being left unset.
            if (cdnAddress == null) {
                cdnAddress = "";
            }
            builder = builder.setVideoAction(action)
                    .setStopReason(stopReason)
                    .setDrmContentId(mMediaPlayerHolder.getContentId())
                    .setAccountId(mMediaPlayerHolder.getAccountId())
                    .setLine(mMediaPlayerHolder.getLine())
                    .setCdnAddress(cdnAddress)
                    .setVideoUrl(mMediaPlayerHolder.getMpdUri())
                    .setAudioLang(mMediaPlayerHolder.getStreamLang(IPlayer.StreamType.Audio))
                    .setSubtitleLang(mMediaPlayerHolder.getStreamLang(IPlayer.StreamType.Subtitle))
                    .setLinkSpeed(metricsDataInfo.getLinkSpeedKbps())
                    .setDuid(mDuid)
                    .setStreamId(convertStreamId(mMediaPlayerHolder.getStreamId()))
                    .setCountryCode(mMediaPlayerHolder.getCountryCode())
                    .setLanguageCode(mMediaPlayerHolder.getLanguageCode())
                    .setTimeOfDay(getTimeOfDay())
                    .setSessionId(mMediaPlayerHolder.getSessionId())
                    .setRebuffAttempts(mRebuffCount);
        }
        return builder;
    }

    /**
     * Builds the PLAY request from the caller's arguments instead of mMediaPlayerHolder. Duration
     * is 0, CDN and languages are empty and link speed is 0. The stream id is left unset;
     * sendPlayEventIfNeed fills it in before the request is built.
     */
    private MetricsRequest.Builder preparePlayEventMetricsRequest(
            String decryptedMpdUri, String contentId, String accountId, String line,
            String countryCode, String languageCode, String sessionId, long currentPosition) {
        MetricsRequest.Builder builder = new MetricsRequest.Builder();
        builder = builder
                .setVideoAction(MetricsRequest.VideoAction.PLAY)
                .setStopReason(MetricsRequest.StopReason.NONE)
                .setDrmContentId(contentId)
                .setAccountId(accountId)
                .setLine(line)
                .setMediaTimeAndDuration(currentPosition, 0)
                .setCdnAddress("")
                .setVideoUrl(decryptedMpdUri)
                .setAudioLang("")
                .setSubtitleLang("")
                .setLinkSpeed(0)
                .setDuid(mDuid)
                .setCountryCode(countryCode)
                .setLanguageCode(languageCode)
                .setTimeOfDay(getTimeOfDay())
                .setSessionId(sessionId);

        return builder;
    }

    /**
     * Throws if any of the checked values is null; videoUrl, pageUrl and referrerType are not
     * checked, and pageUrl and referrerType are never used. It resets mSendStatus to the start
     * position so progress ranges are counted from there, then marks itself prepared and starts
     * the repeating bandwidth report.
     */
    void prepare(String videoUrl, String contentId, String accountId, String line,
            String countryCode, String languageCode,
            String beaconToken, int startPositionOfMetrics, String pageUrl,
            int referrerType) {
        if (contentId == null || accountId == null || line == null || countryCode == null ||
                languageCode == null ||beaconToken == null) {
            throw new IllegalArgumentException("cannot be null");
        }

        mMediaPlayerHolder.prepare(videoUrl, contentId, accountId, line, countryCode,
                languageCode, getSessionId(beaconToken), startPositionOfMetrics);

        mSendStatus.init(startPositionOfMetrics);

        if (mAbsMetrics != null) {
            mAbsMetrics.setOnMetricsEventListener(mOnMetricsEventListener);
        }
        mPrepared = true;
        sendBandWidthChangeStart();
        mIsSendStopReasonNormalExit = false;
    }

    boolean isPrepared() {
        return mPrepared;
    }

    /**
     * Does nothing unless prepared, so a second call has no effect. It stops the bandwidth loop
     * before posting FINISH so no further bandwidth reports are queued after the finish message,
     * then resets the rebuffer count and the normal-exit flag.
     */
    void release() {
        if (mPrepared == true) {
            sendBandWidthChangeStop();
            if (mAbsMetrics != null) {
                mAbsMetrics.setOnMetricsEventListener(null);
            }
            sendFinishEvent();
            mRebuffCount = 0;
            mPrepared = false;
            mIsSendStopReasonNormalExit = false;
        }
    }

    /**
     * Removing queued updates first keeps only the newest position waiting, so a slow sender does
     * not build a backlog. The position travels in arg1.
     */
    void updateProgress(int currentPositionMsec) {
        if (mPrepared == true) {
            mSendMetricsHandler.removeMessages(MESSAGE_METRICS_UPDATE_STATUS);
            Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_UPDATE_STATUS, currentPositionMsec, -1);
            mSendMetricsHandler.sendMessage(msg);
        }
    }

    private void sendBandWidthChangeStart() {
        // Removing any queued bandwidth message first keeps restarts from running two
        // self-reposting loops at once.
        mSendMetricsHandler.removeMessages(MESSAGE_METRICS_BANDWIDTH_CHANGE);
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_BANDWIDTH_CHANGE);
        sendMetricsMessage(msg);

    }

    private void sendBandWidthChangeStop() {
        // The handler reposts this message after each report, so removing the queued copy is what
        // ends the loop.
        mSendMetricsHandler.removeMessages(MESSAGE_METRICS_BANDWIDTH_CHANGE);
    }

    private void sendFinishEvent() {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_FINISH);
        sendMetricsMessage(msg);
    }

    void sendSeekEvent() {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_USER_SEEK);
        sendMetricsMessage(msg);
        mIsSendStopReasonNormalExit = false;
    }

    /**
     * Posts no message; it only cancels a pending normal-exit stop.
     */
    void sendFlashEvent() {
        mIsSendStopReasonNormalExit = false;
    }

    void sendPauseEvent() {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_USER_PAUSE);
        sendMetricsMessage(msg);
    }

    // On completion a pause is reported first; the normal-exit stop follows on the next call.
    void sendStopEvent(boolean stopReasonNormalExit) {
        if ((stopReasonNormalExit == false) && (mIsSendStopReasonNormalExit == false)) {
            sendStopEventByStopReason(false);
        } else if ((stopReasonNormalExit == true) && (mIsSendStopReasonNormalExit == false)) {
            sendPauseEvent();
            mIsSendStopReasonNormalExit = true;
        } else {
            sendStopEventByStopReason(true);
        }
    }

    void prepareSendPlayEvent(String videoUrl, String contentId, String accountId, String line,
            String countryCode, String languageCode, String beaconToken,
            long startPositionOfMetrics, String pageUrl, int referrerType) {
        // Only these four values are checked; countryCode, languageCode and beaconToken may be
        // null here.
        if (videoUrl == null || contentId == null || accountId == null || line == null) {
            throw new IllegalArgumentException("cannot be null");
        }
        MetricsRequest.Builder builder =
                preparePlayEventMetricsRequest(
                        videoUrl, contentId, accountId, line, countryCode, languageCode,
                        getSessionId(beaconToken),
                        startPositionOfMetrics);
        // Goes straight to the handler with a delay. The builder is stored on
        // MESSAGE_METRICS_USER_PLAY_PREPARE and sent later as MESSAGE_METRICS_USER_PLAY.
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_USER_PLAY_PREPARE, builder);
        mSendMetricsHandler.sendMessageDelayed(msg, getMetricsDataSendDelayedTime());
        mIsSendStopReasonNormalExit = false;
    }

    void sendReBufferEvent() {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_USER_REBUFFER);
        sendMetricsMessage(msg);
    }

    void sendPlayStartedEvent() {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_PLAY_STARTED);
        sendMetricsMessage(msg);
    }

    void sendPlayErrorEvent(String errorCode) {
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_PLAY_ERROR, errorCode);
        sendMetricsMessage(msg);
    }

    /**
     * -1 becomes an empty string. Any other value is divided by 1000 with integer division, so
     * 2500000 gives "2500" and 999 gives "0". sendPlayEventIfNeed treats the empty result as a
     * stream that is not known yet.
     */
    private String convertStreamId(int streamId) {
        String streamIdStr;
        if (streamId == -1) {
            streamIdStr = "";
        } else {
            int bandwidthkbps = streamId / 1000;
            streamIdStr = Integer.toString(bandwidthkbps);
        }
        return streamIdStr;
    }

    /**
     * Stops the bandwidth loop and queues a last progress update at the duration (normal exit) or
     * at the current position. The STOP request is built here on the caller thread, so it records
     * the position at the moment of the stop; it travels in msg.obj.
     */
    private void sendStopEventByStopReason(boolean stopReasonNormalExit) {
        sendBandWidthChangeStop();
        updateProgress(stopReasonNormalExit ? mMediaPlayerHolder
                .getDuration() : mMediaPlayerHolder.getCurrentPosition());
        MetricsRequest request = createMetricsRequest(
                mMediaPlayerHolder.getMetricsDataInfo(),
                MetricsRequest.VideoAction.STOP,
                stopReasonNormalExit ? MetricsRequest.StopReason.NORMAL_EXIT
                        : MetricsRequest.StopReason.USER_PRESSED_STOP);
        Message msg = mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_STOP, request);
        sendMetricsMessage(msg);
    }

    /**
     * Runs on the metrics thread. Every request that comes from a message is built here and sent
     * synchronously, so sends happen one at a time in message order.
     */
    private class SendMetricsHandler extends SendMetricsHandlerBase {

        public SendMetricsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case may build a request and update mCurrentStatus. Any non-null request is then
         * sent; an HTTP 200 for a progress update is recorded against its range.
         */
        @Override
        void dohandleMessage(Message msg) {
            MetricsRequest request = null;
            int sendRangeIndex = -1;
            switch (msg.what) {
            case MESSAGE_METRICS_FINISH:
                finishSendMetrics();
                mCurrentStatus = Status.IDLE;
                break;
            case MESSAGE_METRICS_EVENT_SWITCH:
                // Switch info arrives in msg.obj; createSwitchMetricsInfo may return null, and
                // then nothing is sent.
                request = createMetricsRequest(
                        createSwitchMetricsInfo((AbsMetricsDataInfo)msg.obj),
                        MetricsRequest.VideoAction.REPSWITCH,
                        MetricsRequest.StopReason.NONE);
                break;
            case MESSAGE_METRICS_UPDATE_STATUS:
                // Progress updates are also the point where a pending PLAY request is checked,
                // because the stream id may have become known since the last update.
                ProgressUpdateHolder holder = createPlayProgressMetricsRequestIfNeed(msg.arg1);
                if (holder != null) {
                    request = holder.mRequest;
                    sendRangeIndex = holder.mSendRangeIndex;
                }
                sendPlayEventIfNeed();
                break;
            case MESSAGE_METRICS_USER_SEEK:
                request =
                        createMetricsRequest(
                                mMediaPlayerHolder.getMetricsDataInfo(), MetricsRequest.VideoAction.SEEK,
                                MetricsRequest.StopReason.NONE);
                // Clearing the send status after a seek lets the progress ranges be reported again
                // from the new position.
                mSendStatus.clearSendStatus();
                break;
            case MESSAGE_METRICS_USER_PAUSE:
                request =
                        createMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                                MetricsRequest.VideoAction.PAUSE, MetricsRequest.StopReason.NONE);
                mCurrentStatus = Status.PASUE;
                break;
            case MESSAGE_METRICS_STOP:
                // Built on the caller thread by sendStopEventByStopReason; it may be null if no
                // metrics info existed then.
                request = (MetricsRequest)msg.obj;
                mCurrentStatus = Status.STOP;
                break;
            case MESSAGE_METRICS_USER_PLAY_PREPARE:
                // Only stores the builder; the PLAY request is sent later through
                // MESSAGE_METRICS_USER_PLAY from sendPlayEventIfNeed.
                mPlayEventBuilder = (MetricsRequest.Builder)msg.obj;
                mCurrentStatus = Status.PLAY;
                break;
            case MESSAGE_METRICS_USER_PLAY:
                request = (MetricsRequest)msg.obj;
                break;
            case MESSAGE_METRICS_USER_REBUFFER:
                // The count is raised before the request is built, so this request already
                // includes the current rebuffer.
                mRebuffCount += 1;
                request =
                        createMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                                MetricsRequest.VideoAction.REBUFFER, MetricsRequest.StopReason.NONE);
                mCurrentStatus = Status.REBUFFER;
                break;
            case MESSAGE_METRICS_PLAY_STARTED:
                request =
                        createMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                                MetricsRequest.VideoAction.PLAYSTARTED, MetricsRequest.StopReason.NONE);
                mCurrentStatus = Status.PLAY_STARTED;
                break;
            case MESSAGE_METRICS_BANDWIDTH_CHANGE:
                request =
                        createMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                                MetricsRequest.VideoAction.BANDWIDTH_CHANGE, MetricsRequest.StopReason.NONE);
                // report the bandwidth again every three minutes
                sendMessageDelayed(obtainMessage(MESSAGE_METRICS_BANDWIDTH_CHANGE),
                        UPDATE_BANDWIDTH_SPAN);
                break;
            case MESSAGE_METRICS_PLAY_ERROR:
                String errorCode = (String)msg.obj;
                // The error code travels in msg.obj; a null code makes createErrorMetricsRequest
                // return null, so nothing is sent.
                request = createErrorMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                        errorCode);
                break;
            default:
                //do notihng
                break;
            }

            if (request != null) {
                int ret =
                        MetricsSender.sendMetrics(request, new HttpsUrlConnectionGetter(),
                                mContext);
                // Only a 200 response marks a progress range with setSendUpdateStatus; on any
                // other result the range is left unchanged.
                if (ret == 200) { //HTTP response code
                    if (msg.what == MESSAGE_METRICS_UPDATE_STATUS && sendRangeIndex != -1) {
                        mSendStatus.setSendUpdateStatus(sendRangeIndex, false);
                    }
                }
            }
        }

        /**
         * Returns false for message kinds not wanted in the current status. In IDLE only
         * play-prepare and error return true. In STOP only play-prepare does. PLAY rejects
         * play-prepare and progress updates. PASUE, PLAY_STARTED and REBUFFER reject play-prepare
         * and a repeat of their own event; for example a second pause in PASUE returns false.
         */
        @Override
        boolean isSendMetrics(int what) {
            boolean ret = true;
            switch (mCurrentStatus) {
            case IDLE:
                if (what != MESSAGE_METRICS_USER_PLAY_PREPARE && what != MESSAGE_METRICS_PLAY_ERROR) {
                    ret = false;
                }
                break;
            case PLAY:
                if (what == MESSAGE_METRICS_USER_PLAY_PREPARE || what == MESSAGE_METRICS_UPDATE_STATUS) {
                    ret = false;
                }
                break;
            case PASUE:
                if (what == MESSAGE_METRICS_USER_PLAY_PREPARE || what == MESSAGE_METRICS_USER_PAUSE) {
                    ret = false;
                }
                break;
            case PLAY_STARTED:
                if (what == MESSAGE_METRICS_USER_PLAY_PREPARE || what == MESSAGE_METRICS_PLAY_STARTED) {
                    ret = false;
                }
                break;
            case REBUFFER:
                if (what == MESSAGE_METRICS_USER_PLAY_PREPARE || what == MESSAGE_METRICS_USER_REBUFFER) {
                    ret = false;
                }
                break;
            case STOP:
                if (what != MESSAGE_METRICS_USER_PLAY_PREPARE) {
                    ret = false;
                }
                break;
            }
            return ret;
        }

        /**
         * A range index of -1 means the position is in no reporting range. A request is built only
         * when mSendStatus says that range still needs one. The index is returned with the request
         * so a successful send can be recorded.
         */
        private ProgressUpdateHolder createPlayProgressMetricsRequestIfNeed(long currentPosition) {
            ProgressUpdateHolder response = null;
            int sendRangeIndex = mSendStatus.convertSendRangeIndex(currentPosition);
            if (sendRangeIndex != -1) {
                if (mSendStatus.isNeedToSendUpdateStatus(sendRangeIndex)) {
                    response = new ProgressUpdateHolder();
                    response.mRequest =
                            createMetricsRequest(mMediaPlayerHolder.getMetricsDataInfo(),
                                    MetricsRequest.VideoAction.PLAYPROGRESS,
                                    MetricsRequest.StopReason.NONE);
                    response.mSendRangeIndex = sendRangeIndex;
                }
            }
            return response;
        }

        /**
         * Waits until the stream id converts to a non-empty string, then posts the PLAY request
         * with that id and clears the builder. While the id stays -1, the check runs again on each
         * progress update.
         */
        private void sendPlayEventIfNeed() {
            if (mPlayEventBuilder != null) {
                if (!TextUtils.isEmpty(convertStreamId(mMediaPlayerHolder.getStreamId()))) {
                    Message msg = obtainMessage(
                            MESSAGE_METRICS_USER_PLAY,
                            mPlayEventBuilder
                            .setStreamId(convertStreamId(mMediaPlayerHolder.getStreamId()))
                            .build());
                    sendMessage(msg);
                    mPlayEventBuilder = null;
                }
            }
        }
    }

}
