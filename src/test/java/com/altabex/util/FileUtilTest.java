/*
 * Checks FileUtil against real files in a temporary folder. safeWrite is checked for committing,
 * rolling back and failing, and plain write, read and compare helpers for their results on missing
 * files and folders. Copying, listing and deleting are checked on a small tree holding a skip name
 * and a CVS folder. makeJar builds one jar from two files, which the tests list, extract and read
 * class names from.
 */
package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altabex.exception.SDRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a jar built by createJar from build/com/x/A.class and build/com/x/data.txt. */
    private File makeJar() throws Exception {
        // createJar receives "build" as the second argument, and the entries come out relative to
        // that folder, as com/x/A.class.
        File build = tmp.newFolder("build");
        File a = new File(build, "com/x/A.class");
        File data = new File(build, "com/x/data.txt");
        FileUtil.writeFile(a, new byte[] { (byte) 0xCA, (byte) 0xFE, 0, 1 });
        FileUtil.writeFile(data, "hello");
        File jar = new File(tmp.getRoot(), "out.jar");
        FileUtil.writeFile(jar, FileUtil.createJar(Arrays.asList(a, data), "build"));
        return jar;
    }

    private static String text(File f) throws IOException {
        return new String(FileUtil.readFile(f), "UTF-8");
    }

    /** A callback writing text, then committing, rolling back or (for null) throwing. */
    private static FileUtil.SafeWriteCallback writing(final String text, final Boolean commit) {
        return new FileUtil.SafeWriteCallback() {
            public SafeWriteAction doWrite(OutputStream os) throws IOException {
                os.write(text.getBytes("UTF-8"));
                if (commit == null) {
                    throw new IOException("disk full");
                }
                // A non-null flag picks commit or rollback; null throws instead, after the bytes
                // are written.
                return commit ? SafeWriteAction.COMMIT : SafeWriteAction.ROLLBACK;
            }
        };
    }

    @Test
    public void safeWriteCommitsOrRestoresTheOriginal() throws Exception {
        File f = new File(tmp.getRoot(), "a.xml");
        File bak = new File(f.getPath() + ".bak");
        // A first write with no earlier file leaves no .bak behind.
        FileUtil.safeWrite(f, writing("first", true));
        assertEquals("first", text(f));
        assertFalse(bak.exists());

        FileUtil.safeWrite(f, writing("second", true));
        assertEquals("second", text(f));
        // The second commit keeps the previous contents in the .bak file.
        assertEquals("first", text(bak));

        // A fixed modification time makes the next check show that a rollback leaves the file
        // untouched, not merely rewritten with the same text.
        f.setLastModified(1000000000000L);
        FileUtil.safeWrite(f, writing("dropped", false));
        assertEquals("second", text(f));
        assertEquals(1000000000000L, f.lastModified());
        try {
            // The callback's IOException reaches the caller, and the committed contents stay in
            // place.
            FileUtil.safeWrite(f, writing("broken", null));
            fail();
        } catch (IOException expected) {
            assertEquals("second", text(f));
        }
        // Neither rollback nor failure leaves a .tmp file.
        assertFalse(new File(f.getPath() + ".tmp").exists());

        File fresh = new File(tmp.getRoot(), "new.xml");
        // Rolling back a write to a file that did not exist leaves no file at all.
        FileUtil.safeWrite(fresh, writing("x", false));
        assertFalse(fresh.exists());
    }

    @Test
    public void writeReadAndCompare() throws Exception {
        File a = new File(tmp.getRoot(), "d/e/a.txt");
        File b = new File(tmp.getRoot(), "b.bin");
        // The missing folders d and e are created; the string is stored as UTF-8, since it
        // compares equal to the bytes written next.
        FileUtil.writeFile(a, "h\u00e9llo");
        FileUtil.writeFile(b, "h\u00e9llo".getBytes("UTF-8"));
        assertEquals("h\u00e9llo", text(a));
        assertTrue(FileUtil.isEqualFileContents(a, b));
        FileUtil.writeFile(b, "h\u00e9llO".getBytes("UTF-8"));
        assertFalse(FileUtil.isEqualFileContents(a, b));
        FileUtil.writeFile(b, "short");
        assertFalse(FileUtil.isEqualFileContents(a, b));
        // A missing file compares as unequal instead of throwing.
        assertFalse(FileUtil.isEqualFileContents(a, new File(tmp.getRoot(), "missing")));
        // Reading a folder or a missing file returns null.
        assertNull(FileUtil.readFile(tmp.getRoot()));
        assertNull(FileUtil.readFile(new File(tmp.getRoot(), "missing")));
        FileUtil.writeFileContents(b, "CAFE00ff");
        // The lower-case letters come back upper-cased.
        assertEquals("CAFE00FF", FileUtil.getFileContents(b));
    }

    @Test
    public void writeAndCopyToABareRelativeName() throws Exception {
        // These names have no parent folder, so writing and copying must work without creating
        // one; they sit in the working directory and are deleted in finally.
        File bare = new File("fileutil-test-bare.txt");
        File copy = new File("fileutil-test-bare.copy");
        try {
            FileUtil.writeFile(bare, "bare".getBytes("UTF-8"));
            FileUtil.copyFile(bare, copy);
            // Deleting first makes the next write create the file anew.
            assertTrue(bare.delete());
            FileUtil.writeFile(bare, "text");
            assertEquals("text", text(bare));
            assertEquals("bare", text(copy));
        } finally {
            bare.delete();
            copy.delete();
        }
    }

    @Test
    public void copyListAndDelete() throws Exception {
        File src = tmp.newFolder("src");
        FileUtil.writeFile(new File(src, "a.txt"), "a");
        FileUtil.writeFile(new File(src, "skip.txt"), "s");
        FileUtil.writeFile(new File(src, "sub/b.txt"), "b");
        FileUtil.writeFile(new File(src, "sub/c.class"), "c");
        FileUtil.writeFile(new File(src, "CVS/Entries"), "cvs");

        // Results are sorted because listing order is not fixed; c.class and CVS/Entries lack the
        // suffix.
        assertEquals(Arrays.asList(new File(src, "a.txt"), new File(src, "skip.txt"), new File(src, "sub/b.txt")),
                sorted(FileUtil.getFilesRecursivelyFrom(src, ".txt")));
        assertEquals(Arrays.asList(new File(src, "a.txt"), new File(src, "sub/b.txt")),
                sorted(FileUtil.getFilesRecursivelyFrom(src, ".txt", Collections.singleton("skip.txt"))));
        // Only subfolders are listed here, and the CVS folder is left out.
        assertEquals(Arrays.asList(new File(src, "sub")), Arrays.asList(FileUtil.listFiles(src)));
        // This form is not recursive: only a.txt and skip.txt in src match.
        assertEquals(2, FileUtil.listFiles(src.getPath(), ".txt").length);

        File dest = tmp.newFolder("dest");
        // Trace: a.txt, sub/b.txt and sub/c.class are copied, skip.txt is skipped and CVS is left
        // out, giving 3.
        assertEquals(3, FileUtil.copyDir(src, dest, Arrays.asList("skip.txt")));
        assertEquals("b", text(new File(dest, "sub/b.txt")));
        assertTrue(new File(dest, "sub/c.class").exists());
        assertFalse(new File(dest, "skip.txt").exists());
        assertFalse(new File(dest, "CVS").exists());
        FileUtil.copyFile(new File(src, "a.txt"), new File(dest, "x/y/z.txt"));
        assertEquals("a", text(new File(dest, "x/y/z.txt")));

        assertTrue(FileUtil.deleteFilesRecursively(dest, ".class"));
        assertFalse(new File(dest, "sub/c.class").exists());
        assertTrue(new File(dest, "sub/b.txt").exists());
        // The set names files to keep: a.txt stays, b.txt goes, and the emptied sub folder is
        // removed too.
        FileUtil.deleteFilesRecursively(dest, new HashSet<File>(Arrays.asList(new File(dest, "a.txt"))));
        assertTrue(new File(dest, "a.txt").exists());
        assertFalse(new File(dest, "sub").exists());
        assertTrue(FileUtil.deleteDir(dest));
        assertFalse(dest.exists());
    }

    private static List<File> sorted(List<File> files) {
        // Copies to an array and sorts by path, so comparisons do not depend on listing order.
        File[] arr = files.toArray(new File[0]);
        Arrays.sort(arr);
        return Arrays.asList(arr);
    }

    @Test
    public void createdJarListsItsClasses() throws Exception {
        File jar = makeJar();
        // Entries keep the order of the files given to createJar.
        assertEquals(Arrays.asList("com/x/A.class", "com/x/data.txt"), FileUtil.getJarEntryList(jar));
        List<String> classes = FileUtil.getClasses(jar, "com.x");
        assertEquals(Arrays.asList("com.x.A"), classes);
        // Class names are read from .class entries only, whether in a jar or a folder, so data.txt
        // never appears.
        assertEquals(Arrays.asList("com.x.A"), FileUtil.getClasses(new File(tmp.getRoot(), "build/com/x"), "com.x"));
    }

    @Test
    public void unJarFileExtractsEveryEntry() throws Exception {
        File jar = makeJar();
        File dest = tmp.newFolder("dest");
        FileUtil.unJarFile(jar, dest);
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, 0, 1 }, FileUtil.readFile(new File(dest, "com/x/A.class")));
        assertEquals("hello", new String(FileUtil.readFile(new File(dest, "com/x/data.txt")), "UTF-8"));
    }

    @Test
    public void extractFromJarRejectsMissingAndEscapingEntries() throws Exception {
        File jar = makeJar();
        File dest = tmp.newFolder("one");
        FileUtil.extractFromJar(jar, Arrays.asList("com/x/data.txt"), dest);
        // Only the named entry is written, so dest holds nothing but com.
        assertEquals(Arrays.asList(new File(dest, "com")), Arrays.asList(dest.listFiles()));
        try {
            // Asking for an entry the jar lacks raises SDRuntimeException.
            FileUtil.extractFromJar(jar, Arrays.asList("com/x/none.txt"), dest);
            fail();
        } catch (SDRuntimeException expected) {
        }
        File evil = new File(tmp.getRoot(), "evil.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(evil));
        // The entry path climbs out of the destination folder.
        out.putNextEntry(new JarEntry("../escaped.txt"));
        out.write('x');
        out.close();
        try {
            FileUtil.unJarFile(evil, dest);
            fail();
        } catch (IOException expected) {
            // Extraction fails with IOException, and nothing is written outside dest.
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }
}
