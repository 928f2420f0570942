package com.sydarel.file.operation;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.AppTest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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
        assertEquals(5, copy.count);
        copy.performOperation();
        assertEquals(5, copy.progress);
        assertEquals(FileOperation.STATUS_COMPLETED, copy.status);
        assertTrue(new File(storage, "dest/album/sub/b.png").exists());
    }

    @Test
    public void moveOntoAnExistingNameLeavesTheSource() throws Exception {
        makeTree();
        file(storage, "dest/c.txt");
        MoveOperation move = new MoveOperation(files("album", "c.txt"), new PFile(storage, "dest"));
        move.performOperation();
        assertEquals(move.count, move.progress);
        assertTrue(new File(storage, "c.txt").exists());
        assertFalse(new File(storage, "album").exists());
        assertTrue(new File(storage, "dest/album/sub/b.png").exists());
    }

    @Test
    public void deleteCountsAndRemovesNestedFolders() throws Exception {
        makeTree();
        DeleteOperation delete = new DeleteOperation(files("album", "c.txt"));
        assertEquals(5, delete.count);
        delete.performOperation();
        assertEquals(5, delete.progress);
        assertEquals(Arrays.asList("dest"), Arrays.asList(storage.list()));
    }
}
