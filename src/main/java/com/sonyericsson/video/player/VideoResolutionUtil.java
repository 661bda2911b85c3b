/*
 * Sorts a video's pixel width and height into a coarse resolution class. A size counts only when
 * it exactly matches one of a few fixed pairs listed as constants; any other size, including
 * rotated or padded dimensions, falls into OTHER.
 */
package com.sonyericsson.video.player;

public class VideoResolutionUtil {

    public static final int FULL_HD_WIDTH_1920 = 1920;

    public static final int FULL_HD_WIDTH_1440 = 1440;

    public static final int FULL_HD_HEIGHT = 1080;

    public static final int HD_WIDTH = 1280;

    public static final int HD_HEIGHT = 720;

    public static final int SD_WIDTH_720 = 720;

    public static final int SD_WIDTH_872 = 872;

    public static final int SD_HEIGHT = 480;

    public static final int VGA_WIDTH = 640;

    public static final int VGA_HEIGHT_360 = 360;

    public static final int VGA_HEIGHT_480 = 480;

    public static final int QVGA_WIDTH = 320;

    public static final int QVGA_HEIGHT_180 = 180;

    public static final int QVGA_HEIGHT_240 = 240;

    public enum VideoResolution {
        FULL_HD, HD, SD, VGA, QVGA, OTHER,
    };

    /**
     * Uses exact equality, tested in order from FULL_HD down to QVGA. For example, 1440x1080 gives
     * FULL_HD, 872x480 gives SD and 320x180 gives QVGA. Because width and height are never
     * swapped, 1080x1920 gives OTHER. Tests that share height 480 use different widths, so no size
     * can match two classes.
     */
    static VideoResolution getVideoResolution(int width, int height) {
        VideoResolution vr;
        if ((width == FULL_HD_WIDTH_1920 || width == FULL_HD_WIDTH_1440) && height == FULL_HD_HEIGHT) {
            vr = VideoResolution.FULL_HD;
        } else if (width == HD_WIDTH && height == HD_HEIGHT) {
            vr = VideoResolution.HD;
        } else if ((width == SD_WIDTH_720 || width == SD_WIDTH_872) && height == SD_HEIGHT) {
            vr = VideoResolution.SD;
        } else if (width == VGA_WIDTH && (height == VGA_HEIGHT_360 || height == VGA_HEIGHT_480)) {
            vr = VideoResolution.VGA;
        } else if (width == QVGA_WIDTH && (height == QVGA_HEIGHT_180 || height == QVGA_HEIGHT_240)) {
            vr = VideoResolution.QVGA;
        } else {
            vr = VideoResolution.OTHER;
        }
        return vr;
    }
}
