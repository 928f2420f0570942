/*
 * Tests PFile's human-readable size text and what moveToPath reports when deleting the source
 * fails partway.
 */
package com.sydarel.file;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength gives the file exactly length bytes without writing data into them.
     */
    private String size(long length) throws Exception {
        File file = folder.newFile();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(length);
        }
        return new PFile(file).getSize();
    }

    @Test
    public void sizeIsWordedInItsUnit() throws Exception {
        assertEquals("0 Bytes", size(0));
        assertEquals("1024 Bytes", size(1024));
        // One byte past 1024 already switches to KB, so 1024 itself stays in bytes; 1572864 is 1.5
        // x 1024 x 1024 and 2415919104 is 2.25 x 1024^3.
        assertEquals("1.00 KB", size(1025));
        assertEquals("1.50 MB", size(1572864));
        assertEquals("2.25 GB", size(2415919104L));
    }

    @Test
    public void aFolderMovedOnlyInPartKeepsItsCopy() throws Exception {
        File source = folder.newFolder("album");
        new File(source, "a.txt").createNewFile();
        new File(source, "b.txt").createNewFile();
        // PFile is a File here; its delete removes only a.txt and then reports failure.
        PFile album = new PFile(source) {
            @Override
            public boolean delete() {
                new File(this, "a.txt").delete();
                return false; // b.txt is refused
            }
        };
        File destination = new File(folder.getRoot(), "dest/album");
        // The move must report failure yet leave the copied a.txt at the destination.
        assertFalse(album.moveToPath(destination.getAbsolutePath()));
        assertTrue(new File(destination, "a.txt").exists());
    }
}
