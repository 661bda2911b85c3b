/*
 * Tests TLVParser on byte streams built with TlvBytes: finding lists by their inner tag, the
 * forward-only way lookups consume the stream, rejection of malformed input, and decoding of a
 * video product record with optional parts. A lookup that hits moves the parser past the match and
 * everything before it, so an earlier TLV can no longer be found.
 */
package com.draratro.snei.np.nativeclient.tlv;

import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.cat;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.list;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.str;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.tlv;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.u16;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.u32;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.draratro.snei.np.nativeclient.NativeClientException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TLVParserTest {

    /**
     * Builds one cast entry: a CAST_TLV holding a name string TLV and a role string TLV.
     */
    private static byte[] cast(String name, String role) {
        return tlv(Tag.CAST_TLV, str(Tag.CAST_NAME_TLV, name), str(Tag.CAST_ROLE_TLV, role));
    }

    @Test
    public void nestedListsAreFoundByInnerTagAndSkippedTlvsStayBehind() throws Exception {
        // Stream order is a product id, then a list of two cast entries, then a list of one genre.
        byte[] stream = cat(str(Tag.PRODUCT_ID_TLV, "p1"),
                list(Tag.CAST_TLV, cast("Ann", "Eve"), cast("Bob", "Max")),
                list(Tag.GENRE_TLV, str(Tag.GENRE_TLV, "Drama")));
        TLVParser parser = new TLVParser(stream, 0, 16);

        // A miss consumes nothing; a hit skips the TLVs before it.
        assertNull(parser.getOptionalInstance(Tag.LIST, Tag.CREW_TLV));
        // Asking for a LIST with inner tag CAST_TLV skips the product id and picks the cast list,
        // not the genre list.
        ListTLV casts = (ListTLV) parser.getInstance(Tag.LIST, Tag.CAST_TLV);
        assertSame(Tag.CAST_TLV, casts.getInnerTag());
        assertEquals(2, casts.getTlvList().size());
        CastTLV second = (CastTLV) casts.getTlvList().get(1);
        assertEquals("Bob", second.getCastNameTLV().getValue());
        assertEquals("Max", second.getCastRoleTLV().getValue());

        // Only the genre list is left, because the lookup above consumed the cast list.
        List<TLV> rest = parser.getInstances(Tag.LIST);
        assertEquals(1, rest.size());
        assertEquals("Drama", ((StringTLV) ((ListTLV) rest.get(0)).getTlvList().get(0)).getValue());
        try {
            // The product id was skipped on the way to the cast list, so a required lookup for it
            // throws.
            parser.getInstance(Tag.PRODUCT_ID_TLV);
            fail("a required TLV already passed must not be found");
        } catch (NativeClientException expected) {
        }
    }

    @Test
    public void brokenTlvsAreRejected() {
        // Declares a value length of 10 but supplies 1 byte, so reading must fail rather than run
        // past the array.
        byte[] truncated = cat(u16(Tag.PRODUCT_ID_TLV.getValue()), u16(10), new byte[] {'a'});
        try {
            new TLVParser(truncated, 0, 16).getOptionalInstance(Tag.PRODUCT_ID_TLV);
            fail("length past the end");
        } catch (NativeClientException expected) {
        }
        try {
            // pack checks the tag in the bytes against its own, so a product-name TLV cannot fill
            // a product-id TLV.
            new StringTLV(Tag.PRODUCT_ID_TLV).pack(str(Tag.PRODUCT_NAME_TLV, "x"));
            fail("other tag");
        } catch (NativeClientException expected) {
        }
    }

    @Test
    public void productInfoReadsThinAndFullPartsFromTheSameOffset() throws Exception {
        byte[] product = tlv(Tag.VIDEO_PRODUCT_INFO_TLV, u32(2009), u32(1),
                str(Tag.PRODUCT_ID_TLV, "prod-1"), str(Tag.PRODUCT_NAME_TLV, "A Film"),
                str(Tag.IMAGE_URL_TLV, "http://127.0.0.1/i.png"),
                str(Tag.PRODUCT_LONG_DESCRIPTION_TLV, "Long"),
                list(Tag.GENRE_TLV, str(Tag.GENRE_TLV, "Drama")),
                list(Tag.CAST_TLV, cast("Ann", "Eve")));

        VideoProductInfoTLV info = (VideoProductInfoTLV) new TLVParser(product, 0, 16)
                .getInstance(Tag.VIDEO_PRODUCT_INFO_TLV);

        assertEquals(2009, info.getOriginalReleaseYear());
        assertEquals(1, info.getVideoType());
        assertEquals("A Film", info.getProductName().getValue());
        assertEquals("http://127.0.0.1/i.png", info.getImageUrlTLV().getValue());
        assertEquals("Long", info.getProductLongDescription().getValue());
        // A part that is absent from the stream reads back as null.
        assertNull(info.getCopyRightNotice());
        assertEquals(1, info.getGenreTLVList().getTlvList().size());
        assertEquals("Ann", ((CastTLV) info.getCastTLVList().getTlvList().get(0))
                .getCastNameTLV().getValue());
    }
}
