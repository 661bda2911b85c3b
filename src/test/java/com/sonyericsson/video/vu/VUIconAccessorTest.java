/*
 * Checks that VUIconAccessor.getIcon maps the VU home store icon, given 1, to the PSV home store
 * icon resource.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VUIconAccessorTest {

    @Test
    public void newBrandShowsPsvHomeStoreIconForVuOne() {
        assertEquals(R.drawable.mv_home_psv_store_icn,
                VUIconAccessor.getIcon(R.drawable.mv_home_vu_store_icn, 1).getResourceId());
    }
}
