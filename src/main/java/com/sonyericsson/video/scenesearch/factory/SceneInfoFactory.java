/*
 * Serializes and restores SceneInfo objects through an Android Parcel by writing an integer class
 * id ahead of the object's own fields. On reading, that id chooses which concrete type rebuilds
 * the rest. writeToParcel and createFromParcel must be used as a pair on the same data, since the
 * reader takes the id first and then hands the remaining data to the matching type's parcel
 * reader.
 */
package com.sonyericsson.video.scenesearch.factory;

import android.os.Parcel;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.abs.SceneInfoAbs;
import com.sonyericsson.video.scenesearch.SceneInfo;
import com.sonyericsson.video.scenesearch.SceneInfoLocal;

/**
 * The Factory class to generate SceneInfo.
 *
 */
public final class SceneInfoFactory {

    /**
     * Tags written ahead of each payload; -1 marks a null SceneInfo, so a null value round-trips
     * without any further data.
     */
    private static final int CLASS_ID_NULL = -1;
    private static final int CLASS_ID_SCENEINFOABS = 1;
    private static final int CLASS_ID_SCENEINFOLOCAL = 2;

    /**
     * Generates SceneInfo from Parcel.
     *
     * @param source Parcel to be source
     * @return SceneInfo SceneInfo generated
     */
    public static SceneInfo createFromParcel(Parcel source) {

        if (source == null) {
            throw new IllegalArgumentException("source not allowed to be null.");
        }

        SceneInfo ret = null;
        // The id must be read first; each branch below then leaves the Parcel positioned for the
        // chosen type to read its own fields.
        int classId = source.readInt();
        if (classId == CLASS_ID_NULL) {
            ret = null;
        } else if (classId == CLASS_ID_SCENEINFOABS) {
            ret = SceneInfoAbs.newInstanceFromParcel(source);
        } else if (classId == CLASS_ID_SCENEINFOLOCAL) {
            ret = SceneInfoLocal.newInstanceFromParcel(source);
        } else {
            // An unknown id yields null, and nothing is read beyond the id.
            Logger.w("Unkonwn class ID, just ignore.");
        }

        return ret;
    }

    /**
     * Serialize SceneInfo to Parcel.
     *
     * @param info SceneInfo to be serialized
     * @param dest Parcel to be serialize destination
     */
    public static void writeToParcel(SceneInfo info, Parcel dest) {
        if (dest == null) {
            throw new IllegalArgumentException("dst not allowed to be null.");
        }

        // Dispatch compares the exact runtime class, so a subclass of either supported type falls
        // through to the exception rather than being written.
        if (info == null) {
            dest.writeInt(CLASS_ID_NULL);
        } else if (info.getClass().equals(SceneInfoAbs.class)) {
            dest.writeInt(CLASS_ID_SCENEINFOABS);
            SceneInfoAbs absInfo = (SceneInfoAbs) info;
            absInfo.writeToParcel(dest);
        } else if (info.getClass().equals(SceneInfoLocal.class)) {
            dest.writeInt(CLASS_ID_SCENEINFOLOCAL);
            SceneInfoLocal localInfo = (SceneInfoLocal) info;
            localInfo.writeToParcel(dest);
        } else {
            throw new IllegalArgumentException(
                    "SceneInfoFactory does not support specified class. cls=" + info.getClass());
        }
    }

    private SceneInfoFactory() {
    }
}
