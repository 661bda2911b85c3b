// Stand-in for the vendor image cache library (picnic): a decoded image.
package com.velnenor.picnic;

import android.graphics.Bitmap;

public class DecodedImage {
    private final Bitmap mData;

    public DecodedImage(Bitmap data) {
        mData = data;
    }

    public Bitmap getData() {
        return mData;
    }
}
