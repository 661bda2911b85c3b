package com.sonyericsson.video.details;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Property builder for details view.
 *
 */
public final class PropertyBuilder {
    /**
     * Start times are parsed in this form, with a literal T between date and time and no zone
     * part; the zone comes from TIMEZONE.
     */
    private static final String START_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String TIMEZONE = "UTC";
    private static final String COMMA_DIVIDER = ", ";
    private static final String SLASH_DIVIDER = "/";
    private static final String DAY_OF_WEEK_FORMAT = "(EEE)";
    /**
     * Only static helpers; the class is never instantiated.
     */
    private PropertyBuilder() {
    }
    /**
     * Build the summary properties for the player.
     *
     * @param year The year for this video.
     * @param genres Genre information.
     * @param duration Play time of the video.
     * @param fileSize File size of the video.
     * @param labelColor The color for the labels.
     * @param context The context for getting resources.
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder buildPlayerSummary(int year, List<String> genres, int duration,
            long fileSize, int labelColor, Context context) {
        // Items appear in the order year, genres, duration, file size. Each one is skipped when
        // missing, and items are joined with " | ".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        setYear(builder, year, labelColor);
        setGenres(builder, genres, labelColor, null);
        setDuration(context, builder, duration, labelColor);
        setFileSize(context, builder, fileSize, labelColor);
        return builder;
    }

    /**
     * Adds both directors and actors to a SpannableStringBuilder,
     * with new line "\n" added in between if both are present.
     *
     * @param videoMetadata Video metadata to get directors and actors from.
     * @param labelColor Color for label text.
     * @param context The context for getting resources
     * @return SpannableStringBuilder with both directors and actors.
     */
    public static SpannableStringBuilder buildContributors(VideoMetadata videoMetadata,
            int labelColor, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Role 1: directors
        setContributors(builder, videoMetadata, 1,
                context.getResources().getString(R.string.movie_director), labelColor);
        // The newline is added only when directors were written and actors follow, so actors start
        // on their own line and a missing section leaves no blank line.
        if (builder.length() > 0 && videoMetadata.getActors() != null
                && !videoMetadata.getActors().isEmpty()) {
            builder.append("\n");
        }
        // Role 0: actors
        setContributors(builder, videoMetadata, 0,
                context.getResources().getString(R.string.movie_actors), labelColor);
        return builder;
    }

    /**
     * Adds actors to a SpannableStringBuilder.
     *
     * @param builder The builder to add actors information to.
     * @param metadata Metadata containing actors to add.
     * @param label The actors label to use.
     * @param labelColor Color for label text.
     * @param detailsColor Color for the details text.
     */
    public static void addActors(SpannableStringBuilder builder, Metadata metadata,
            String label, int labelColor, int detailsColor) {
        List<ContributorMetadata> actors = metadata.getActors();
        if (actors != null && actors.size() > 0) {
            // No divider is added at the very start or straight after a newline.
            boolean hasContent = shouldAddDivider(builder);
            if (hasContent) {
                addDivider(builder, " | ");
            }
            addLabel(builder, label, labelColor);
            addContributorValues(builder, actors, detailsColor);
        }
    }

    /**
     * Add a new piece of information to a property view.
     *
     * @param builder The builder to add the property information.
     * @param label The label for this property item. If set to null,
     *            the label will not be included in the added view.
     * @param value The piece of information.
     * @param labelColor The color of the label text.
     * @param valueColor The color of the piece of information.
     * @param divider The divider to use, if needed
     */
    public static void addPropertyItem(SpannableStringBuilder builder, String label, String value,
            int labelColor, int valueColor, String divider) {
        // Without a label the value is appended with no leading space.
        final boolean hasTitle = label != null;

        if (shouldAddDivider(builder)) {
            addDivider(builder, divider);
        }
        if (hasTitle) {
            addLabel(builder, label, labelColor);
        }
        addValue(builder, value, valueColor, hasTitle);
    }

    /**
     * Returns a comma divided string from given list of strings.
     *
     * @param strings String list to divide.
     * @return Divided string.
     */
    public static String getCommaDividedString(List<String> strings) {
        return getDividedString(strings, COMMA_DIVIDER);
    }

    /**
     * Returns a slash divided string from given list of strings.
     *
     * @param strings String list to divide.
     * @return Divided string.
     */
    public static String getSlashDividedString(List<String> strings) {
        return getDividedString(strings, SLASH_DIVIDER);
    }

    /**
     * An empty list gives an empty string, and a null list throws NullPointerException. For
     * example a, b and c joined with ", " give "a, b, c".
     */
    private static String getDividedString(List<String> strings, String divider) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String string : strings) {
            if (!first) {
                builder.append(divider);
            }
            builder.append(string);
            first = false;
        }
        return builder.toString();
    }

    /**
     * Get a SpannableStringBuilder combined with label and body text.
     * The font color of the label is to be the same as designated body text.
     *
     * @param labelText Title text.
     * @param originalTextColor Color for label and original text.
     * @param bodyText Body text.
     * @return SpannableStringBuilder instance, including label and body text.
     */
    public static SpannableStringBuilder getLabelAndBodyText(String labelText, int originalTextColor,
            String bodyText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasLabel = !TextUtils.isEmpty(labelText);
        if (hasLabel) {
            addLabel(builder, labelText, originalTextColor);
        }
        addValue(builder, bodyText, originalTextColor, hasLabel);
        return builder;
    }

    private static void addLabel(SpannableStringBuilder builder, String label,
            int labelColor) {
        int startPos = builder.length();
        builder.append(label);

        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this color.
        builder.setSpan(new ForegroundColorSpan(labelColor),
                startPos, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void addValue(SpannableStringBuilder builder, String value, int valueColor) {
        addValue(builder, value, valueColor, true);
    }

    /**
     * The separating space sits inside the value's color span.
     */
    private static void addValue(SpannableStringBuilder builder, String value, int valueColor,
            boolean hasLabel) {
        int startPos = builder.length();
        if (hasLabel) {
            builder.append(" ");
        }
        builder.append(value);
        builder.setSpan(new ForegroundColorSpan(valueColor),
                startPos, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void addValues(SpannableStringBuilder builder, List<String> values,
            int detailsColor, boolean hasLabel) {
        boolean first = true;
        for (String value : values) {
            if (!first) {
                addDivider(builder, ",");
            }
            // Only the first value follows the label, so it gets a space only when there is a
            // label; later values always get a space after the comma. A label "Genre" with x and y
            // gives "Genre x, y".
            addValue(builder, value, detailsColor, first ? hasLabel : true);
            first = false;
        }
    }

    private static void addContributorValues(SpannableStringBuilder builder,
            List<ContributorMetadata> values, int detailsColor) {
        boolean first = true;
        for (ContributorMetadata value : values) {
            if (!first) {
                addDivider(builder, ",");
            }
            // Every contributor, including the first, is preceded by a space, which separates it
            // from the label written before it.
            addValue(builder, value.toString(), detailsColor);
            first = false;
        }
    }

    private static void addDivider(SpannableStringBuilder builder, String divider) {
        builder.append(divider);
    }

    private static boolean shouldAddDivider(SpannableStringBuilder builder) {
        int length = builder.length();
        // A trailing newline counts as the start of a line, not as content.
        return length > 0 && builder.charAt(length - 1) != '\n';
    }

    private static void addContributors(SpannableStringBuilder builder, List<String> values,
            String label, int labelColor, int detailsColor) {
        addLabel(builder, label, labelColor);
        addValues(builder, values, detailsColor, true);
    }

    /**
     * Adds genre metadata to a SpannableStringBuilder object.
     *
     * @param builder Target object to add metadata to.
     * @param genres Genres to be added.
     * @param label Label text for the genres, set to null if genres should be shown without label.
     * @param labelColor When label is present, color to use for the label text.
     * @param detailsColor Color to use for the genres.
     */
    public static void addGenres(SpannableStringBuilder builder, List<String> genres,
            String label, int labelColor, int detailsColor) {
        boolean hasLabel = label != null;
        // Unlike shouldAddDivider, this checks only the length, so the divider is also added right
        // after a newline.
        final boolean hasContent = builder.length() > 0;
        if (hasContent) {
            addDivider(builder, " | ");
        }
        if (hasLabel) {
            addLabel(builder, label, labelColor);
        }
        addValues(builder, genres, detailsColor, hasLabel);
    }

    private static void setYear(SpannableStringBuilder builder, int year,
            int labelColor) {
        // A year of zero or less is treated as unknown and left out.
        if (year > 0) {
            addPropertyItem(builder, null, String.format("%d", year), labelColor, Color.WHITE,
                    " | ");
        }
    }

    private static void setDuration(Context context, SpannableStringBuilder builder, int duration,
            int labelColor) {
        String durationText = StringConverter.convertPlayTime(context, duration);
        // Left out when the converter returns null or an empty string.
        if (!TextUtils.isEmpty(durationText)) {
            addPropertyItem(builder, null, durationText, labelColor, Color.WHITE, " | ");
        }
    }

    private static void setFileSize(Context context, SpannableStringBuilder builder, long fileSize,
            int labelColor) {
        // A size of zero or less is left out.
        if (fileSize > 0) {
            addPropertyItem(builder, null, StringConverter.convertSize(context, fileSize),
                    labelColor, Color.WHITE, " | ");
        }
    }

    private static void setGenres(SpannableStringBuilder builder, List<String> genres,
            int labelColor, String label) {
        if (genres != null && genres.size() > 0) {
            addGenres(builder, genres, label, labelColor, Color.WHITE);
        }
    }

    /**
     * Adds contributors to a SpannableStringBuilder object.
     *
     * @param builder Target object to add directors or actors.
     * @param videoMetadata Original object with metadata information.
     * @param role Role to add: 0 for actors, 1 for directors.
     * @param label The label to use for this section
     * @param labelColor Label color to use.
     */
    public static void setContributors(SpannableStringBuilder builder,
            VideoMetadata videoMetadata, int role, String label, int labelColor) {
        List<ContributorMetadata> metadata = null;
        // Any role other than 0 or 1 adds nothing.
        if (role == 0) {
            metadata = videoMetadata.getActors();
        } else if (role == 1) {
            metadata = videoMetadata.getDirectors();
        }
        if (metadata != null) {
            List<String> values = new ArrayList<String>();
            for (ContributorMetadata contributorMetadata : metadata) {
                values.add(contributorMetadata.toString());
            }
            if (values.size() > 0) {
                addContributors(builder, values, label, labelColor, Color.WHITE);
            }
        }
    }

    /**
     * Build the EPG properties: channel name, date, day of week, start and end time.
     *
     * @param context The context for getting resources.
     * @param channelName Channel name.
     * @param startTime Starting time.
     * @param duration Play time of the video.
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder buildEpgProperties(Context context, String channelName,
            String startTime, int duration) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The separator is appended together with the name, whether or not the time part follows.
        if (!TextUtils.isEmpty(channelName)) {
            builder.append(channelName);
            builder.append(" | ");
        }
        if (!TextUtils.isEmpty(startTime) && duration > 0) {
            String date = null;
            String day = null;
            String startString = null;
            String endString = null;
            try {
                // The start time is read as UTC and then formatted with the context's date and
                // time formats.
                Date startDate = DateFormatter.getDateFromStringTime(startTime, START_TIME_FORMAT, TIMEZONE);
                if (startDate != null) {
                    date = DateFormat.getDateFormat(context).format(startDate);
                    day = DateFormat.format(DAY_OF_WEEK_FORMAT, startDate).toString();
                    startString = DateFormat.getTimeFormat(context).format(startDate);
                    // Duration is added to the epoch milliseconds, so it is taken as milliseconds:
                    // 5400000 gives an end time 90 minutes after the start. The sum is done in
                    // long, so it cannot overflow the int duration.
                    endString = DateFormat.getTimeFormat(context).format(
                            new Date(startDate.getTime() + duration));
                }
            } catch (ParseException e) {
                // A parse failure is only logged. The output then holds at most the channel part.
                Logger.e("ParseException occurs: " + e.getMessage());
            }
            // All four parts must be present, giving a line such as "<date> (Mon) 20:00 - 21:30"
            // with the weekday abbreviated in parentheses.
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(day)
                    && !TextUtils.isEmpty(startString) && !TextUtils.isEmpty(endString)) {
                builder.append(date + " " + day + " " + startString
                        + " - " + endString);
            }
        }
        return builder;
    }
}
