/*
 * Checks that FileIO reads, writes and deletes files in a named directory under the app's files
 * directory, and checks the content URI that SONFileProvider gives for a file there.
 */
package com.midetec.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileIOTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writeReadDeleteInADirectoryOfTheAppsFiles() throws Exception {
        FileIO io = new FileIO(context);
        // Writing fails until getDir has created the directory.
        assertFalse("no directory yet", io.write("notes", "a.txt", "hello"));
        File dir = io.getDir("notes");
        assertEquals(new File(context.getFilesDir(), "notes"), dir);
        assertTrue(dir.isDirectory());
        // A second getDir returns the same directory.
        assertEquals(dir, io.getDir("notes"));
        assertTrue(io.write("notes", "a.txt", "hello\nthere\n"));
        assertEquals("hello\nthere\n", io.read("notes", "a.txt"));
        // Each entry of /proc/self/fd links to a file this process holds open, and none may be
        // a.txt once read returns.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse("read closes the file", new File(dir, "a.txt").getCanonicalPath().equals(fd.getCanonicalPath()));
        assertTrue(io.delete("notes", "a.txt"));
        // Reading a deleted file gives null.
        assertNull(io.read("notes", "a.txt"));
    }

    @Test
    public void fileProviderGivesAContentUri() {
        File file = new File(context.getFilesDir(), "pic.jpg");
        // The authority is the provider's class name, followed by files/ and the file name.
        assertEquals("content://com.midetec.appcore.utils.SONFileProvider/files/pic.jpg",
                SONFileProvider.getUriForFile(context, file).toString());
    }
}
