/*
 * Parses a JSON body of the form {"categories":[...]} into a list of Category objects. parse()
 * wraps the stream in a UTF-8 JsonReader, runs readCategories, and closes the reader on every
 * path. Each array element is passed to FeedCategoryResponse.readCategory, the same step that the
 * single-category response uses.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Category;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class FeedCategoriesResponse {
  private final InputStream mResponse;

  FeedCategoriesResponse(InputStream response) {
    if (response == null) {
      throw new IllegalArgumentException("response should not be null");
    }
    mResponse = response;
  }

  /**
   * Returns null, not a partial list, if reading fails at any point, because every exception is
   * only logged. Closing the JsonReader also closes the wrapped stream.
   */
  List<Category> parse() {
    List<Category> list = null;
    JsonReader reader = null;
    try {
      reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
      list = readCategories(reader);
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
   * Keys other than "categories" are skipped. A missing key yields an empty list, and a repeated
   * one appends to the same list. Elements without an id come back null and are dropped, so
   * [{"id":"a"},{"name":"x"}] gives one category.
   */
  static List<Category> readCategories(JsonReader reader) throws IOException {
    List<Category> list = new ArrayList<Category>();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (Name.CATEGORIES.equals(name)) {
        reader.beginArray();
        while (reader.hasNext()) {
          Category category = FeedCategoryResponse.readCategory(reader);
          if (category != null) {
            list.add(category);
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
    private static final String CATEGORIES = "categories";
  }
}
