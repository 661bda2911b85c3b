/*
 * Reads a channel JSON object into a Channel, keeping only lang, id, name, description and the
 * items link. parse() handles a body whose root is the object, and FeedChannelsResponse calls
 * readChannel for each array element on its own reader.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Channel;
import com.velnenor.video.aggregation.model.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FeedChannelResponse {
  private final InputStream mResponse;

  FeedChannelResponse(InputStream response) {
    if (response == null) {
      throw new IllegalArgumentException("response should not be null");
    }
    mResponse = response;
  }

  /**
   * All exceptions are logged and yield null. The reader, and with it the stream, is closed on
   * every path.
   */
  Channel parse() {
    Channel category = null;
    JsonReader reader = null;
    try {
      reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
      category = readChannel(reader);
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
    return category;
  }

  /**
   * Consumes exactly one object from the reader and skips unknown keys, including category fields
   * such as logos. The id goes through reader.nextString, so a JSON null id throws and aborts the
   * enclosing parse.
   */
  static Channel readChannel(JsonReader reader) throws IOException {
    String lang = null;
    String id = null;
    String name = null;
    String description = null;
    Link itemsLink = null;
    reader.beginObject();
    while (reader.hasNext()) {
      String value = reader.nextName();
      if (Name.LANG.equals(value)) {
        lang = JsonValueReader.nextString(reader);
      } else if (Name.ID.equals(value)) {
        id = reader.nextString();
      } else if (Name.NAME.equals(value)) {
        name = JsonValueReader.nextString(reader);
      } else if (Name.DESCRIPTION.equals(value)) {
        description = JsonValueReader.nextString(reader);
      } else if (Name.ITEMS.equals(value)) {
        itemsLink = LinkResponse.parse(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    Channel category = null;
    // A channel is produced only when an id was present; otherwise null is returned and the list
    // parser drops it. Only non-null fields reach the builder, so {"id":"7"} builds a channel
    // without calling any of the setters.
    if (id != null) {
      Channel.Builder builder = new Channel.Builder(id);
      if (lang != null) {
        builder.setLang(lang);
      }
      if (name != null) {
        builder.setName(name);
      }
      if (description != null) {
        builder.setDescription(description);
      }
      if (itemsLink != null) {
        builder.setItemsLink(itemsLink);
      }
      category = builder.build();
    }
    return category;
  }

  private static class Name {
    private static final String LANG = "lang";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String ITEMS = "items";
  }
}
