/*
 * Builds a binary DUID container: a fixed 16-byte header followed by four length-prefixed boxes
 * for manufacturer, device model, device version and the device's DUID. The constructor creates
 * one nested object per part, and toByteArray asks each part for its bytes and joins them in that
 * fixed order. The four boxes share one layout: a 4-byte big-endian total size that counts itself,
 * a 4-character type tag, then the content, with sizes encoded by the outer
 * intToBigendianByteArray helper. The DUID is read once, at construction, from DuidGetter as a hex
 * string and decoded to bytes; without it no container is produced.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.drm.DuidGetter;

import java.io.UnsupportedEncodingException;

/**
 * Class for creating a DUIDContainer.
 */
public class ActionTokenDuidContainer {

    /**
     * Usage type
     */
    public static final int USAGE_REGISTRATION = 1;
    /**
     * Stored in the header as a single byte, so only values that fit in 8 bits survive the cast in
     * HeaderInfo.
     */
    public static final int USAGE_LICENCE_ACQUISITION = 2;

    private static final String MANUFACTURER = "urn:marlin:organization:semc";
    private static final String MANUFACTURER_TYPE = "MNFC";

    private static final String DEVICEVERSION = "1.0.0";
    private static final String DEVICEVERSION_TYPE = "MVER";

    /**
     * Width of every box size field, which each box counts as part of its own size.
     */
    private static final int SIZE_OF_UNSIGNED_INT_FIELD_4 = 4;
    private static final String UTF_8 = "UTF-8";
    /**
     * Big-endian 16, matching the header's real length of 4 (size) + 4 (type) + 2 (version) + 1
     * (usage) + 5 (reserved) = 16.
     */
    private static final byte[] HEADER_SIZE = {0, 0, 0, 16};
    private static final byte[] HEADER_DUIDCONTAINER_VERSION = {0, 1};
    private static final String DUIDBOX_TYPE = "DUID";
    private static final String MODEL_TYPE = "MDEL";
    private static final String HEADER_TYPE = "INFO";
    private final HeaderInfo mHeaderInfo;
    private final ManufacturerInfo mManufacturerInfo;
    private final DeviceModelInfo mDeviceModelInfo;
    private final DeviceVersionInfo mDeviceVersionInfo;
    private final DUIDBox mDuidBox;

    /**
     * Constructor creating the ActionTokenDuidContainer
     *
     * @param context
     *            the Context is used get the DUID
     * @param usageType
     *            only values USAGE_REGISTRATION or USAGE_LICENCE_ACQUISITION are valid. See defines in the header.
     * @param pacs
     *            the deviceModel is used for creating the mdel parameter in the container.
     */
    public ActionTokenDuidContainer(final Context context, final int usageType, final String pacs) {
        // The model box is built third, so an empty or null pacs throws IllegalArgumentException
        // before the DUID lookup in DUIDBox runs.
        mHeaderInfo = new HeaderInfo(usageType);
        mManufacturerInfo = new ManufacturerInfo();
        mDeviceModelInfo = new DeviceModelInfo(pacs);
        mDeviceVersionInfo = new DeviceVersionInfo();
        mDuidBox = new DUIDBox(context);
    }

    /**
     * @return the DUIDContainer as a byte array, or null if no DUID is available
     */
    public final byte[] toByteArray() {
        // Stays null when the DUID is missing or when encoding throws, because the only calls that
        // can throw run before the result is allocated.
        byte[] byteArray = null;

        try {
            final byte[] headerByteArray = mHeaderInfo.toByteArray();
            final byte[] manufacturerInfoByteArray = mManufacturerInfo.toByteArray();
            final byte[] deviceModelInfoByteArray = mDeviceModelInfo.toByteArray();
            final byte[] deviceVersionInfoByteArray = mDeviceVersionInfo.toByteArray();
            final byte[] duidBoxByteArray = mDuidBox.toByteArray();
            // A missing DUID makes the whole container null rather than a container without a DUID
            // box.
            if (duidBoxByteArray == null) {
                byteArray = null;
            } else {
                // The result is sized exactly to the five parts, so each arraycopy below fills it
                // with no gaps and no padding.
                final int duidContainerLength = headerByteArray.length + manufacturerInfoByteArray.length
                        + deviceModelInfoByteArray.length + deviceVersionInfoByteArray.length
                        + duidBoxByteArray.length;

                byteArray = new byte[duidContainerLength];
                // Write offset into the result; each part is appended at the current offset and
                // the offset then moves past it, keeping the order header, manufacturer, model,
                // version, DUID.
                int startPosition = 0;

                // Insert header
                System.arraycopy(headerByteArray, 0, byteArray, startPosition, headerByteArray.length);
                startPosition += headerByteArray.length;

                // Insert manufacturer info
                System.arraycopy(manufacturerInfoByteArray, 0, byteArray, startPosition,
                        manufacturerInfoByteArray.length);
                startPosition += manufacturerInfoByteArray.length;

                // Insert model info
                System.arraycopy(deviceModelInfoByteArray, 0, byteArray, startPosition,
                        deviceModelInfoByteArray.length);
                startPosition += deviceModelInfoByteArray.length;

                // Insert device version info
                System.arraycopy(deviceVersionInfoByteArray, 0, byteArray, startPosition,
                        deviceVersionInfoByteArray.length);
                startPosition += deviceVersionInfoByteArray.length;

                // Insert DUID info
                System.arraycopy(duidBoxByteArray, 0, byteArray, startPosition, duidBoxByteArray.length);
            }
        } catch (final UnsupportedEncodingException ueEx) {
        }

        return byteArray;
    }

    /**
     * @param value
     *            we want to transform to a Big-Endian
     * @return 4 byte array with values of value represented a Big-Endian
     */
    private byte[] intToBigendianByteArray(final int value) {
        // Shifts out each byte from most to least significant, for example 36 gives {0, 0, 0, 36}
        // and 300 gives {0, 0, 1, 44}.
        final byte[] length = {(byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF), (byte) (value >> 0 & 0xFF)};
        return length;
    }

    /**
     * The DUIDContainer Header
     */
    private static class HeaderInfo {
        /**
         * Five zero bytes close the header, filled by the reserved array below.
         */
        private static final int RESERVED_FIELD_SIZE = 5;

        private static final int USAGE_SIZE = 1;
        private byte mUsage;

        public HeaderInfo(final int usageType) {
            // Only the low 8 bits of usageType are kept.
            this.mUsage = (byte) usageType;
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            int startPosition = 0;
            final byte[] typeByteArray = HEADER_TYPE.getBytes(UTF_8);
            // 4 + 4 + 2 + 1 + 5 = 16 bytes, the value HEADER_SIZE declares.
            final int arrayLength = HEADER_SIZE.length + typeByteArray.length + HEADER_DUIDCONTAINER_VERSION.length
                    + USAGE_SIZE + RESERVED_FIELD_SIZE;
            final byte[] headerInfoByteArray = new byte[arrayLength];

            // Insert size in headerInfoByteArray, overwrite the content array
            System.arraycopy(HEADER_SIZE, 0, headerInfoByteArray, startPosition, HEADER_SIZE.length);
            startPosition += HEADER_SIZE.length;
            // Insert type in headerInfoByteArray, overwrite the content array
            System.arraycopy(typeByteArray, 0, headerInfoByteArray, startPosition, typeByteArray.length);
            startPosition += typeByteArray.length;
            // Insert version in headerInfoByteArray, overwrite the content array
            System.arraycopy(HEADER_DUIDCONTAINER_VERSION, 0, headerInfoByteArray, startPosition,
                    HEADER_DUIDCONTAINER_VERSION.length);
            startPosition += HEADER_DUIDCONTAINER_VERSION.length;
            // The usage byte sits at offset 10, right after the size, type and version fields.
            headerInfoByteArray[startPosition] = this.mUsage;
            startPosition++;
            final byte[] reserved = {0, 0, 0, 0, 0};

            // Insert reserved in headerInfoByteArray
            System.arraycopy(reserved, 0, headerInfoByteArray, startPosition, reserved.length);

            return headerInfoByteArray;
        }
    }

    /**
     * Non-static so it can call the outer intToBigendianByteArray; the same holds for the model,
     * version and DUID boxes.
     */
    private class ManufacturerInfo {

        /**
         * Box size is 4 (type tag) + 28 (manufacturer string) + 4 (size field) = 36; it is counted
         * in chars, which equals the UTF-8 byte count for these ASCII constants.
         */
        private final int SIZE = MANUFACTURER_TYPE.length() + MANUFACTURER.length() + SIZE_OF_UNSIGNED_INT_FIELD_4;

        public byte[] toByteArray() throws UnsupportedEncodingException {
            int startPosition = 0;
            final byte[] lengthByteArray = intToBigendianByteArray(SIZE);
            final byte[] typeByteArray = MANUFACTURER_TYPE.getBytes(UTF_8);
            final byte[] contentByteArray = MANUFACTURER.getBytes(UTF_8);

            final int arrayLength = lengthByteArray.length + typeByteArray.length + contentByteArray.length;
            final byte[] manufacturerInfoByteArray = new byte[arrayLength];

            // Insert size in manufacturerInfoByteArray
            System.arraycopy(lengthByteArray, 0, manufacturerInfoByteArray, startPosition, lengthByteArray.length);
            startPosition += lengthByteArray.length;

            // Insert type in manufacturerInfoByteArray
            System.arraycopy(typeByteArray, 0, manufacturerInfoByteArray, startPosition, typeByteArray.length);
            startPosition += typeByteArray.length;

            // Insert content in manufacturerInfoByteArray
            System.arraycopy(contentByteArray, 0, manufacturerInfoByteArray, startPosition, contentByteArray.length);

            return manufacturerInfoByteArray;

        }
    }

    private class DeviceModelInfo {
        private final String mModel;
        private final int mSize;

        DeviceModelInfo(final String pacs) {
            // TextUtils.isEmpty covers both null and "", so an empty model string is rejected too.
            if (TextUtils.isEmpty(pacs)) {
                throw new IllegalArgumentException("Argument is not allowed to be null!");
            }

            this.mModel = pacs;
            // Counts chars of the model string, so the size matches the encoded content only while
            // each char encodes to one UTF-8 byte.
            this.mSize = MODEL_TYPE.length() + mModel.length() + SIZE_OF_UNSIGNED_INT_FIELD_4;
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            int startPosition = 0;
            final byte[] lengthByteArray = intToBigendianByteArray(this.mSize);
            final byte[] typeByteArray = MODEL_TYPE.getBytes(UTF_8);
            final byte[] contentByteArray = this.mModel.getBytes(UTF_8);

            final int arrayLength = lengthByteArray.length + typeByteArray.length + contentByteArray.length;
            final byte[] manufacturerInfoByteArray = new byte[arrayLength];

            // Insert size in manufacturerInfoByteArray
            System.arraycopy(lengthByteArray, 0, manufacturerInfoByteArray, startPosition, lengthByteArray.length);
            startPosition += lengthByteArray.length;

            // Insert type in manufacturerInfoByteArray
            System.arraycopy(typeByteArray, 0, manufacturerInfoByteArray, startPosition, typeByteArray.length);
            startPosition += typeByteArray.length;

            // Insert content in manufacturerInfoByteArray
            System.arraycopy(contentByteArray, 0, manufacturerInfoByteArray, startPosition, contentByteArray.length);

            return manufacturerInfoByteArray;
        }

    }

    private class DeviceVersionInfo {

        /**
         * 4 (type tag) + 5 (version string) + 4 (size field) = 13 bytes.
         */
        private final int SIZE = DEVICEVERSION_TYPE.length() + DEVICEVERSION.length() + SIZE_OF_UNSIGNED_INT_FIELD_4;

        public byte[] toByteArray() throws UnsupportedEncodingException {
            int startPosition = 0;
            final byte[] lengthByteArray = intToBigendianByteArray(SIZE);
            final byte[] typeByteArray = DEVICEVERSION_TYPE.getBytes(UTF_8);
            final byte[] contentByteArray = DEVICEVERSION.getBytes(UTF_8);

            final int arrayLength = lengthByteArray.length + typeByteArray.length + contentByteArray.length;
            final byte[] deviceVersionInfoByteArray = new byte[arrayLength];

            // Insert size in deviceVersionInfoByteArray
            System.arraycopy(lengthByteArray, 0, deviceVersionInfoByteArray, startPosition, lengthByteArray.length);
            startPosition += lengthByteArray.length;

            // Insert type in deviceVersionInfoByteArray
            System.arraycopy(typeByteArray, 0, deviceVersionInfoByteArray, startPosition, typeByteArray.length);
            startPosition += typeByteArray.length;

            // Insert content in deviceVersionInfoByteArray
            System.arraycopy(contentByteArray, 0, deviceVersionInfoByteArray, startPosition, contentByteArray.length);

            return deviceVersionInfoByteArray;

        }
    }

    private class DUIDBox {

        private final byte[] mDuid;
        /**
         * Not final because it is only filled in by toByteArray, once the DUID is known to exist.
         */
        private int mSize;

        public DUIDBox(final Context Context) {
            this.mDuid = getDuidBytes(Context);
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] byteArray = null;
            // A null mDuid comes from getDuidBytes when there is no Context or no DUID, and it
            // propagates up as a null container.
            if (this.mDuid == null) {
                byteArray = null;
            } else {
                // For example, an 8-byte DUID gives 4 + 4 + 8 = 16.
                this.mSize = (SIZE_OF_UNSIGNED_INT_FIELD_4 + DUIDBOX_TYPE.length() + this.mDuid.length);
                int startPosition = 0;

                final byte[] lengthByteArray = intToBigendianByteArray(mSize);
                final byte[] typeByteArray = DUIDBOX_TYPE.getBytes(UTF_8);

                final int duidBoxLength = lengthByteArray.length + typeByteArray.length + mDuid.length;
                byteArray = new byte[duidBoxLength];

                // Insert size in byteArray
                System.arraycopy(lengthByteArray, 0, byteArray, startPosition, lengthByteArray.length);
                startPosition += lengthByteArray.length;

                // Insert type in byteArray
                System.arraycopy(typeByteArray, 0, byteArray, startPosition, typeByteArray.length);
                startPosition += typeByteArray.length;

                // Insert duid in byteArray
                System.arraycopy(this.mDuid, 0, byteArray, startPosition, mDuid.length);
            }
            return byteArray;
        }

        /**
         * Turns the hex DUID into raw bytes, two hex digits per byte; for example "0aff" gives
         * {0x0a, (byte) 0xff}, and null comes back when Context or the DUID is null.
         */
        private byte[] getDuidBytes(final Context Context) {
            byte[] duid = null;
            if (Context != null) {
                final String duidInHex = DuidGetter.getInstance(Context).getDuid();
                if (duidInHex != null) {
                    // Generate the represented byte[] of the duid in hex format.
                    duid = new byte[duidInHex.length() / 2];
                    for (int i = 0; i < duidInHex.length(); i = i + 2) {
                        // Take 2 characters every loop
                        final String strCurrentDigit = duidInHex.substring(i, i + 2);
                        // Integer.parseInt throws NumberFormatException on any non-hex pair, and
                        // nothing here catches it, so construction of the container fails.
                        final int currentDigit = Integer.parseInt(strCurrentDigit, 16);
                        duid[i / 2] = (byte) currentDigit;
                    }
                }
            }
            return duid;
        }

    }
}
