package com.sonyericsson.video.common;

import android.graphics.Bitmap;

/**
 * Manager of cropping util
 */
public final class ImageCropManager {

    /**
     * The aspect ratio is width divided by height. The position ratios place the crop inside the
     * spare space: 0 is the left or top edge, and 1 is the right or bottom edge.
     */
    public static class CropParam {

        private final float mAspectRatio;

        private final float mPositionRatioX;

        private final float mPositionRatioY;

        public static class Builder {

            private final float mAspectRatio;

            private float mPositionRatioX = /* default */0.0f;

            private float mPositionRatioY = /* default */0.0f;

            public Builder(float aspectRatio) {
                // Zero is rejected as well, since it would give a zero-sized crop or a division by
                // zero.
                if (aspectRatio <= 0) {
                    throw new IllegalArgumentException("Negative value is not allowed");
                }
                mAspectRatio = aspectRatio;
            }

            /**
             * Sets the horizontal position of the crop area within the source bitmap.
             * Center aligned is 0.5f.
             *
             * @throws IllegalArgumentException If given value is negative.
             * @param positionRatioX
             * @return {@link Builder}
             */
            public Builder setPositionRatioX(float positionRatioX) {
                if (positionRatioX < 0) {
                    throw new IllegalArgumentException("Negative value is not allowed");
                }
                mPositionRatioX = positionRatioX;
                return this;
            }

            /**
             * Sets the vertical position of the crop area within the source bitmap.
             * Center aligned is 0.5f.
             *
             * @throws IllegalArgumentException If given value is negative.
             * @param positionRatioY
             * @return {@link Builder}
             */
            public Builder setPositionRatioY(float positionRatioY) {
                if (positionRatioY < 0) {
                    throw new IllegalArgumentException("Negative value is not allowed");
                }
                mPositionRatioY = positionRatioY;
                return this;
            }

            public CropParam build() {
                return new CropParam(mAspectRatio, mPositionRatioX, mPositionRatioY);
            }
        }

        private CropParam(float aspectRatio, float positionRatioX, float positionRatioY) {
            mAspectRatio = aspectRatio;
            mPositionRatioX = positionRatioX;
            mPositionRatioY = positionRatioY;
        }
    }

    /**
     * Crops the specific bitmap to fit width:height
     *
     * @param src Bitmap to be cropped.
     * @return cropped bitmap, or null if src is null or no cropping is needed.
     */
    public static Bitmap crop(Bitmap src, CropParam param) {
        if (src == null) {
            return null;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // Portrait and square sources keep their full width and derive the height. Landscape
        // sources keep their full height and derive the width. If the derived side would exceed the
        // source, the other side is kept instead. For example, 400x300 with ratio 1.0
        // gives a 300x300 crop.
        int cropWidth;
        int cropHeight;

        // calculate
        if (src.getWidth() <= srcHeight
                ? (int)((float)srcWidth / param.mAspectRatio) <= srcHeight
                : (int)((float)srcHeight * param.mAspectRatio) > srcWidth) {
            cropWidth = srcWidth;
            cropHeight = (int)((float)srcWidth / param.mAspectRatio);
        } else {
            cropWidth = (int)((float)srcHeight * param.mAspectRatio);
            cropHeight = srcHeight;

        }

        // Offsets scale the leftover space. With 100 spare pixels and ratio 0.5, x is 50; with the
        // default ratio 0, the crop is aligned to the left or top.
        int x = (int)((srcWidth - cropWidth) * param.mPositionRatioX);
        int y = (int)((srcHeight - cropHeight) * param.mPositionRatioY);

        Bitmap croppedBitmap;

        // null signals that the source already has the requested shape, and callers use src as it
        // is.
        if ((srcWidth - cropWidth) == 0 && (srcHeight - cropHeight) == 0) {
            croppedBitmap = null;
        } else {
            croppedBitmap = Bitmap.createBitmap(src, x, y, cropWidth, cropHeight);
        }

        return croppedBitmap;
    }

    /**
     * Cropping using face detection is not supported; always returns null.
     */
    public static Bitmap cropUsingFaceDetection(long videoId,
            Bitmap bitmap, int width, int height) {
        return null;
    }
}
