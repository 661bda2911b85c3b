/*
 * Writes one metrics event as a JSON array holding a single object. Fixed codes come first,
 * followed by values taken from the MetricsRequest. Most request values go through the base class
 * write helper with a flag that is true only for PLAYERERROR events. A few fields are written only
 * for particular video actions.
 */
package com.sonyericsson.video.player.abs;

import android.util.JsonWriter;

import com.sonyericsson.video.common.Config;

import java.io.IOException;

/**
 * Builder which generate metrics Body.
 */
class MetricsBodyBuilder extends MetricsBodyBuilderBase {

    /**
     * Builds metrics body data.
     */
    static void build(final JsonWriter writer, final MetricsRequest request) throws IOException {
        // The array wrapper is opened here and closed at the end, so the body is always an array
        // with one element.
        writer.beginArray();
        writer.beginObject();
        // These fixed code strings are the same for every request, whatever the action.
        writer.name("contentType").value("102");
        writer.name("eventType").value("11");
        writer.name("deviceType").value("205");
        writer.name("streamType").value("702");
        writer.name("userType").value("303");
        writer.name("userAgent").value("Mozilla/5.0");
        writer.name("contentPurchaseFormat").value("102");

        final MetricsRequest.VideoAction videoAction = request.getVideoAction();
        // Passed to every write() call below; only the fields written directly with name().value()
        // skip it.
        final boolean isOption = MetricsRequest.VideoAction.PLAYERERROR.equals(videoAction);

        writer.name("time").value(request.getTimeOfDay());
        write(writer, "drmContentId", request.getDrmContentId(), isOption);
        write(writer, "videoUrl", request.getVideoUrl(), isOption);
        write(writer, "mediaTime", request.getMediaTime(), isOption);
        write(writer, "pcnt", request.getPercentComplete(), isOption);
        writer.name("videoAction").value(getVideoActionPostValue(videoAction));
        write(writer, "linkSpeed", request.getLinkSpeed(), isOption);
        // The stop reason is written under the rebuffReason key, and only for STOP events.
        if (MetricsRequest.VideoAction.STOP.equals(videoAction)) {
            writer.name("rebuffReason").value(getStopReasonPostValue(request.getStopReason()));
        }
        // The attempt count is written only for REBUFFER events.
        if (MetricsRequest.VideoAction.REBUFFER.equals(videoAction)) {
            writer.name("rebuffAttempts").value(request.getRebuffAttempts());
        }
        writer.name("accountId").value(request.getAccountId());
        write(writer, "cdnAddress", request.getCdnAddress(), isOption);
        writer.name("deviceId").value(request.getDuid());
        write(writer, "audioLangCode", request.getAudioLang(), isOption);
        write(writer, "subtitleLangCode", request.getSubtitleLang(), isOption);
        write(writer, "streamId", request.getStreamId(), isOption);
        write(writer, "storeCountryCode", request.getCountryCode(), isOption);
        write(writer, "storeLanguageCode", request.getLanguageCode(), isOption);
        writer.name("firmwareVersion").value(Config.getFirmwareVersion());
        writer.name("applicationVersion").value(Config.getAppVersion());
        write(writer, "sessionId", request.getSessionId(), isOption);
        // cust05 appears only in PLAYERERROR events.
        if (MetricsRequest.VideoAction.PLAYERERROR.equals(videoAction)) {
            writer.name("cust05").value(request.getCustom5());
        }
        writer.endObject();
        writer.endArray();
    }

}
