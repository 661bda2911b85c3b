/*
 * Reads one category JSON object into a Category. parse() handles a whole response body whose root
 * is that object, while FeedCategoriesResponse calls the static readCategory once per array
 * element. Logos, actions and links are handed to ImageResponse, FeedActionResponse and
 * LinkResponse, and each must consume exactly its own value from the shared reader so that the
 * field loop stays aligned on the next name.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.IntentList;
import com.velnenor.video.aggregation.model.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

class FeedCategoryResponse {
  private final InputStream mResponse;

  FeedCategoryResponse(InputStream response) {
    if (response == null) {
      throw new IllegalArgumentException("response should not be null");
    }
    mResponse = response;
  }

  /**
   * Any exception, including a malformed id, is logged and becomes a null result. The reader is
   * closed on every path, which also closes the stream.
   */
  Category parse() {
    Category category = null;
    JsonReader reader = null;
    try {
      reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
      category = readCategory(reader);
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
   * Expects the reader at the start of an object and leaves it just past the matching end. Fields
   * are collected first and only applied once the object is fully read, so key order doesn't
   * matter, and a repeated key keeps its last value.
   */
  static Category readCategory(JsonReader reader) throws IOException {
    String lang = null;
    String id = null;
    String name = null;
    String description = null;
    ImageList logos = null;
    ImageList smallLogos = null;
    IntentList actions = null;
    Link bannersLink = null;
    Link itemsLink = null;
    reader.beginObject();
    while (reader.hasNext()) {
      String value = reader.nextName();
      if (Name.LANG.equals(value)) {
        lang = JsonValueReader.nextString(reader);
      } else if (Name.ID.equals(value)) {
        // Unlike the other text fields, id is read directly with JsonReader.nextString: a string
        // or a number is accepted, but a JSON null here throws IllegalStateException.
        id = reader.nextString();
      } else if (Name.NAME.equals(value)) {
        name = JsonValueReader.nextString(reader);
      } else if (Name.DESCRIPTION.equals(value)) {
        description = JsonValueReader.nextString(reader);
      } else if (Name.LOGOS.equals(value)) {
        // Only the first ImageList of the returned list is kept, and any later ones are ignored.
        List<ImageList> list = ImageResponse.parse(reader);
        if (list != null && !list.isEmpty()) {
          logos = list.get(0);
        }
      } else if (Name.SMALL_LOGOS.equals(value)) {
        List<ImageList> list = ImageResponse.parse(reader);
        if (list != null && !list.isEmpty()) {
          smallLogos = list.get(0);
        }
      } else if (Name.ACTIONS.equals(value)) {
        actions = FeedActionResponse.parse(reader);
      } else if (Name.BANNERS.equals(value)) {
        bannersLink = LinkResponse.parse(reader);
      } else if (Name.ITEMS.equals(value)) {
        itemsLink = LinkResponse.parse(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    // Without an id no Category is built and null is returned, which the list parser uses to drop
    // the entry.
    Category category = null;
    if (id != null) {
      Category.Builder builder = new Category.Builder(id);
      if (lang != null) {
        builder.setLang(lang);
      }
      if (name != null) {
        builder.setName(name);
      }
      if (description != null) {
        builder.setDescription(description);
      }
      // Empty image or intent lists are treated as absent, so the builder is never handed a list
      // with no elements.
      if (logos != null && logos.getImageList().size() > 0) {
        builder.setLogos(logos);
      }
      if (smallLogos != null && smallLogos.getImageList().size() > 0) {
        builder.setSmallLogos(smallLogos);
      }
      if (actions != null && actions.getIntentList().size() > 0) {
        builder.setActions(actions);
      }
      if (bannersLink != null) {
        builder.setBannersLink(bannersLink);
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
    private static final String LOGOS = "logos";
    private static final String SMALL_LOGOS = "small_logos";
    private static final String ACTIONS = "actions";
    private static final String BANNERS = "banners";
    private static final String ITEMS = "items";
  }
}
