/*
 * Checks that PFileType's isImage, isVideo, isAudio and isDocument judge a File by the text after
 * the last dot of its name, ignoring case.
 */
package com.sydarel.file;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PFileTypeTest {

    @Test
    public void extensionDecidesTheTypeWhateverItsCase() {
        assertTrue(PFileType.isImage(new File("/a/PHOTO.JPG")));
        assertTrue(PFileType.isVideo(new File("/a/clip.Mkv")));
        assertTrue(PFileType.isAudio(new File("/a/SONG.mp3")));
        assertTrue(PFileType.isDocument(new File("/a/Report.PDF")));
        assertFalse(PFileType.isDocument(new File("/a/report.docx")));
    }

    @Test
    public void noExtensionIsNoType() {
        // A bare name equal to an extension has no dot, so it has no extension.
        assertFalse(PFileType.isImage(new File("/a/png")));
        assertFalse(PFileType.isAudio(new File("/a/mp3")));
        assertFalse(PFileType.isVideo(new File("/a/mp4")));
        assertFalse(PFileType.isDocument(new File("/a/txt")));
        // A name of only dots leaves empty text after the last one.
        assertFalse(PFileType.isAudio(new File("/a/...")));
    }

    @Test
    public void onlyTheLastOfSeveralDotsCounts() {
        assertTrue(PFileType.isAudio(new File("/a/mix.mp4.mp3")));
        assertFalse(PFileType.isVideo(new File("/a/mix.mp4.mp3")));
        assertTrue(PFileType.isDocument(new File("/a/photo.png.txt")));
        assertFalse(PFileType.isImage(new File("/a/photo.png.txt")));
    }
}
