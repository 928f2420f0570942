/*
 * Builds small zip files in a temporary folder and checks that PFileUnzipper extracts them, from a
 * path or a stream, into a destination given with a trailing slash. It also checks that entries
 * whose paths leave the destination are skipped and that an encrypted zip opens only with the
 * right password.
 */
package com.sydarel.file.zip;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PFileUnzipperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each entry holds its own name as UTF-8 text, so reading a file shows which entry landed
     * there.
     */
    private File zip(String... entries) throws Exception {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsByPathAndSkipsEntriesOutsideTheDestination() throws Exception {
        File out = new File(folder.getRoot(), "out");
        // ../escaped.txt would resolve into the temporary root beside out.
        new PFileUnzipper(zip("a.txt", "docs/b.txt", "../escaped.txt").getAbsolutePath(),
                out.getAbsolutePath() + "/", null).unzip();
        assertEquals("a.txt", read(new File(out, "a.txt")));
        assertEquals("docs/b.txt", read(new File(out, "docs/b.txt")));
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        // Only a.txt and the docs folder: nothing else is written into out.
        assertEquals(2, out.list().length);
        assertFalse(new File(out, "temp.zip").exists());
    }

    @Test
    public void extractsFromAStream() throws Exception {
        File out = new File(folder.getRoot(), "out");
        // Same check as above, with the archive given as an open stream.
        new PFileUnzipper(new FileInputStream(zip("c.txt")), out.getAbsolutePath() + "/", null).unzip();
        assertEquals("c.txt", read(new File(out, "c.txt")));
    }

    @Test
    public void extractsAnEncryptedZipOnlyWithItsPassword() throws Exception {
        File secret = folder.newFile("secret.txt");
        Files.write(secret.toPath(), "hidden".getBytes(StandardCharsets.UTF_8));
        File zip = new File(folder.getRoot(), "encrypted.zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("opensesame");
        // zip4j writes secret.txt into the archive with standard zip encryption under that
        // password.
        new ZipFile(zip).addFile(secret, parameters);

        File out = new File(folder.getRoot(), "out");
        // A wrong password makes unzip return false rather than throw.
        assertFalse(new PFileUnzipper(zip.getAbsolutePath(), out.getAbsolutePath() + "/", "guess").unzip());
        assertTrue(new PFileUnzipper(zip.getAbsolutePath(), out.getAbsolutePath() + "/", "opensesame").unzip());
        // Same out folder as the failed attempt; the right password still extracts the content.
        assertEquals("hidden", read(new File(out, "secret.txt")));
    }
}
