/*
 * Checks that PImageIconLoader yields no thumbnail when built with null for both leading
 * arguments.
 */
package com.sydarel.file.iconloader;

import com.sydarel.file.PFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PImageIconLoaderTest {

    @Test
    public void aThumbnailForAnActivityAlreadyCollectedIsDropped() {
        // doInBackground is called directly on the test thread.
        assertNull(new PImageIconLoader(null, null, new PFile("/a/b.png")).doInBackground());
    }
}
