/*
 * Parses a UTF-8 JSON stream whose top-level object holds a "banners" array into a list of
 * Banners. Each element is read with FeedBannerResponse.readBanner, and other members are skipped.
 * Elements without an id come back null and are left out. A missing "banners" member gives an
 * empty list, while any parse error is logged and gives null, discarding banners already read.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class FeedBannersResponse {

    private static class Name {
        private static final String BANNERS = "banners";
    }

    private final InputStream mResponse;

    FeedBannersResponse(InputStream response) {
        mResponse = response;
    }

    /**
     * The stream is closed together with the reader, so this can run only once per instance.
     */
    List<Banner> parse() {
        JsonReader reader = null;
        List<Banner> result = null;
        try {
            reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
            result = readBanners(reader);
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
                } catch (IOException ie) {
                }
            }
        }
        return result;
    }

    /**
     * Several "banners" members would all append to the same list in document order.
     */
    private List<Banner> readBanners(JsonReader reader) throws IOException {
        List<Banner> banners = new ArrayList<Banner>();
        reader.beginObject();
        while (reader.hasNext()) {
            String parameterName = reader.nextName();
            if (Name.BANNERS.equals(parameterName)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Banner banner = FeedBannerResponse.readBanner(reader);
                    if (banner != null) {
                        banners.add(banner);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return banners;
    }
}
