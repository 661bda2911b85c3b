package com.sonyericsson.video.player.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceHolder;

/**
 * Parcelable wrapper holding a surface holder.
 * The surface holder itself is not written to or read from a parcel.
 */
public class SurfaceHolderWrapper implements Parcelable {
    /**
     * The holder lives only in this object; parceling does not carry it.
     */
    private final SurfaceHolder mSurfaceHolder;

    /**
     * Constructor
     * @param surfaceHolder surfaceHolder
     */
    public SurfaceHolderWrapper(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    /**
     * @return surfaceHolder
     */
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SurfaceHolderWrapper> CREATOR =
            new Parcelable.Creator<SurfaceHolderWrapper>() {

                @Override
                public SurfaceHolderWrapper createFromParcel(Parcel source) {
                    // Unparceling always yields null, never a wrapper.
                    return null;
                }

                @Override
                public SurfaceHolderWrapper[] newArray(int size) {
                    return null;
                }
    };

}
