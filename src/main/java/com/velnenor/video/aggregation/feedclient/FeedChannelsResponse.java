/*
 * Parses a JSON body of the form {"channels":[...]} into a list of Channel objects, in the same
 * way as the categories parser. parse() opens a UTF-8 JsonReader over the stream, readChannels
 * walks the array, and FeedChannelResponse.readChannel decodes each element.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FeedChannelsResponse {
  private final InputStream mResponse;

  FeedChannelsResponse(InputStream response) {
    if (response == null) {
      throw new IllegalArgumentException("response should not be null");
    }
    mResponse = response;
  }

  /**
   * Returns null when anything fails, so an empty list means the body parsed but held no usable
   * channels.
   */
  List<Channel> parse() {
    List<Channel> list = null;
    JsonReader reader = null;
    try {
      reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
      list = readChannels(reader);
    } catch (UnsupportedEncodingException e) {
      Logger.e("parse() " + e.toString());
    } catch (IOException e) {
      Logger.e("parse() " + e.toString());
    } catch (Exception e) {
      Logger.e("parse() " + e.toString());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    return list;
  }

  /**
   * Other top-level keys are skipped and channels without an id are dropped, so
   * {"channels":[{"id":"1"},{}]} gives a one-element list. A second "channels" array would be
   * appended to the same list.
   */
  static List<Channel> readChannels(JsonReader reader) throws IOException {
    List<Channel> list = new ArrayList<Channel>();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (Name.CHANNELS.equals(name)) {
        reader.beginArray();
        while (reader.hasNext()) {
          Channel channel = FeedChannelResponse.readChannel(reader);
          if (channel != null) {
            list.add(channel);
          }
        }
        reader.endArray();
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return list;
  }

  private static class Name {
    private static final String CHANNELS = "channels";
  }
}
