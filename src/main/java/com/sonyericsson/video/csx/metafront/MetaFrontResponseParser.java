package com.sonyericsson.video.csx.metafront;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * MetaFront API response parser.
 */
class MetaFrontResponseParser {

    /**
     * Every response is decoded as UTF-8 whatever the transport headers say. UTF-8 is always
     * available, so the charset lookup in InputStreamReader does not fail. Each helper below
     * consumes exactly one JSON value or throws, which keeps every caller's hasNext loop aligned
     * with the next member name.
     */
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Parse EpgGrid.
     *
     * @param is Input stream for receiving EpgGrid API response.
     * @return List of {@link MetaFrontEpgInfo} objects that contain EpgGrid data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static List<MetaFrontEpgInfo> parseEpgGrid(final InputStream is) throws IOException,
            IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        List<MetaFrontEpgInfo> metaFrontEpgInfo = new ArrayList<MetaFrontEpgInfo>();
        try {
            reader.beginObject();
            // Only the first member of the top-level object is examined. An empty object makes
            // nextName throw. Any member after the first leaves endObject facing a name, which
            // throws IllegalStateException, so the response has to hold exactly one member.
            String name = reader.nextName();
            if ("channels".equals(name)) {
                metaFrontEpgInfo = parseEpgGrid(reader);
            } else {
                reader.skipValue();
            }
            reader.endObject();
        } finally {
            // Closing the JsonReader also closes the InputStreamReader and the caller's stream, on
            // success and on failure alike. The stream cannot be read again after any of these
            // top-level parse methods returns.
            reader.close();
        }
        // This is an empty list, never null, when the single member is not channels or its array
        // is empty.
        return metaFrontEpgInfo;
    }

    /**
     * Parse program detail.
     *
     * @param is Input stream for receiving ProgramDetail API response.
     * @return MetaFrontProgramDetailInfo object that contains program detail data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static MetaFrontProgramDetailInfo parseProgramDetail(InputStream is) throws IOException,
            IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        MetaFrontProgramDetailInfo programDetailInfo;
        try {
            final MetaFrontProgramDetailInfo.Builder builder =
                    new MetaFrontProgramDetailInfo.Builder();
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("id".equals(name)) {
                    builder.setProgramId(nextStringOrNull(reader));
                } else if ("title".equals(name)) {
                    builder.setTitle(nextStringOrNull(reader));
                } else if ("title_language".equals(name)) {
                    builder.setTitleLanguage(nextStringOrNull(reader));
                } else if ("subtitle".equals(name)) {
                    builder.setSubtitle(nextStringOrNull(reader));
                } else if ("synopsis".equals(name)) {
                    parseSynopsis(reader, builder);
                } else if ("categories".equals(name)) {
                    parseCategoryArray(reader, builder);
                } else if ("copyright".equals(name)) {
                    builder.setCopyright(nextStringOrNull(reader));
                } else if ("image_urls".equals(name)) {
                    parseImageUrls(reader, builder);
                } else if ("image_attribution".equals(name)) {
                    builder.setImageAttribute(nextStringOrNull(reader));
                } else if ("contributors".equals(name)) {
                    parseContributorArray(reader, builder);
                } else if ("recommendations".equals(name)) {
                    parseRelatedProgramArray(reader, builder);
                } else if ("airings".equals(name)) {
                    // This throwaway program builder only gathers the airings. Its other fields
                    // are never set, and only the airing list of the built object is kept.
                    MetaFrontProgramInfo.Builder airingBuilder = new MetaFrontProgramInfo.Builder();
                    parseAiringArray(reader, airingBuilder);
                    MetaFrontProgramInfo airing = airingBuilder.build();
                    builder.setAiring(airing.getAirings());
                } else {
                    // Unknown members are skipped whole, nested objects included, so members added
                    // to the response later do not break parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // build() runs only after the closing brace is read. A response that fails midway
            // returns nothing, and the exception propagates after the stream is closed.
            programDetailInfo = builder.build();
        } finally {
            reader.close();
        }
        return programDetailInfo;
    }

    /**
     * Parse contributor detail.
     *
     * @param is Input stream for receiving ContributorDetail API response.
     * @return MetaFrontContributorDetailInfo object that contains contributor detail data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static MetaFrontContributorDetailInfo parseContributorDetail(final InputStream is)
            throws IOException, IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        MetaFrontContributorDetailInfo contributorDetailInfo;
        try {
            final MetaFrontContributorDetailInfo.Builder builder =
                    new MetaFrontContributorDetailInfo.Builder();
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("id".equals(name)) {
                    builder.setContributorId(nextStringOrNull(reader));
                } else if ("name".equals(name)) {
                    builder.setName(nextStringOrNull(reader));
                } else if ("birthdate".equals(name)) {
                    builder.setBirthDate(nextStringOrNull(reader));
                } else if ("birthplace".equals(name)) {
                    builder.setBirthPlace(nextStringOrNull(reader));
                } else if ("deathdate".equals(name)) {
                    builder.setDeathDate(nextStringOrNull(reader));
                } else if ("deathplace".equals(name)) {
                    builder.setDeathPlace(nextStringOrNull(reader));
                } else if ("biography".equals(name)) {
                    builder.setBiography(nextStringOrNull(reader));
                } else if ("image_urls".equals(name)) {
                    parseImageUrls(reader, builder);
                } else if ("image_attribution".equals(name)) {
                    builder.setImageAttribution(nextStringOrNull(reader));
                } else if ("programs".equals(name)) {
                    parseRelatedProgramArray(reader, builder);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            contributorDetailInfo = builder.build();
        } finally {
            reader.close();
        }
        return contributorDetailInfo;
    }

    /**
     * Parse service provider list.
     *
     * @param is Input stream for service provider list API response.
     * @return List of {@link MetaFrontServiceProviderInfo} that contains service provider data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static List<MetaFrontServiceProviderInfo> parseServiceProviderList(final InputStream is)
            throws IOException, IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        // An absent services member yields an empty list, never null. If services appears twice,
        // the later array replaces the earlier one.
        List<MetaFrontServiceProviderInfo> serviceProviderInfo =
                new ArrayList<MetaFrontServiceProviderInfo>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("services".equals(name)) {
                    serviceProviderInfo = parseServiceProviderArray(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }  finally {
            reader.close();
        }
        return serviceProviderInfo;
    }

    /**
     * Parse channel list.
     *
     * @param is Input stream for receiving ChannelList API response.
     * @return List of {@link MetaFrontChannelInfo} objects that contain channel list data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static List<MetaFrontChannelInfo> parseChannelList(final InputStream is) throws IOException,
            IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        // An absent channels member yields an empty list. A repeated channels member keeps only
        // the last array.
        List<MetaFrontChannelInfo> channelInfo = new ArrayList<MetaFrontChannelInfo>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("channels".equals(name)) {
                    channelInfo = parseChannelArray(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }  finally {
            reader.close();
        }
        return channelInfo;
    }

    /**
     * Parse channel list id.
     *
     * @param is Input stream for receiving ChannelListID API response.
     * @return channelListId channel list id.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static String parseChannelListId(final InputStream is) throws IOException,
            IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        // This stays null when channellistid is absent or null. A repeated member keeps the last
        // value.
        String channelListId = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("channellistid".equals(name)) {
                    channelListId = nextStringOrNull(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }  finally {
            reader.close();
        }
        return channelListId;
    }

    /**
     * Parse gracenote user id.
     *
     * @param is Input stream for receiving Register API response.
     * @return gnUserId gracenote user id.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static String parseGnUserId(final InputStream is) throws IOException,
            IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        String gnUserId = null;
        try {
            reader.beginObject();
            // This uses the same single-member layout as the EpgGrid response. If that member is
            // not named userid, its value is never consumed and endObject throws. An empty object
            // makes nextName throw.
            String name = reader.nextName();
            if ("userid".equals(name)) {
                gnUserId = nextStringOrNull(reader);
            }
            reader.endObject();
        }  finally {
            reader.close();
        }
        return gnUserId;
    }

    /**
     * Parse EpgGrid channel/program information.
     *
     * @param reader entry to retrieve response data.
     * @return List of {@link MetaFrontEpgInfo} objects that contain EpgGrid data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static List<MetaFrontEpgInfo> parseEpgGrid(final JsonReader reader) throws IOException,
            IllegalStateException {
        List<MetaFrontEpgInfo> metaFrontEpgInfo = new ArrayList<MetaFrontEpgInfo>();
        // channels must be an array; a null value makes beginArray throw.
        reader.beginArray();
        // One builder serves every program of every channel. This works only while build() returns
        // an object that the following clear() and setter calls do not change.
        final MetaFrontEpgInfo.Builder builder = new MetaFrontEpgInfo.Builder();
        // Channels are flattened into one list in response order. With two channels holding 3 and
        // 0 airings, the result has 3 entries, all carrying the first channel's id.
        while (reader.hasNext()) {
            // Channel loop
            metaFrontEpgInfo.addAll(parseEpgChannelArray(reader, builder));
        }
        reader.endArray();
        return metaFrontEpgInfo;
    }

    /**
     * Parse EpgGrid channel information that is included in EpgGrid channel/program information.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontEpgInfo.Builder} instance to build a {@link MetaFrontEpgInfo}
     *                instance.
     * @return List of {@link MetaFrontEpgInfo} objects that contain EpgGrid data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static List<MetaFrontEpgInfo> parseEpgChannelArray(final JsonReader reader,
              final MetaFrontEpgInfo.Builder builder) throws IOException, IllegalStateException {
        // Empty when the channel has no airings
        List<MetaFrontEpgInfo> metaFrontEpgInfo = new ArrayList<MetaFrontEpgInfo>();
        // Each channel entry must be an object; a null element makes beginObject throw.
        reader.beginObject();
        String channelId = null;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                channelId = nextStringOrNull(reader);
            } else if ("airings".equals(name)) {
                // channelId is captured when airings is reached, so the channel object must list
                // id before airings. If id comes later, every program of that channel is built
                // with a null channel id. A second airings member replaces the list built from the
                // first.
                metaFrontEpgInfo = parseEpgProgramArray(reader, channelId, builder);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return metaFrontEpgInfo;
    }

    /**
     * Parse EpgGrid program information that is included in EpgGrid channel/program information.
     *
     * @param reader entry to retrieve response data.
     * @param channelId channel id that is included in EpgGrid channel information and needs to set.
     * @param builder {@link MetaFrontEpgInfo.Builder} instance to build a {@link MetaFrontEpgInfo}
     *                instance.
     * @return List of {@link MetaFrontEpgInfo} objects that contain EpgGrid program data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static List<MetaFrontEpgInfo> parseEpgProgramArray(final JsonReader reader,
              final String channelId, final MetaFrontEpgInfo.Builder builder) throws IOException,
              IllegalStateException {
        List<MetaFrontEpgInfo> metaFrontEpgInfo = new ArrayList<MetaFrontEpgInfo>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Program loop
            metaFrontEpgInfo.add(parseEpgProgram(reader, channelId, builder));
        }
        reader.endArray();

        // An empty airings array gives an empty list, so the channel contributes no entries.
        return metaFrontEpgInfo;
    }

    /**
     * Parse EpgGrid program information that is included in EpgGrid program information.
     *
     * @param reader entry to retrieve response data.
     * @param channelId channel id that is included in EpgGrid channel information and needs to set.
     * @param builder {@link MetaFrontEpgInfo.Builder} instance to build a {@link MetaFrontEpgInfo}
     *                instance.
     * @return MetaFrontEpgInfo object that contains EpgGrid program data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static MetaFrontEpgInfo parseEpgProgram(final JsonReader reader,
              final String channelId, final MetaFrontEpgInfo.Builder builder) throws IOException,
              IllegalStateException {
        // clear() must come first. Called after setChannelId it would wipe the id, and without it
        // any field the current program omits, such as score, would keep the previous program's
        // value.
        builder.clear();
        builder.setChannelId(channelId);
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                builder.setProgramId(nextStringOrNull(reader));
            } else if ("title".equals(name)) {
                builder.setTitle(nextStringOrNull(reader));
            } else if ("title_language".equals(name)) {
                builder.setTitleLanguage(nextStringOrNull(reader));
            } else if ("subtitle".equals(name)) {
                builder.setSubtitle(nextStringOrNull(reader));
            } else if ("score".equals(name)) {
                builder.setScore(nextStringOrNull(reader));
            } else if ("synopsis".equals(name)) {
                parseSynopsis(reader, builder);
            } else if ("starttime".equals(name)) {
                builder.setStartTime(nextStringOrNull(reader));
            } else if ("duration".equals(name)) {
                builder.setDuration(nextIntOrZero(reader));
            } else if ("image_urls".equals(name)) {
                parseImageUrls(reader, builder);
            } else if ("categories".equals(name)) {
                parseCategoryArray(reader, builder);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    /**
     * Parse synopsis information that is included in MetaFrontEpgInfo or
     * MetaFrontProgramDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder a superclass-builder of {@link MetaFrontEpgInfo.Builder}
     *                or {@link MetaFrontProgramDetailInfo.Builder} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseSynopsis(final JsonReader reader, final MetaFrontInfoBuilder builder)
            throws IOException, IllegalStateException {
        // synopsis must be an object. A null synopsis makes beginObject throw and fails the whole
        // response, whereas image_urls tolerates null.
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("short".equals(name)) {
                builder.setShortSynopsis(nextStringOrNull(reader));
            } else if ("long".equals(name)) {
                builder.setLongSynopsis(nextStringOrNull(reader));
            } else if ("language".equals(name)) {
                builder.setSynopsisLanguage(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parse image urls information.
     *
     * @param reader entry to retrieve response data.
     * @param builder a {@link MetaFrontInfoBuilder} instance to set the image urls to.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseImageUrls(final JsonReader reader, final MetaFrontInfoBuilder builder)
            throws IOException, IllegalStateException {
        // A null image_urls is consumed and leaves the builder's URL fields as they were; they are
        // not reset.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("small".equals(name)) {
                builder.setSmallImageUrl(nextStringOrNull(reader));
            } else if ("medium".equals(name)) {
                builder.setMediumImageUrl(nextStringOrNull(reader));
            } else if ("large".equals(name)) {
                builder.setLargeImageUrl(nextStringOrNull(reader));
            } else if ("xlarge".equals(name)) {
                builder.setXlargeImageUrl(nextStringOrNull(reader));
            } else if ("thumbnail".equals(name)) {
                builder.setThumbnailImageUrl(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parse category information array that is included in MetaFrontEpgInfo or
     * MetaFrontProgramDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder a superclass-builder of {@link MetaFrontEpgInfo.Builder}
     *                or {@link MetaFrontProgramDetailInfo.Builder} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseCategoryArray(final JsonReader reader,
            final MetaFrontInfoBuilder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        // One category builder is shared across the array and cleared per element. Categories are
        // added to the outer builder in array order.
        final MetaFrontCategoryInfo.Builder categoryBuilder = new MetaFrontCategoryInfo.Builder();
        while (reader.hasNext()) {
            builder.addCategory(parseCategory(reader, categoryBuilder));
        }
        reader.endArray();
    }

    /**
     * Parse category information that is included in MetaFrontEpgInfo or
     * MetaFrontProgramDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontCategoryInfo.Builder} instance to build a
     *                {@link MetaFrontCategoryInfo} instance.
     * @return MetaFrontCategoryInfo object that contains category data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static MetaFrontCategoryInfo parseCategory(final JsonReader reader,
              final MetaFrontCategoryInfo.Builder builder) throws IOException,
              IllegalStateException {
        // Without clear(), a category lacking a subcategory would keep the previous element's
        // subcategory id and name.
        builder.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("category".equals(name)) {
                // category and subcategory fill the same builder, so one array element yields one
                // MetaFrontCategoryInfo holding both halves. A repeated category member overwrites
                // the earlier values.
                parseMainCategory(reader, builder);
            } else if ("subcategory".equals(name)) {
                parseSubCategory(reader, builder);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    /**
     * Parse main category information that is included in MetaFrontCategoryInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontCategoryInfo.Builder} instance to build a
     *                {@link MetaFrontCategoryInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseMainCategory(final JsonReader reader,
              final MetaFrontCategoryInfo.Builder builder) throws IOException,
              IllegalStateException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                // A null category id is stored as 0, so 0 also stands for an absent id.
                builder.setCategoryId(nextIntOrZero(reader));
            } else if ("value".equals(name)) {
                builder.setCategoryName(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parse sub category information that is included in MetaFrontCategoryInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontCategoryInfo.Builder} instance to build a
     *                {@link MetaFrontCategoryInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseSubCategory(final JsonReader reader,
              final MetaFrontCategoryInfo.Builder builder) throws IOException,
              IllegalStateException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                builder.setSubCategoryId(nextIntOrZero(reader));
            } else if ("value".equals(name)) {
                builder.setSubCategoryName(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parse contributor information array that is included in MetaFrontProgramDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontProgramDetailInfo.Builder} instance to build a
     *                {@link MetaFrontProgramDetailInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseContributorArray(final JsonReader reader,
             final MetaFrontProgramDetailInfo.Builder builder) throws IOException,
             IllegalStateException {
        reader.beginArray();
        // This follows the same reuse pattern: one builder for all contributors, cleared per
        // element in parseContributor.
        final MetaFrontContributorInfo.Builder contributorBuilder =
                new MetaFrontContributorInfo.Builder();
        while (reader.hasNext()) {
            builder.addContributor(parseContributor(reader, contributorBuilder));
        }
        reader.endArray();
    }

    /**
     * Parse contributor information that is included in MetaFrontProgramDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontContributorInfo.Builder} instance to build a
     *                {@link MetaFrontContributorInfo} instance.
     * @return MetaFrontContributorInfo object that contains contributor data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static MetaFrontContributorInfo parseContributor(final JsonReader reader,
             final MetaFrontContributorInfo.Builder builder) throws IOException,
             IllegalStateException {
        // Without clear(), a field the current contributor lacks, such as character, would keep
        // the previous contributor's value.
        builder.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                builder.setContributorId(nextStringOrNull(reader));
            } else if ("name".equals(name)) {
                builder.setName(nextStringOrNull(reader));
            } else if ("type".equals(name)) {
                builder.setType(nextStringOrNull(reader));
            } else if ("character".equals(name)) {
                builder.setCharacter(nextStringOrNull(reader));
            } else if ("image_urls".equals(name)) {
                parseImageUrls(reader, builder);
            } else if ("image_attribution".equals(name)) {
                builder.setImageAttribute(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    /**
     * Parse related program information array that is included in
     * MetaFrontProgramDetailInfo or MetaFrontContributorDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder a superclass-builder of {@link MetaFrontProgramDetailInfo.Builder}
     *                or {@link MetaFrontContributorDetailInfo.Builder} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseRelatedProgramArray(final JsonReader reader,
             final MetaFrontInfoBuilder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        // This serves both recommendations in program detail and programs in contributor detail.
        // One builder is shared across all elements of the array.
        final MetaFrontProgramInfo.Builder recommendationBuilder =
                new MetaFrontProgramInfo.Builder();
        while (reader.hasNext()) {
            builder.addRelatedProgram(parseRelatedProgram(reader, recommendationBuilder));
        }
        reader.endArray();
    }

    /**
     * Parse related program information that is included in MetaFrontProgramDetailInfo or
     * MetaFrontContributorDetailInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontProgramInfo.Builder} instance to build a
     *                {@link MetaFrontProgramInfo} instance.
     * @return MetaFrontProgramInfo object that contains program data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static MetaFrontProgramInfo parseRelatedProgram(final JsonReader reader,
             final MetaFrontProgramInfo.Builder builder) throws IOException,
             IllegalStateException {
        // The shared builder is reset before each program so that title, images and airings of the
        // previous element do not appear in this one.
        builder.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                builder.setProgramId(nextStringOrNull(reader));
            } else if ("title".equals(name)) {
                builder.setTitle(nextStringOrNull(reader));
            } else if ("image_urls".equals(name)) {
                parseImageUrls(reader, builder);
            } else if ("image_attribution".equals(name)) {
                builder.setImageAttribute(nextStringOrNull(reader));
            } else if ("airing".equals(name)) {
                // Related programs read their airings under the singular key airing, while the
                // program detail response uses airings. Each element is appended to the shared
                // builder, so airings from the previous program would accumulate unless the
                // clear() at the top of this method empties them.
                parseAiringArray(reader, builder);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    /**
     * Parse programs airing information array that is included in MetaFrontProgramInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontProgramInfo.Builder} instance to build a
     *                {@link MetaFrontProgramInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseAiringArray(final JsonReader reader,
             final MetaFrontProgramInfo.Builder builder) throws IOException, IllegalStateException {
        // A null in place of the array makes beginArray throw. Unlike image_urls, no null check is
        // made before the array is opened.
        reader.beginArray();
        while (reader.hasNext()) {
            parseAiring(reader, builder);
        }
        reader.endArray();
    }

    /**
     * Parse programs airing information that is included in MetaFrontProgramInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontProgramInfo.Builder} instance to add the airing to.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseAiring(final JsonReader reader,
             final MetaFrontProgramInfo.Builder builder) throws IOException,
             IllegalStateException {
        reader.beginObject();
        // These are the defaults for absent members: null strings and a duration of 0.
        String startTime = null;
        int duration = 0;
        String channelId = null;
        String channelName = null;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("starttime".equals(name)) {
                startTime = nextStringOrNull(reader);
            } else if ("duration".equals(name)) {
                duration = nextIntOrZero(reader);
            } else if ("channelid".equals(name)) {
                channelId = nextStringOrNull(reader);
            } else if ("channelname".equals(name)) {
                channelName = nextStringOrNull(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // An airing is added even for an empty object, giving (null, 0, null, null). Values are
        // gathered into locals first, so the airing is added once, after the whole object is read,
        // whatever the member order.
        builder.addAiring(startTime, duration, channelId, channelName);
    }

    /**
     * Parse service provider information array.
     *
     * @param reader entry to retrieve response data.
     * @return list of service provider information.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static List<MetaFrontServiceProviderInfo> parseServiceProviderArray
            (final JsonReader reader) throws IOException, IllegalStateException {
        List<MetaFrontServiceProviderInfo> serviceProviderInfo =
                new ArrayList<MetaFrontServiceProviderInfo>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Service provider array loop
            serviceProviderInfo.add(parseServiceProvider(reader));
        }
        reader.endArray();
        return serviceProviderInfo;
    }

    /**
    * Parse service provider information.
    *
    * @param reader entry to retrieve response data.
    * @return MetaFrontServiceProviderInfo object that contains service provider data.
    * @throws IOException if fail to read response data.
    * @throws IllegalStateException if response data can't be parsed correctly.
    */
    private static MetaFrontServiceProviderInfo parseServiceProvider(final JsonReader reader)
        throws IOException, IllegalStateException {
        reader.beginObject();
        String serviceProviderId = null;
        String serviceProviderName = null;
        String city = null;
        String type = null;
        while (reader.hasNext()) {
            // Service provider loop
            final String name = reader.nextName();
            if ("id".equals(name)) {
                serviceProviderId = nextStringOrNull(reader);
            } else if ("name".equals(name)) {
                serviceProviderName = nextStringOrNull(reader);
            } else if ("city".equals(name)) {
                city = nextStringOrNull(reader);
            } else if ("type".equals(name)) {
                type = nextStringOrNull(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Absent members are passed to the constructor as null.
        return new MetaFrontServiceProviderInfo(serviceProviderId, serviceProviderName,
                city, type);
    }

    /**
     * Parse channel array.
     *
     * @param reader entry to retrieve response data.
     * @return List of MetaFrontChannelInfo objects that that contains all channel data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static List<MetaFrontChannelInfo> parseChannelArray(final JsonReader reader)
            throws IOException, IllegalStateException {
        List<MetaFrontChannelInfo> channelInfo = new ArrayList<MetaFrontChannelInfo>();
        reader.beginArray();
        // One channel builder is reused for every channel and cleared in parseChannel before each
        // element.
        final MetaFrontChannelInfo.Builder builder = new MetaFrontChannelInfo.Builder();
        while (reader.hasNext()) {
            // Channel loop
            channelInfo.add(parseChannel(reader, builder));
        }
        reader.endArray();
        return channelInfo;
    }

    /**
     * Parse channel information.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @return MetaFrontChannelInfo object that contains channel data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static MetaFrontChannelInfo parseChannel(final JsonReader reader,
            final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        // clear() keeps codes, alternative names and signals of the previous channel from being
        // carried into this one, provided it empties those lists.
        builder.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("id".equals(name)) {
                builder.setChannelId(nextStringOrNull(reader));
            } else if ("input".equals(name)) {
                builder.setInput(nextStringOrNull(reader));
            } else if ("editoriallanguages_code".equals(name)) {
                parseEditorialLanguagesCodeArray(reader, builder);
            } else if ("origincountries_code".equals(name)) {
                parseOriginalCountriesCodeArray(reader, builder);
            } else if ("altnames_n8".equals(name)) {
                builder.setAltnamesN8(nextStringOrNull(reader));
            } else if ("altnames_full".equals(name)) {
                builder.setAltnamesFull(nextStringOrNull(reader));
            } else if ("altnames_alt".equals(name)) {
                parseAltnamesAlt(reader, builder);
            } else if ("signals".equals(name)) {
                parseSignals(reader, builder);
            } else if ("haslogo".equals(name)) {
                // haslogo is read past without being stored; logo data comes only from logourls.
                reader.skipValue();
            } else if ("copyright".equals(name)) {
               builder.setCopyright(nextStringOrNull(reader));
            } else if ("gnid".equals(name)) {
                builder.setGnChannelId(nextStringOrNull(reader));
            } else if ("chnum".equals(name)) {
                builder.setChNum(nextStringOrNull(reader));
            } else if ("logourls".equals(name)) {
                parseLogoUrl(reader, builder);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    /**
     * Parse editorial language codes information that is included in MetaFrontChannelInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseEditorialLanguagesCodeArray(final JsonReader reader,
       final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        while (reader.hasNext()) {
            final String code = nextStringOrNull(reader);
            // Null and empty codes are dropped, so ["en", "", null] adds only "en".
            if (!TextUtils.isEmpty(code)) {
                builder.addEditorialLanguagesCode(code);
            }
        }
        reader.endArray();
    }

    /**
     * Parse origin countries code information that is included in MetaFrontChannelInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseOriginalCountriesCodeArray(final JsonReader reader,
       final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        while (reader.hasNext()) {
            final String code = nextStringOrNull(reader);
            // The same filter applies here: only non-empty country codes are added.
            if (!TextUtils.isEmpty(code)) {
                builder.addOriginCountriesCode(code);
            }
        }
        reader.endArray();
    }

    /**
     * Parse alternative names information that is included in MetaFrontChannelInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseAltnamesAlt(final JsonReader reader,
       final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        while (reader.hasNext()) {
            // Unlike language and country codes, alternative names are added without filtering, so
            // a null element reaches the builder as null.
            builder.addAltnamesAlt(nextStringOrNull(reader));
        }
        reader.endArray();
    }

    /**
     * Parse signals information that is included in MetaFrontChannelInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseSignals(final JsonReader reader,
       final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        reader.beginArray();
        while (reader.hasNext()) {
            // Null signal elements are passed to the builder unfiltered as well.
            builder.addSignal(nextStringOrNull(reader));
        }
        reader.endArray();
    }

    /**
     * Parse logo urls information that is included in MetaFrontChannelInfo.
     *
     * @param reader entry to retrieve response data.
     * @param builder {@link MetaFrontChannelInfo.Builder} instance to build a
     *                {@link MetaFrontChannelInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseLogoUrl(final JsonReader reader,
       final MetaFrontChannelInfo.Builder builder) throws IOException, IllegalStateException {
        // A null logourls is consumed and leaves the logo URL unset.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("small".equals(name)) {
                // Only the small logo is kept; every other size is skipped.
                builder.setLogUrl(nextStringOrNull(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
    * Get JSON integer value expected to be integer type from {@code reader}.
    *
    * @param reader JsonReader
    * @return int value got from {@code reader} or 0 if value is null
    * @throws IOException if fail to read response data.
    * @throws IllegalStateException if response data can't be parsed correctly.
    */
    private static int nextIntOrZero(final JsonReader reader) throws IOException,
            IllegalStateException {
        final int ret;
        // A JSON null becomes 0, so once a duration, category id or work range reaches the
        // builder, a null or absent value cannot be told apart from a real 0.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
            ret = 0;
        } else {
            // nextInt also accepts a quoted number, so "90" returns 90. A fractional value such as
            // 90.5, or one outside the int range, throws NumberFormatException instead of being
            // rounded or clamped.
            ret = reader.nextInt();
        }
        return ret;
    }

    /**
    * Get JSON string value expected to be string type from {@code reader}.
    *
    * @param reader JsonReader
    * @return String value got from {@code reader} or null if value is null
    * @throws IOException if fail to read response data.
    * @throws IllegalStateException if response data can't be parsed correctly.
    */
    private static String nextStringOrNull(final JsonReader reader) throws IOException,
            IllegalStateException {
        final String ret;
        // Any token other than a string falls through to nextNull, which throws
        // IllegalStateException unless the token is a JSON null. A number or boolean therefore
        // aborts the whole response: "title": 42 throws, "title": null yields null and "title": ""
        // yields an empty string.
        if (JsonToken.STRING.equals(reader.peek())) {
            ret = reader.nextString();
        } else {
            reader.nextNull();
            ret = null;
        }

        return ret;
    }

    /**
     * No instances are created; every member is static.
     */
    private MetaFrontResponseParser() {
    }

    /**
     * Parse video contributor detail.
     *
     * @param is Input stream for receiving ContributorDetail API response.
     * @return MetaFrontVideoContributorDetailInfo object that contains contributor detail data.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    static MetaFrontVideoContributorDetailInfo parseVideoContributorDetail(final InputStream is)
            throws IOException, IllegalStateException {
        final JsonReader reader = new JsonReader(new InputStreamReader(is, CHARSET_NAME));
        MetaFrontVideoContributorDetailInfo contributorDetailInfo;
        try {
            final MetaFrontVideoContributorDetailInfo.Builder builder =
                    new MetaFrontVideoContributorDetailInfo.Builder();
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                // This response uses underscore key names such as birth_date, unlike the birthdate
                // keys read by parseContributorDetail, so the two parsers cannot read each other's
                // responses.
                if ("id".equals(name)) {
                    builder.setContributorId(nextStringOrNull(reader));
                } else if ("name".equals(name)) {
                    builder.setName(nextStringOrNull(reader));
                } else if ("birth_date".equals(name)) {
                    builder.setBirthDate(nextStringOrNull(reader));
                } else if ("birth_place".equals(name)) {
                    builder.setBirthPlace(nextStringOrNull(reader));
                } else if ("death_date".equals(name)) {
                    builder.setDeathDate(nextStringOrNull(reader));
                } else if ("death_place".equals(name)) {
                    builder.setDeathPlace(nextStringOrNull(reader));
                } else if ("biography".equals(name)) {
                    builder.setBiography(nextStringOrNull(reader));
                } else if ("work_range_start".equals(name)) {
                    // A null bound becomes 0, so a work range of 0 also stands for a missing
                    // value.
                    builder.setWorkRangeStart(nextIntOrZero(reader));
                } else if ("work_range_end".equals(name)) {
                    builder.setWorkRangeEnd(nextIntOrZero(reader));
                } else if ("work_range_total".equals(name)) {
                    builder.setWorkRangeTotal(nextIntOrZero(reader));
                } else if ("works".equals(name)) {
                    parseWorksArray(reader, builder);
                } else if ("image_urls".equals(name)) {
                    parseImageUrls(reader, builder);
                } else if ("image_attribution".equals(name)) {
                    builder.setImageAttribution(nextStringOrNull(reader));
                } else if ("roles".equals(name)) {
                    parseRolesArray(reader, builder);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            contributorDetailInfo = builder.build();
        } finally {
            reader.close();
        }
        return contributorDetailInfo;
    }

    /**
     * Parse roles array in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseRolesArray(final JsonReader reader,
            final MetaFrontVideoContributorDetailInfo.Builder builder) throws IOException,
            IllegalStateException {
        // The roles array itself must not be null, but each element may be; null elements are
        // consumed in parseRoles.
        reader.beginArray();
        while (reader.hasNext()) {
            parseRoles(reader, builder);
        }
        reader.endArray();
    }

    /**
     * Parse roles information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseRoles(final JsonReader reader,
            final MetaFrontVideoContributorDetailInfo.Builder builder) throws IOException,
            IllegalStateException {
        String role = null;
        String roleCategory = null;
        // A null element adds nothing. An object with neither member still adds (null, null).
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("role".equals(name)) {
                    role = nextStringOrNull(reader);
                } else if ("role_category".equals(name)) {
                    roleCategory = nextStringOrNull(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            builder.addRoles(role, roleCategory);
        }
    }

    /**
     * Parse series, seasons  work information array in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksArray(final JsonReader reader,
            final MetaFrontVideoContributorDetailInfo.Builder builder) throws IOException,
            IllegalStateException {
        // A null works value is consumed and adds nothing.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                parseWorks(reader, builder);
            }
            reader.endArray();
        }
    }

    /**
     * Parse series, seasons  work information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorks(final JsonReader reader,
            final MetaFrontVideoContributorDetailInfo.Builder builder) throws IOException,
            IllegalStateException {
        // A null entry inside works is skipped without adding a work.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            // A fresh builder per work means nothing carries over between works, so no clear() is
            // needed.
            MetaFrontVideoContributorDetailWorksInfo.Builder worksBuilder
                    = new MetaFrontVideoContributorDetailWorksInfo.Builder();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("title".equals(name)) {
                    worksBuilder.setTitle(nextStringOrNull(reader));
                } else if ("image_urls".equals(name)) {
                    parseImageUrls(reader, worksBuilder);
                } else if ("image_attribution".equals(name)) {
                    worksBuilder.setImageAttribution(nextStringOrNull(reader));
                } else if ("date_original_release".equals(name)) {
                    worksBuilder.setDateOriginalRelease(nextStringOrNull(reader));
                } else if ("video_production_type".equals(name)) {
                    worksBuilder.setVideoProductionType(nextStringOrNull(reader));
                } else if ("id".equals(name)) {
                    worksBuilder.setId(nextStringOrNull(reader));
                } else if ("genres".equals(name)) {
                    parseWorksGenresArray(reader, worksBuilder);
                } else if ("external_links".equals(name)) {
                    parseWorksExternalLinksArray(reader, worksBuilder);
                } else if ("season_episode".equals(name)) {
                    worksBuilder.setSeasonEpisode(nextStringOrNull(reader));
                } else if ("season_episode_count".equals(name)) {
                    worksBuilder.setSeasonEpisodeCount(nextStringOrNull(reader));
                } else if ("season".equals(name)) {
                    parseWorksSeason(reader, worksBuilder);
                } else if ("series".equals(name)) {
                    parseWorksSeries(reader, worksBuilder);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // A work is built and added only for object elements, in array order.
            builder.addWorks(worksBuilder.build());
        }
    }

    /**
     * Parse genres array in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksGenresArray(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        // A null genres value is consumed and adds nothing.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                parseWorksGenres(reader, builder);
            }
            reader.endArray();
        }
    }

    /**
     * Parse genres information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksGenres(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        String genre = null;
        String genreMeta = null;
        String genreMicro = null;
        // Null genre entries add nothing. An object missing all three members adds (null, null,
        // null).
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("genre".equals(name)) {
                    genre = nextStringOrNull(reader);
                } else if ("genre_meta".equals(name)) {
                    genreMeta = nextStringOrNull(reader);
                } else if ("genre_micro".equals(name)) {
                    genreMicro = nextStringOrNull(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            builder.addGenres(genre, genreMeta, genreMicro);
        }
    }

    /**
     * Parse external links array in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksExternalLinksArray(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        // A null external_links value is consumed and adds nothing.
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                parseWorksExternalLinks(reader, builder);
            }
            reader.endArray();
        }
    }

    /**
     * Parse external links information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksExternalLinks(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        String source = null;
        String type = null;
        String value = null;
        // Null link entries add nothing. An object missing every member still adds (null, null,
        // null).
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("source".equals(name)) {
                    source = nextStringOrNull(reader);
                } else if ("type".equals(name)) {
                    type = nextStringOrNull(reader);
                } else if ("value".equals(name)) {
                    value = nextStringOrNull(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            builder.addExternalLinks(source, type, value);
        }
    }

    /**
     * Parse season information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksSeason(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("number".equals(name)) {
                    // Season fields go straight onto the work builder, so a work holds one season.
                    // A repeated season member overwrites the first.
                    builder.setSeasonNumber(nextStringOrNull(reader));
                } else if ("id".equals(name)) {
                    builder.setSeasonId(nextStringOrNull(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Parse series work information in Video Contributor Detail API response.
     *
     * @param reader entry to retrieve response data.
     *               {@link android.util.JsonReader} instance to retrieve JSON data from.
     * @param builder {@link MetaFrontVideoContributorDetailWorksInfo.Builder} instance to build a
     *                {@link MetaFrontVideoContributorDetailWorksInfo} instance.
     * @throws IOException if fail to read response data.
     * @throws IllegalStateException if response data can't be parsed correctly.
     */
    private static void parseWorksSeries(final JsonReader reader,
            final MetaFrontVideoContributorDetailWorksInfo.Builder builder) throws IOException,
            IllegalStateException {
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("title".equals(name)) {
                    // Series title and id are flattened onto the work builder in the same way; a
                    // repeated series member overwrites the earlier values.
                    builder.setSeriesTitle(nextStringOrNull(reader));
                } else if ("id".equals(name)) {
                    builder.setSeriesId(nextStringOrNull(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }
}
