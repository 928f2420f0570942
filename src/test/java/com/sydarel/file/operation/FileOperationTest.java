/*
 * Runs CopyOperation, MoveOperation and DeleteOperation directly through performOperation against
 * a small tree in the storage folder. The tests check the count taken at construction, the
 * progress reached, the final status and the files left, including when one entry fails or the
 * operation is already cancelled.
 */
package com.sydarel.file.operation;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileOperationTest extends AppTest {

    private ArrayList<PFile> files(String... names) {
        ArrayList<PFile> files = new ArrayList<>();
        for (String name : names) {
            files.add(new PFile(storage, name));
        }
        return files;
    }

    /**
     * A file that the system refuses to read or to delete, followed by the named one.
     */
    private ArrayList<PFile> lockedThen(String name) throws Exception {
        // The locked file goes first, so the named file is only reached after the failure.
        ArrayList<PFile> files = files(name);
        // Its copy throws and its non-recursive delete reports failure, so each operation type
        // meets an error on it.
        files.add(0, new PFile(file(storage, "locked.txt")) {
            @Override
            public boolean copyToPath(String otherPath, boolean moveFolderContent) throws IOException {
                throw new IOException("Permission denied");
            }

            @Override
            public boolean deleteNonRecursive() {
                return false;
            }
        });
        return files;
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private void makeTree() throws Exception {
        file(storage, "album/a.png");
        file(storage, "album/sub/b.png");
        file(storage, "c.txt");
        new File(storage, "dest").mkdirs();
    }

    @Test
    public void copyCountsEveryNestedEntry() throws Exception {
        makeTree();
        CopyOperation copy = new CopyOperation(files("album", "c.txt"), new PFile(storage, "dest"));
        // Five entries: album, album/a.png, album/sub, album/sub/b.png and c.txt; folders count as
        // well as files.
        assertEquals(5, copy.count);
        copy.performOperation();
        assertEquals(5, copy.progress);
        assertEquals(FileOperation.STATUS_COMPLETED, copy.status);
        assertTrue(new File(storage, "dest/album/sub/b.png").exists());
    }

    @Test
    public void moveOntoAnExistingNameLeavesTheSource() throws Exception {
        makeTree();
        // A c.txt already in dest blocks that one entry.
        file(storage, "dest/c.txt");
        MoveOperation move = new MoveOperation(files("album", "c.txt"), new PFile(storage, "dest"));
        move.performOperation();
        // Progress still reaches count though c.txt was not moved.
        assertEquals(move.count, move.progress);
        assertTrue(new File(storage, "c.txt").exists());
        assertFalse(new File(storage, "album").exists());
        assertTrue(new File(storage, "dest/album/sub/b.png").exists());
    }

    @Test
    public void deleteCountsAndRemovesNestedFolders() throws Exception {
        makeTree();
        DeleteOperation delete = new DeleteOperation(files("album", "c.txt"));
        // Delete counts the same five entries as copy.
        assertEquals(5, delete.count);
        delete.performOperation();
        assertEquals(5, delete.progress);
        // Only dest, which was not selected, remains.
        assertEquals(Arrays.asList("dest"), Arrays.asList(storage.list()));
    }

    @Test
    public void aFailureIsReportedThoughALaterEntrySucceeds() throws Exception {
        file(storage, "b.txt");
        file(storage, "c.txt");
        file(storage, "d.txt");
        PFile dest = new PFile(storage, "dest");
        dest.mkdirs();
        for (FileOperation operation : new FileOperation[]{new CopyOperation(lockedThen("b.txt"), dest),
                new MoveOperation(lockedThen("c.txt"), dest), new DeleteOperation(lockedThen("d.txt"))}) {
            operation.performOperation();
            assertEquals(FileOperation.STATUS_FAILED, operation.status);
        }
        // Copy and move each reached their second entry despite the failure before it.
        assertEquals(Arrays.asList("b.txt", "c.txt"), sorted(dest.list()));
        // b.txt was copied rather than moved, d.txt deleted and c.txt moved; locked.txt survives
        // every operation.
        assertEquals(Arrays.asList("b.txt", "dest", "locked.txt"), sorted(storage.list()));
    }

    @Test
    public void entriesNotReachedBeforeACancelAreLeftAlone() throws Exception {
        makeTree();
        for (FileOperation operation : new FileOperation[]{new DeleteOperation(files("album", "c.txt")),
                new MoveOperation(files("album", "c.txt"), new PFile(storage, "dest"))}) {
            // As when the cancel arrives while an earlier entry is worked on.
            operation.status = FileOperation.STATUS_CANCELLED;
            // performOperation must see the cancel before the first entry and keep the status.
            operation.performOperation();
            assertEquals(FileOperation.STATUS_CANCELLED, operation.status);
        }
        // Both source entries remain after the cancelled delete and move.
        assertEquals(Arrays.asList("album", "c.txt", "dest"), sorted(storage.list()));
        assertTrue(new File(storage, "album/sub/b.png").exists());
        // The cancelled move put nothing in dest.
        assertEquals(0, new File(storage, "dest").list().length);
    }
}
