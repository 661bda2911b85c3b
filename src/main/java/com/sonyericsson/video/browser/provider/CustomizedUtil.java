package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHelper;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.CopyrightHolder;
import com.velnenor.video.aggregation.model.GenreList;
import com.velnenor.video.aggregation.model.Image;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.IntentList;
import com.velnenor.video.aggregation.model.Video;
import com.velnenor.video.aggregation.model.VideoList;

import java.util.List;

/**
 * Utility class for content provider.
 */
public class CustomizedUtil {

    private static final String PACKAGE_SCHEME = "package";

    private CustomizedUtil() {
        // Util class should not be instantiated
    }

    /**
     * Creates an intent from cursor.
     * @param context The context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of actions.
     * @return Intent.
     */
    public static Intent getIntent(Context context, Cursor c, int index) {
        // Only this getter checks its arguments; the others use the cursor directly.
        if ((context == null) || (c == null)) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        final Intent ret;
        final byte[] intentListBytes = c.getBlob(index);
        if (intentListBytes != null) {
            final IntentList intentList = IntentList.create(intentListBytes);
            if (intentList != null) {
                final List<Intent> intents = intentList.getIntentList();
                Intent tempIntent = null;
                // The first entry with a non-empty action that resolves on this device is
                // returned. Null entries and entries without an action are skipped.
                for (Intent intent : intents) {
                    if (intent == null) {
                        continue;
                    }

                    final String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        tempIntent = new Intent(intent);
                        // A MAIN action with a "package" data URI is swapped for that package's
                        // launch intent. If there is no launch intent, the original intent is
                        // tried as is.
                        if (Intent.ACTION_MAIN.equals(action)) {
                            tempIntent = getActionMainIntent(context, intent);
                            if (tempIntent == null) {
                                continue;
                            }
                        }
                        if (IntentHelper.isIntentAvailable(context, tempIntent)) {
                            break;
                        } else {
                            // Cleared so the result is null when no entry resolves.
                            tempIntent = null;
                        }
                    }
                }
                ret = tempIntent;
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Creates an category from cursor.
     * @param context The context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of category.
     * @return Category. return null if the category is null.
     */
    public static Category getCategory(Context context, Cursor c, int index) {
        final byte[] bytes = c.getBlob(index);
        final Category ret;
        if (bytes != null) {
            Category category = Category.create(bytes);
            if (category != null) {
                ret = category;
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Creates Videos from cursor.
     * @param context The context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of videos.
     * @return List<Video>.
     */
    public static List<Video> getVideos(Context context, Cursor c, int index) {
        List<Video> ret = null;
        final byte[] videoListBytes = c.getBlob(index);
        if (videoListBytes != null) {
            final VideoList videoList = VideoList.create(videoListBytes);
            if (videoList != null) {
                ret = videoList.getVideoList();
            }
        }
        return ret;
    }

    /**
     * Creates Images from cursor.
     * @param context The Context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of images.
     * @return List<Image>
     */
    public static List<Image> getIconImages(Context context, Cursor c, int index) {
        List<Image> ret = null;
        final byte[] imageListBytes = c.getBlob(index);
        if (imageListBytes != null) {
            final ImageList imageList = ImageList.create(imageListBytes);
            if (imageList != null) {
                ret = imageList.getImageList();
            }
        }
        return ret;
    }

    /**
     * Get one icon image.
     * @param list The list of images to select from.
     * @param requestAspect The requested aspect ratio.
     * @param minimumRequestRes The minimum image height in pixels. Used when the image is not
     * taller than the current choice.
     * @return The selected image.
     */
    public static Image getIconImage(List<Image> list, float requestAspect,
            float minimumRequestRes) {
        final Image ret;
        // A null or empty list yields null.
        if ((list == null) || (list.size() == 0)) {
            ret = null;
        } else {
            Image image = list.get(0);
            // The starting ratio of 0 makes the first non-null image with a positive ratio count
            // as at least as close. For example, with a request of 1.78, 0 is off by 1.78 and a
            // 1280x720 image is off by 0.
            float aspect = 0.0f;
            for (Image tempImage : list) {
                if (tempImage == null) {
                    continue;
                }
                if (image == null) {
                    image = tempImage;
                }
                float tempAspect = 0.0f;
                final int w = tempImage.getWidth();
                final int h = tempImage.getHeight();
                // Images with zero or negative height get ratio 0.
                if (h > 0) {
                    tempAspect = (float)w / (float)h;
                }

                // True when the candidate's ratio is at least as close to the request as the
                // current pick; ties count.
                final boolean squareChanged =
                        Math.abs(requestAspect - aspect) >= Math.abs(requestAspect - tempAspect);
                final boolean aboveRequestRes = minimumRequestRes > 0
                        && (float)h >= minimumRequestRes;
                final boolean tempHeightBigger = h > image.getHeight();
                // Besides being at least as close in ratio, the candidate must be taller than the
                // current pick, or reach minimumRequestRes when that is positive. With a
                // non-positive minimum, the first image is replaced only by taller ones.
                if (squareChanged && (tempHeightBigger || !tempHeightBigger && aboveRequestRes)) {
                    image = tempImage;
                    aspect = tempAspect;
                }
            }
            ret = image;
        }
        return ret;
    }

    /**
     * Creates a CopyrightHolder from cursor.
     * @param context The context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of copyright holder.
     * @return CopyrightHolder.
     */
    public static CopyrightHolder getCopyrightHolder(Context context, Cursor c, int index) {
        CopyrightHolder ret = null;
        final byte[] cpByte = c.getBlob(index);
        if (cpByte != null) {
            final CopyrightHolder cpHolder = CopyrightHolder.create(cpByte);
            if (cpHolder != null) {
                ret = cpHolder;
            }
        }
        return ret;
    }

    /**
     * Creates a GenreList from cursor.
     * @param context The context.
     * @param c The cursor that contains data.
     * @param index The index of blob column of genres.
     * @return GenreList.
     */
    public static GenreList getGenreList(Context context, Cursor c, int index) {
        GenreList ret = null;
        final byte[] cpByte = c.getBlob(index);
        if (cpByte != null) {
            final GenreList genreList = GenreList.create(cpByte);
            if (genreList != null) {
                ret = genreList;
            }
        }
        return ret;
    }

    /**
     * Creates an intent for video playback.
     * @param context The context.
     * @param video The video data from cursor.
     * @param title The title string.
     * @param thumbnail The thumbnail image resource.
     * @param resumePlay True if playback should be resumed.
     * @param copyrightHolder Copyright Holder of the video .
     * @return The intent.
     */
    public static Intent composeVideoPlayIntent(Context context, Video video,
            String title, ImageResource thumbnail, boolean resumePlay,
            CopyrightHolder copyrightHolder) {
        final Intent intent = new Intent();
        // This action is what the category cursor checks before offering play from beginning.
        intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
        intent.setData(video.getVideoUri(context));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("internal_launch", true);
        intent.putExtra("com.sonyericsson.video.extra.RESUME_PLAY", resumePlay);
        if (thumbnail != null) {
            intent.putExtra("key_thumbnail_image_resource", thumbnail);
        }
        if (copyrightHolder != null && !TextUtils.isEmpty(copyrightHolder.getName())) {
            intent.putExtra("key_copyright_body", copyrightHolder.getName());
        }
        return intent;
    }

    private static Intent getActionMainIntent(Context context, Intent intent) {
        Intent result = intent;
        final String packageName = getPackageNameFromIntent(intent);
        if (!TextUtils.isEmpty(packageName)) {
            Intent tempIntent = getIntentFromPackage(context, packageName);
            if (tempIntent != null) {
                result = tempIntent;
            }
        }
        return result;
    }

    private static String getPackageNameFromIntent(Intent intent) {
        String ret = null;
        String scheme = intent.getScheme();
        if (!TextUtils.isEmpty(scheme) && PACKAGE_SCHEME.equals(scheme)) {
            Uri uri = intent.getData();
            if (uri != null) {
                ret = uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getAuthority();
            }
        }
        return ret;
    }

    private static Intent getIntentFromPackage(Context context, String packageName) {
        Intent retIntent = null;
        try {
            final PackageManager pm = context.getPackageManager();
            retIntent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            // do nothing
        }
        return retIntent;
    }

}
