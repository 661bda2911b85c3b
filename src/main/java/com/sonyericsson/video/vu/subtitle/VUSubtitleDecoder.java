/*
 * Turns one buffer of subtitle graphics segments into a full-page ARGB bitmap wrapped in
 * SubtitleData. decode parses the buffer with SubtitleGraphicsSegmentInfo.create.
 * getSubtitleBitmap then builds a 256-entry ARGB table from the CLUT entries and sizes a canvas
 * from the page composition segment. For each region composition object it finds the object data
 * with the matching id, run-length decodes it through the table with getColorArray and draws it at
 * its position. Each missing piece is logged and leads to a null result, and no state is kept
 * between calls.
 */
package com.sonyericsson.video.vu.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.ISubtitleDecoder;
import com.sonyericsson.video.player.subtitle.SubtitleData;
import com.sonyericsson.video.player.subtitle.SubtitleImageData;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VUSubtitleDecoder implements ISubtitleDecoder {
    /**
     * The top two bits of the byte after a zero select one of four run forms in getColorArray, and
     * the low six bits are part of the run length.
     */
    private static final int SWITCH_1_MASK = 0x80;;
    private static final int SWITCH_2_MASK = 0x40;;
    private static final int UNDER_0X3F_MASK = 0x3F;;
    private static final int SHIFT_8_BITS = 8;

    /**
     * Returns null when the data is null or empty, when no page composition segment was parsed,
     * when no bitmap could be built, or when the frame rate is exactly 0. Start time and duration
     * are narrowed to int for the builder. Width and height are passed through but do not affect
     * the bitmap, which takes its size from the page composition segment.
     */
    @Override
    public SubtitleData decode(byte[] data, long startTime,
            long displayDuration, long totalTime, int width, int height) {
        SubtitleData subtitleData = null;
        SubtitleGraphicsSegmentInfo sgsInfo = null;
        if (data == null) {
            Logger.e("data should not be null!");
        } else if (data.length <= 0) {
            Logger.e("data is not enought to decode!");
        } else {
            sgsInfo = SubtitleGraphicsSegmentInfo.create(data);
            if (sgsInfo == null) {
                Logger.e("SGS is null");
            } else {
                Bitmap subtitleImage = null;
                PageCompositionSegmentInfo pcsInfo = sgsInfo.getPCSInfo();
                if (pcsInfo == null) {
                    Logger.e("PCS is null");
                } else {
                    subtitleImage = getSubtitleBitmap(sgsInfo);
                    float frameRate = pcsInfo.getFrameRate();
                    if (subtitleImage == null || frameRate == 0.0f) {
                        // Invalid subtitle image data
                    } else {
                        SubtitleImageData subtitleImageData = new SubtitleImageData(subtitleImage,
                                frameRate);
                        subtitleData = new SubtitleData.Builder((int) startTime,
                                (int) displayDuration, width, height,
                                SubtitleData.Type.SUBTITLE_IMAGE).setSubtitleImageData(
                                        subtitleImageData).build();
                    }
                }
            }
        }
        return subtitleData;
    }

    /**
     * Returns null unless there is a CLUT segment with at least one entry, at least one object
     * segment and at least one region composition object; decode has already checked that the page
     * composition segment is not null. Objects are drawn in list order, so where they overlap a
     * later one is drawn over an earlier one.
     */
    private static Bitmap getSubtitleBitmap(SubtitleGraphicsSegmentInfo sgsInfo) {
        Bitmap subtitleImage;
        PageCompositionSegmentInfo pcsInfo = sgsInfo.getPCSInfo();
        CLUTDefinitionSegmentInfo cdsInfo = sgsInfo.getCDSInfo();
        if (cdsInfo == null) {
            Logger.e("CDS is null");
            subtitleImage = null;
        } else {
            List<ObjectDataDefinitionSegmentInfo> odsInfo = sgsInfo.getODSInfoList();
            if (odsInfo == null || odsInfo.size() <= 0) {
                Logger.e("ODS is null");
                subtitleImage = null;
            } else {
                List<RegionCompositionObjectInfo> rcoList = pcsInfo.getRcoList();
                if (rcoList == null || rcoList.size() <= 0) {
                    Logger.e("RCO is null");
                    subtitleImage = null;
                } else {
                    List<CLUTEntry> clutEntryList = cdsInfo.getCLUTEntryList();
                    if (clutEntryList == null || clutEntryList.size() <= 0) {
                        Logger.e("CLUT is null");
                        subtitleImage = null;
                    } else {
                        int[] colorTable = createColorTable(clutEntryList);
                        int screenWidth = pcsInfo.getHorizontalSize();
                        int screenHeight = pcsInfo.getVerticalSize();
                        // The page bitmap starts fully transparent, and pixels not covered by any
                        // object stay that way.
                        subtitleImage = Bitmap.createBitmap(screenWidth, screenHeight,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(subtitleImage);
                        RegionCompositionObjectInfo rcObjectInfo = null;
                        for (Iterator<RegionCompositionObjectInfo> i = rcoList.iterator(); i
                                .hasNext();) {
                            rcObjectInfo = i.next();
                            int horizontalPos = rcObjectInfo.getHorizontalPosition();
                            int verticalPos = rcObjectInfo.getVerticalPosition();
                            // Only positions strictly beyond the page are skipped; a position
                            // equal to the width or height passes and is pulled back by the
                            // clamping below.
                            if (screenWidth < horizontalPos || screenHeight < verticalPos) {
                                Logger.e("Display Position is out of screen");
                                continue;
                            }
                            int objectId = rcObjectInfo.getObjectId();
                            // The first object segment with the same id supplies the pixels;
                            // entries without a match are skipped.
                            ObjectDataInfo objectData = getObjectDataInfo(objectId, odsInfo);
                            if (objectData == null) {
                                Logger.e("ObjectData is null");
                                continue;
                            }
                            int objectImageWidth = objectData.getHorizontalSize();
                            int objectImageHeight = objectData.getVerticalSize();
                            byte[] object = objectData.getObjectData();
                            if (object == null || object.length <= 0) {
                                Logger.e("Object is null");
                                continue;
                            }
                            int length = object.length;
                            // The object's declared width and height set the pixel array size,
                            // however many bytes the encoded data holds.
                            int array[] = getColorArray(object, length, objectImageWidth,
                                    objectImageHeight, colorTable);
                            int displayPositionX = horizontalPos;
                            int displayPositionY = verticalPos;
                            // Pulls an object that would overhang the right or bottom edge back
                            // inside. Example: at page width 720, an object 200 wide at x 600
                            // would end at 800, so it is drawn at x 520; an object wider than the
                            // page gets a negative x.
                            if (objectData.getHorizontalSize() + horizontalPos
                                    > screenWidth) {
                                displayPositionX = screenWidth - objectImageWidth;
                            }
                            if (objectData.getVerticalSize() + verticalPos > screenHeight) {
                                displayPositionY = screenHeight - objectImageHeight;
                            }
                            // The decoded array is row-major with a stride equal to the object
                            // width.
                            Bitmap bitmap = Bitmap.createBitmap(array, 0,
                                    objectImageWidth, objectImageWidth, objectImageHeight,
                                    Bitmap.Config.ARGB_8888);
                            canvas.drawBitmap(bitmap, displayPositionX, displayPositionY, null);
                        }
                    }
                }
            }
        }
        return subtitleImage;
    }

    /**
     * Linear search that returns the first match's ObjectDataInfo, or null when no segment has
     * this id.
     */
    private static ObjectDataInfo getObjectDataInfo(int objectId,
            List<ObjectDataDefinitionSegmentInfo> odsInfo) {
        ObjectDataInfo objectData = null;
        ObjectDataDefinitionSegmentInfo odsInfoItem = null;
        for (Iterator<ObjectDataDefinitionSegmentInfo> iter = odsInfo.iterator(); iter.hasNext();) {
            odsInfoItem = iter.next();
            if (objectId == odsInfoItem.getObjectId()) {
                objectData = odsInfoItem.getObjectData();
                break;
            }
        }
        return objectData;
    }

    /**
     * Builds a 256-slot lookup from colour index to ARGB, and slots that no entry names stay 0,
     * which is fully transparent. Only the low 8 bits of an entry id are used, so ids 5 and 261
     * land in the same slot and the later entry overwrites the earlier one.
     */
    private static int[] createColorTable(List<CLUTEntry> clutEntryList) {
        int[] colorTable = new int[256];
        Arrays.fill(colorTable, 0);
        CLUTEntry item = null;
        for (Iterator<CLUTEntry> i = clutEntryList.iterator(); i.hasNext();) {
            item = i.next();
            int entryId = item.getEntryId();
            entryId = (entryId & 0xFF);
            colorTable[entryId] = getColorValueFromCLUT(item);
        }
        return colorTable;
    }

    /**
     * Expands run-length coded colour indices into imageWidth times imageHeight ARGB pixels. A
     * nonzero byte is one pixel of that index; a zero byte starts a run whose switch byte's top
     * two bits choose the form. Examples: 00 05 is 5 pixels of index 0, 00 41 2C is 300 of index
     * 0, 00 83 07 is 3 of index 7, and 00 C1 2C 07 is 300 of index 7. Runs flow across row ends,
     * and decoding stops when the output is full, the input ends or a run is cut short, leaving
     * the rest 0.
     */
    private static int[] getColorArray(byte[] objectData, int objectDataSize,
            int imageWidth, int imageHeight, int[] colorTable) {
        int counter = imageWidth * imageHeight;
        int[] imageArray = new int[counter];
        int index = 0;
        int arrayIndex = 0;
        while (index < objectDataSize && arrayIndex < counter) {
            if (objectData[index] != 0x00) {
                int entry = objectData[index] & 0xFF;
                imageArray[arrayIndex] = colorTable[entry];
                ++index;
                ++arrayIndex;
            } else {
                ++index;
                if (index < objectDataSize) {
                    int sw1 = objectData[index] & 0xFF;
                    int switch1 = sw1 & SWITCH_1_MASK;
                    int switch2 = sw1 & SWITCH_2_MASK;
                    int pixelCode;
                    int pixelRun;
                    // Switch 00: the switch byte itself, at most 63, is the run length, so 00 00
                    // writes nothing and only consumes two bytes.
                    if (switch1 == 0 && switch2 == 0) {
                        pixelRun = sw1;
                        if (pixelRun > counter) {
                            pixelRun = counter;
                        }
                        pixelCode = colorTable[0];
                        ++index;
                    } else if (switch1 == 0 && switch2 != 0) {
                        pixelRun = (sw1 & UNDER_0X3F_MASK);
                        pixelRun = pixelRun << SHIFT_8_BITS;
                        if (pixelRun > counter) {
                            pixelRun = counter;
                        }
                        ++index;
                        if (index >= objectDataSize) {
                            break;
                        }
                        int sw2 = objectData[index] & 0xFF;
                        pixelRun = pixelRun | sw2;
                        pixelCode = colorTable[0];
                        ++index;
                    } else if (switch1 != 0 && switch2 == 0) {
                        pixelRun = sw1 & UNDER_0X3F_MASK;
                        if (pixelRun > counter) {
                            pixelRun = counter;
                        }
                        ++index;
                        if (index >= objectDataSize) {
                            break;
                        }
                        int entry = objectData[index] & 0xFF;
                        pixelCode = colorTable[entry];
                        ++index;
                    } else {
                        int sw2 = sw1 & UNDER_0X3F_MASK;
                        sw2 = sw2 << SHIFT_8_BITS;
                        ++index;
                        if (index >= objectDataSize) {
                            break;
                        }
                        int pixelRun2 = objectData[index] & 0xFF;
                        pixelRun = sw2 | pixelRun2;
                        if (pixelRun > counter) {
                            pixelRun = counter;
                        }
                        ++index;
                        if (index >= objectDataSize) {
                            break;
                        }
                        int entry = objectData[index] & 0xFF;
                        pixelCode = colorTable[entry];
                        ++index;
                    }
                    // The run is cut at the end of the output, so an oversized length cannot write
                    // past the array.
                    for (int i = 0; i < pixelRun && arrayIndex < counter; ++i) {
                        imageArray[arrayIndex] = pixelCode;
                        ++arrayIndex;
                    }
                } else {
                    break;
                }
            }
            // Checked after every step, so a run that fills the image ends the loop even if input
            // bytes remain.
            if (arrayIndex >= counter) {
                break;
            }
        }
        return imageArray;
    }

    /**
     * Converts one Y, Cr, Cb, T entry to packed ARGB. Y is stretched so 16 maps to 0 and 235 to
     * 255, Cb and Cr are centred on 128 and scaled by 255/224, each channel is clamped to 0–255,
     * and T is passed unchanged as the alpha. Example: Y 235, Cr 128, Cb 128, T 255 gives opaque
     * white 0xFFFFFFFF, and a null entry gives 0.
     */
    private static int getColorValueFromCLUT(CLUTEntry clutEntry) {
        int rgb;
        if (clutEntry == null) {
            rgb = 0;
        } else {
            int y = clutEntry.getYValue();
            int cr = clutEntry.getCrValue();
            int cb = clutEntry.getCbValue();
            int t = clutEntry.getTValue();
            double y_value = (y - 16) * 255.0 / 219.0;
            int t2 = t;
            double cb_value = (cb - 128.0) * 255.0 / 224.0;
            double cr_value = (cr - 128.0) * 255.0 / 224.0;
            int r = (int) (y_value + 1.402 * cr_value);
            r = checkColorValue(r);
            int g = (int) (y_value - 0.34414 * cb_value - 0.71414 * cr_value);
            g = checkColorValue(g);
            int b = (int) (y_value + 1.773 * cb_value);
            b = checkColorValue(b);
            rgb = Color.argb(t2, r, g, b);
        }
        return rgb;
    }
    /**
     * Clamps a channel into 0–255, so out-of-range results from the conversion become 0 or 255.
     */
    private static int checkColorValue(int color) {
        if (color < 0) {
            color = 0;
        } else if (color > 255) {
            color = 255;
        }
        return color;
    }

    /**
     * Logs at debug level each parsed field of the page composition, region definition, CLUT and
     * object segments, or a line saying a segment is null. For object data only the encoded byte
     * length is logged, not its contents.
     */
    private static void dump(SubtitleGraphicsSegmentInfo sGSegmentInfo) {
        if (sGSegmentInfo == null) {
            Logger.d("SGS is null!");
        } else {
            PageCompositionSegmentInfo pcsInfo = sGSegmentInfo.getPCSInfo();
            if (pcsInfo != null) {
                Logger.d("PCS HorizontalSize = " + pcsInfo.getHorizontalSize());
                Logger.d("PCS VerticalSize = " + pcsInfo.getVerticalSize());
                Logger.d("PCS VersionNumber = " + pcsInfo.getVersionNumber());
                Logger.d("PCS State = " + pcsInfo.getState());
                Logger.d("PCS ClutId = " + pcsInfo.getClutId());
                List<RegionCompositionObjectInfo> rcoList = pcsInfo.getRcoList();
                RegionCompositionObjectInfo rcsInfo = null;
                for (Iterator<RegionCompositionObjectInfo> iter = rcoList.iterator(); iter
                        .hasNext();) {
                    rcsInfo = iter.next();
                    Logger.d("RCO ObjectId = " + rcsInfo.getObjectId());
                    Logger.d("RCO RegionId = " + rcsInfo.getRegionId());
                    Logger.d("RCO HorizontalPosition = " + rcsInfo.getHorizontalPosition());
                    Logger.d("RCO VerticalPosition = " + rcsInfo.getVerticalPosition());
                }
            } else {
                Logger.d("PCS is null!");
            }
            RegionDefinitionSegmentInfo rGBInfo = sGSegmentInfo.getRDSInfo();
            if (rGBInfo != null) {
                List<RegionInfo> ri = rGBInfo.getRegionList();
                RegionInfo regionInfoItem = null;
                for (Iterator<RegionInfo> iter = ri.iterator(); iter.hasNext();) {
                    regionInfoItem = iter.next();
                    Logger.d("Region ID = " + regionInfoItem.getRegionId());
                    Logger.d(
                            "Region Horizontal Position = "
                                    + regionInfoItem.getRegionHorizontalPosition());
                    Logger.d(
                            "Region Vertical Position = "
                                    + regionInfoItem.getRegionVerticalPosition());
                    Logger.d("Region Width = " + regionInfoItem.getRegionWidth());
                    Logger.d("Region Height = " + regionInfoItem.getRegionHeight());
                }
            } else {
                Logger.d("RDS is null!");
            }

            CLUTDefinitionSegmentInfo cdsInfo = sGSegmentInfo.getCDSInfo();
            if (cdsInfo != null) {
                Logger.d("CDS ID = " + cdsInfo.getCLUTId());
                Logger.d("CDS VersionNumber = " + cdsInfo.getCLUTVersionNumber());
                List<CLUTEntry> entryList = cdsInfo.getCLUTEntryList();
                CLUTEntry clutEntry = null;
                for (Iterator<CLUTEntry> iter = entryList.iterator(); iter.hasNext();) {
                    clutEntry = iter.next();
                    Logger.d("CLUTEntry Entry Id = " + clutEntry.getEntryId());
                    Logger.d("CLUTEntry Y value = " + clutEntry.getYValue());
                    Logger.d("CLUTEntry Cr value = " + clutEntry.getCrValue());
                    Logger.d("CLUTEntry Cb value = " + clutEntry.getCbValue());
                    Logger.d("CLUTEntry T value = " + clutEntry.getTValue());
                }
            } else {
                Logger.d("CDS is null!");
            }

            List<ObjectDataDefinitionSegmentInfo> odsInfo = sGSegmentInfo.getODSInfoList();
            if (odsInfo != null && odsInfo.size() > 0) {
                ObjectDataDefinitionSegmentInfo odsInfoItem = null;
                for (Iterator<ObjectDataDefinitionSegmentInfo> iter = odsInfo.iterator(); iter
                        .hasNext();) {
                    odsInfoItem = iter.next();
                    Logger.d("ODS ObjectId = " + odsInfoItem.getObjectId());
                    Logger.d("ODS VersionNumber = " + odsInfoItem.getVersionNumber());
                    Logger.d(
                            "DefinitionNumber11000000 = "
                                    + odsInfoItem.getDefinitionNumber11000000());
                    ObjectDataInfo objectData = odsInfoItem.getObjectData();
                    if (objectData != null) {
                        Logger.d("Object Data HorizontalSize = " + objectData.getHorizontalSize());
                        Logger.d("Object Data VerticalSize = " + objectData.getVerticalSize());
                        byte[] objectDataArray = objectData.getObjectData();
                        Logger.d("Object Data = " + objectDataArray.length);
                    }
                }
            } else {
                Logger.d("ODS is null!");
            }
        }
    }
}
