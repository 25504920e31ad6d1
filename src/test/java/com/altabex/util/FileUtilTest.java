package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a jar built by createJar from build/com/x/A.class and build/com/x/data.txt. */
    private File makeJar() throws Exception {
        File build = tmp.newFolder("build");
        File a = new File(build, "com/x/A.class");
        File data = new File(build, "com/x/data.txt");
        FileUtil.writeFile(a, new byte[] { (byte) 0xCA, (byte) 0xFE, 0, 1 });
        FileUtil.writeFile(data, "hello");
        File jar = new File(tmp.getRoot(), "out.jar");
        FileUtil.writeFile(jar, FileUtil.createJar(Arrays.asList(a, data), "build"));
        return jar;
    }

    @Test
    public void createdJarListsItsClasses() throws Exception {
        File jar = makeJar();
        assertEquals(Arrays.asList("com/x/A.class", "com/x/data.txt"), FileUtil.getJarEntryList(jar));
        List<String> classes = FileUtil.getClasses(jar, "com.x");
        assertEquals(Arrays.asList("com.x.A"), classes);
    }

    @Test
    public void unJarFileExtractsEveryEntry() throws Exception {
        File jar = makeJar();
        File dest = tmp.newFolder("dest");
        FileUtil.unJarFile(jar, dest);
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, 0, 1 }, FileUtil.readFile(new File(dest, "com/x/A.class")));
        assertEquals("hello", new String(FileUtil.readFile(new File(dest, "com/x/data.txt")), "UTF-8"));
    }
}
