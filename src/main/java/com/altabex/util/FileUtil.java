/*
 * Static helpers for file-system work on java.io.File: replacing a file all-or-nothing through a
 * backup and a temporary sibling, comparing contents byte by byte, reading and writing whole
 * files, recursive delete, copy and listing, and building, listing and extracting jar archives.
 * The recursive walkers share the static ignoreDirs set and the FileFilter constants, so adding a
 * name to ignoreDirs changes what listFiles, copyDir and getFilesRecursivelyFrom see. Writes go
 * through writeFile, which creates parent directories for a new file. Jar extraction passes every
 * entry name through resolveInside, so nothing is written outside the destination directory. All
 * members are static and no per-call state is kept between methods.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class FileUtil {
    private static final File[] EMPTY = new File[0];
    private static final String EXT_CLASS = ".class";
    private static final String EXT_JAR = ".jar";
    /**
     * File.equals follows the platform's path comparison, so probing "Temp" against "temp" selects
     * case-insensitive matching on case-insensitive file systems; isEqualNames then behaves the
     * same way the file system does.
     */
    private static final StringComparator nameComparator = new File("Temp").equals(new File("temp"))
            ? new CaseInsensitiveStringComparator()
            : new CaseSensitiveStringComparator();

    /**
     * Both implementations treat two nulls as equal and null against a non-null as unequal.
     */
    private interface StringComparator {
        boolean isEqual(String str1, String str2);
    }

    private static class CaseInsensitiveStringComparator implements StringComparator {
        public boolean isEqual(String str1, String str2) {
            return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
        }
    }

    private static class CaseSensitiveStringComparator implements StringComparator {
        public boolean isEqual(String str1, String str2) {
            return str1 == null ? str2 == null : str1.equals(str2);
        }
    }

    /**
     * Bare directory names, matched exactly and case-sensitively, that IS_A_DIRECTORY,
     * TraverseDirFilter and ListFilesFileFilter skip; the set is public and mutable, so changes
     * affect every later walk.
     */
    public static final Set<String> ignoreDirs = new HashSet<String>();

    static {
        ignoreDirs.add("CVS");
        ignoreDirs.add(".transaction");
    }

    private static final String BACKUP_SUFFIX = ".bak";
    private static final String TMP_SUFFIX = ".tmp";

    /**
     * Perform a safe write of some operation.  This ensures that the destination file
     * was created fully or not at all. 
     * This method uses a write operation with callback to allow the client to write
     * directly to the file stream.
     * 
     * @param outFile file to safe-write to disk
     * @param op the callback implementation issued when safe writing is ready to commence.
     * @throws IOException if an I/O exception occurs or the callback's code throws one.
     */
    public static final void safeWrite(File outFile, SafeWriteCallback op)
            throws IOException {
        // Kept so that a rollback can put the original file back with its old modification time,
        // making it look untouched.
        long originalTimestamp = 0;
        File bakFile = null;
        // Example: for "a.xml" that exists, it is renamed to "a.xml.bak", the callback writes
        // "a.xml.tmp", and on COMMIT "a.xml.tmp" is renamed to "a.xml" while "a.xml.bak" stays on
        // disk.
        if (outFile.exists()) {
            originalTimestamp = outFile.lastModified();
            // it exists: back it up
            bakFile = new File(outFile.toString() + BACKUP_SUFFIX);
            // What renameTo does when the target already exists depends on the platform, so a
            // stale backup is removed first; if that fails, the method aborts before the original
            // is touched.
            if (bakFile.exists()) {
                if (!bakFile.delete()) {
                    throw new SDRuntimeException(
                            "Could not back up the source file, the old backup file couldn't be deleted: "
                                    + bakFile.getAbsolutePath());
                }
            }
            // From here on outFile no longer exists under its own name; only the rollback in the
            // finally block below brings it back.
            boolean renamed = outFile.renameTo(bakFile);
            if (!renamed) {
                throw new SDRuntimeException("Could not back up the source file: " + outFile.getAbsolutePath());
            }
        }

        // set the success as 'rollback' for the finally block
        SafeWriteCallback.SafeWriteAction action = SafeWriteCallback.ROLLBACK;
        File intermediateFile = null;
        // action is still ROLLBACK if anything in this try throws, including op.doWrite or
        // out.close, so the finally block restores the backup.
        try {
            intermediateFile = new File(outFile.toString() + TMP_SUFFIX);
            // A leftover temporary file is removed; the result is not checked because opening the
            // stream below truncates it anyway.
            if (intermediateFile.exists()) {
                intermediateFile.delete();
            }
            // The stream is closed before any rename, since an open handle can block renaming on
            // some platforms; this is also why the callback must not keep its own handles open.
            FileOutputStream out = new FileOutputStream(intermediateFile);
            try {
                action = op.doWrite(out);
            } finally {
                out.close();
            }
            assert (action == SafeWriteCallback.COMMIT || action == SafeWriteCallback.ROLLBACK);
            // Only COMMIT moves the temporary file into place; on ROLLBACK the finally block
            // discards it and restores the original.
            if (action == SafeWriteCallback.COMMIT) {
                // Minimum error avoidance approach: delete original, rename our intermediate
                action = SafeWriteCallback.ROLLBACK;
                // action was set back to ROLLBACK just above, so a failed rename below still
                // restores the backup; the original was already renamed to the backup, so this
                // delete usually finds nothing and only clears the way.
                outFile.delete();
                boolean renamed = intermediateFile.renameTo(outFile);
                if (!renamed) {
                    throw new SDRuntimeException("Could not rename the intermediate file " + intermediateFile
                            + " to the final destination " + outFile
                            + ".  " + "Please ensure you have released all handles in your safe write callback.");
                }
                // file has been renamed, so don't delete it
                intermediateFile = null;
                // With the temporary reference already null and action null, the finally block
                // neither deletes anything nor restores the backup, so the new file stays and the
                // .bak file remains.
                action = null; // ensure that the finally block ignores both actions
            }
        } finally {
            // Still non-null only when no commit happened, so the partial temporary file is
            // discarded.
            if (intermediateFile != null) {
                intermediateFile.delete();
            }
            // Removes any partial output first; without a backup (the file did not exist before)
            // the destination is simply left absent.
            if (action == SafeWriteCallback.ROLLBACK) {
                outFile.delete();
                // if the original file had been backed up, then put it back
                if (bakFile != null) {
                    boolean renamed = bakFile.renameTo(outFile);
                    assert (renamed);
                    outFile.setLastModified(originalTimestamp);
                }
            }
        }
    }

    /**
     * If a COMMIT is returned, then the data written to the output stream is
     * committed.  Otherwise, it is rolled back.
     */
    public interface SafeWriteCallback {

        /**
         * The private constructor means the only instances are the two created here;
         * SafeWriteCallback's fields alias them so callers can reach them through either type,
         * and values are compared by identity.
         */
        public static final class SafeWriteAction {
            public static final SafeWriteAction COMMIT = new SafeWriteAction();
            public static final SafeWriteAction ROLLBACK = new SafeWriteAction();

            /**
             * SafeWriteAction, this cannot be instantiated.
             * Make the constructor private to prevent the creation and use other
             * means to validate and interpret SafeWriteActions (for example: an assert is used in {@link FileUtil#safeWrite(File, SafeWriteCallback)}
             */
            private SafeWriteAction() {
            }
        }

        /**
         * Interface fields are implicitly public static final; safeWrite compares the callback's
         * result against these instances with ==.
         */
        SafeWriteAction COMMIT = SafeWriteAction.COMMIT;

        SafeWriteAction ROLLBACK = SafeWriteAction.ROLLBACK;

        /**
         * Perform a write to disk.
         *
         * @param os the output stream to write with
         * @return COMMIT if no errors occurred and the file should be
         *         committed to disk, or ROLLBACK if the changes should be undone
         * @throws IOException if anything goes wrong that can't be recovered from
         */
        SafeWriteAction doWrite(OutputStream os) throws IOException;
    }

    /**
     * Compare two files, returning true if and only if they contain identical
     * data.
     *
     * @param f1 the first file to compare
     * @param f2 the second file to compare
     * @return true if the files are equal, otherwise false
     * @throws IOException if the files cannot be compared
     */
    public static final boolean isEqualFileContents(File f1, File f2) throws IOException {
        // A missing file gives false even when both files are missing.
        if (!f1.exists()) {
            return false;
        }
        if (!f2.exists()) {
            return false;
        }
        // Files of different length can never match, so the mapping below is skipped in that case.
        if (f1.length() != f2.length()) {
            return false;
        }

        FileInputStream in1 = new FileInputStream(f1);
        try {
            FileInputStream in2 = new FileInputStream(f2);
            try {
                FileChannel c1 = in1.getChannel();
                try {
                    FileChannel c2 = in2.getChannel();
                    try {
                        // Both files are mapped read-only in full; the channels' sizes equal the
                        // lengths checked above unless a file changes in between.
                        MappedByteBuffer mbb1 = c1.map(FileChannel.MapMode.READ_ONLY, 0, c1.size());
                        MappedByteBuffer mbb2 = c2.map(FileChannel.MapMode.READ_ONLY, 0, c2.size());
                        long len = mbb1.limit();
                        assert (len == mbb2.limit());
                        assert (len == c1.size());
                        assert (len == c2.size());
                        assert (len == f1.length());
                        assert (len == f2.length());
                        // Stops at the first differing byte; for equal sizes both buffers run out
                        // together.
                        while (mbb1.hasRemaining() && mbb2.hasRemaining()) {
                            if (mbb1.get() != mbb2.get()) {
                                return false;
                            }
                        }
                        // Reached only when every byte matched, so this is true when both buffers
                        // are exhausted.
                        return (!mbb1.hasRemaining() && !mbb2.hasRemaining());
                    } finally {
                        c2.close();
                    }
                } finally {
                    c1.close();
                }
            } finally {
                in2.close();
            }
        } finally {
            in1.close();
        }
    }

    /**
     * Returns null rather than throwing for a directory or a missing path; createJar and
     * getClassesFromJar rely on that null.
     */
    public static byte[] readFile(File f) throws IOException {
        if (f.isDirectory()) {
            return null;
        }
        if (!f.exists()) {
            return null;
        }

        // open the file
        FileInputStream fis = new FileInputStream(f);
        try {
            FileChannel channel = fis.getChannel();
            try {
                // The buffer is sized from the channel size at open time, cast to int, and filled
                // by a single read call.
                int size = (int) channel.size();
                ByteBuffer buffer = ByteBuffer.allocate(size);
                channel.read(buffer);// read it all...
                // array() hands back the whole backing array, so the result length equals the size
                // read above.
                return buffer.array();
            } finally {
                channel.close();
            }
        } finally {
            fis.close();
        }
    }

    /**
     * write file with hex encoded content
     *
     * @param f           File
     * @param content_hex encoded content
     * @throws IOException if an I/O error occurs
     */
    public static void writeFileContents(File f, String content_hex) throws IOException {
        // Hex decoding is done by StringUtil; the decoded bytes are written through the binary
        // writeFile, which replaces any existing file.
        FileUtil.writeFile(f, StringUtil.hexDecoding(content_hex));
    }

    /**
     * get hex encoding of file's content
     *
     * @param f File
     * @return hex encoding of content
     * @throws IOException if an I/O error occurs
     */
    public static String getFileContents(File f) throws IOException {
        // readFile gives null for a directory or missing file, and that null is passed on to
        // StringUtil.hexEncoding unchanged.
        return StringUtil.hexEncoding(FileUtil.readFile(f));
    }

    /**
     * write text content to a file (utf-8 encoding)
     *
     * @param destFile file
     * @param content text to write
     * @throws IOException if an I/O error occurs
     */
    public static void writeFile(File destFile, String content) throws IOException {
        // An existing file is deleted before writing; only for a new file are the missing parent
        // directories created.
        if (destFile.exists()) {
            destFile.delete();
        } else {
            destFile.getAbsoluteFile().getParentFile().mkdirs();
        }
        // A fresh encoder is made per call because CharsetEncoder instances keep state and are not
        // meant to be shared; the whole text is encoded into one buffer and written with one call.
        CharsetEncoder utf8encoder = utf8.newEncoder();
        CharBuffer cb = CharBuffer.wrap(content);
        FileOutputStream fos = new FileOutputStream(destFile);
        FileChannel fc = fos.getChannel();
        try {
            fc.write(utf8encoder.encode(cb));
        } finally {
            // The channel is closed before the stream; safeClose swallows a close failure so it
            // cannot hide an exception from the write.
            fc.close();
            FileUtil.safeClose(fos);
        }
    }

    /**
     * write binary content to a file
     *
     * @param destFile file
     * @param content binary content to write
     * @throws IOException if an I/O error occurs
     */
    public static void writeFile(File destFile, byte[] content) throws IOException {
        if (destFile.exists()) {
            destFile.delete();
        } else {
            destFile.getAbsoluteFile().getParentFile().mkdirs();
        }
        ByteBuffer bb = ByteBuffer.wrap(content);
        FileOutputStream fos = new FileOutputStream(destFile);
        FileChannel fc = fos.getChannel();
        try {
            fc.write(bb);
        } finally {
            fc.close();
            FileUtil.safeClose(fos);
        }
    }

    /**
     * True only when dir is a directory with no entries and the delete succeeded; a null listing
     * is treated as empty.
     */
    public static boolean deleteDirIfEmpty(File dir) {
        boolean deleted = false;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children == null || children.length == 0) {
                deleted = dir.delete();
            }
        }
        return deleted;
    }

    /**
     * Depth-first: children are removed before their parent, their results are ignored, and the
     * return value reflects only the final delete; a plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteDir(children[i]);
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    // Deletes the files under dir whose names end with ext (all files if ext is null).
    // Directories themselves are kept; for a directory true is returned.
    public static boolean deleteFilesRecursively(File dir, String ext) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();

            // Results of the recursive calls are dropped, so a file that fails to delete further
            // down still yields true at the top.
            for (int i = 0; i < children.length; i++) {
                deleteFilesRecursively(children[i], ext);
            }

            return true;
        } else {
            boolean fileExtensionMatched = true;
            if (ext != null) {
                // Suffix match is case-sensitive: ".class" matches "A.class" but not "A.CLASS".
                fileExtensionMatched = dir.getName().endsWith(ext);
            }
            if (fileExtensionMatched) {
                return dir.delete();
            } else {
                return true;
            }
        }
    }

    /**
     * doNotDeleteSet is checked with File.equals, which compares pathnames, so entries must be
     * built the same way as the walked paths (a relative path does not match its absolute form).
     */
    public static boolean deleteFilesRecursively(File dir, String ext, Set<File> doNotDeleteSet) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteFilesRecursively(child, ext, doNotDeleteSet);
            }

            return true;
        } else {
            boolean fileExtensionMatched = true;
            if (ext != null) {
                fileExtensionMatched = dir.getName().endsWith(ext);
            }
            if (fileExtensionMatched && !doNotDeleteSet.contains(dir)) {
                File parentFile = dir.getParentFile();
                boolean deleted = dir.delete();

                // remove the parent directory once it has become empty
                if (parentFile.listFiles().length == 0) {
                    parentFile.delete();
                }

                return deleted;
            } else {
                return true;
            }
        }
    }

    /**
     * A null extension means every file not in doNotDeleteSet is removed, along with parent
     * directories that become empty.
     */
    public static boolean deleteFilesRecursively(File dir, Set<File> doNotDeleteSet) {
        return deleteFilesRecursively(dir, null, doNotDeleteSet);
    }

    /**
     * Builds the whole jar in memory with the manifest written first; directories and missing
     * files are skipped because readFile returns null for them.
     */
    public static byte[] createJar(List<File> jarEntries, String filterPath) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(new Attributes.Name("Created-By"), "Oracle.");
        SDByteArrayOutputStream baos = new SDByteArrayOutputStream();
        JarOutputStream jarout = new JarOutputStream(baos, manifest);
        for (File f : jarEntries) {
            byte[] data = FileUtil.readFile(f);
            if (data != null) {
                String sNameWithPath = f.getPath();
                // The entry name is the path after the first occurrence of filterPath plus one
                // separator, with separators turned into '/'. Example: filterPath "build" and path
                // "out/build/com/A.class" give index 4 + 5 + 1 = 10, so the entry is
                // "com/A.class".
                String jarEntryName = sNameWithPath.substring(sNameWithPath.indexOf(filterPath) + filterPath.length() + 1)
                        .replace(File.separatorChar, '/');
                JarEntry jarEntry = new JarEntry(jarEntryName);
                jarout.putNextEntry(jarEntry);
                jarout.write(data, 0, data.length);
            }
        }
        // Closing writes the zip central directory, so the bytes are complete only after this.
        jarout.close();
        return baos.toByteArray();
    }

    public static void copyFile(String fileName, String toFileName) throws IOException {
        FileUtil.copyFile(new File(fileName), new File(toFileName));
    }

    /**
     * A missing source is silently ignored.
     */
    public static void copyFile(File srcFile, File toFile) throws IOException {
        if (!srcFile.exists()) {
            return;
        }
        FileInputStream srcIn = new FileInputStream(srcFile);
        try {
            FileChannel src = srcIn.getChannel();
            try {
                FileOutputStream out;
                // A directory destination receives a file with the source's name inside it.
                if (toFile.isDirectory()) {
                    File actualToFile = new File(toFile, srcFile.getName());
                    out = new FileOutputStream(actualToFile);
                } else {
                    // if the parent dest dir does not exist then create it
                    if (!toFile.exists()) {
                        // Parent directories are created only when the target does not exist yet.
                        toFile.getAbsoluteFile().getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(toFile);
                }
                try {
                    FileChannel dest = out.getChannel();
                    try {
                        // Opening the output stream truncated any existing target, and
                        // transferFrom copies up to src.size() bytes starting at position 0.
                        dest.transferFrom(src, 0, src.size());
                    } finally {
                        dest.close();
                    }
                } finally {
                    out.close();
                }
            } finally {
                src.close();
            }
        } finally {
            srcIn.close();
        }
    }

    /**
     * copy a dir and all files and subdirs below it to a given destination,
     * keeping the directory structure intact
     *
     * @param srcDir       source dir
     * @param destDir      destination dir
     * @param excludeFiles file names to exclude from copy
     * @return number of copied files
     * @throws IOException if an I/O error has occurred
     */
    public static int copyDir(File srcDir, File destDir, List<String> excludeFiles) throws IOException {
        // Subdirectories are handled first, skipping ignoreDirs names and creating each
        // destination directory as needed; then the files of this level are copied. excludeFiles
        // is matched against bare file names at every depth, and the result is the total count
        // across all levels.
        int ret = 0;
        File[] subDirs = srcDir.listFiles(IS_A_DIRECTORY);
        if (subDirs != null) {
            for (File subDir : subDirs) {
                File newDestDir = new File(destDir, subDir.getName());
                if (!newDestDir.exists()) {
                    newDestDir.mkdirs();
                }
                ret += copyDir(subDir, newDestDir, excludeFiles);
            }
        }
        File[] files = srcDir.listFiles(NOT_A_DIRECTORY);
        if (files != null) {
            ret += copyFiles(Arrays.asList(files), destDir, excludeFiles);
        }
        return ret;
    }

    /**
     * copy a set of files to a given destination
     *
     * @param files,       file list to copy
     * @param toDir,       dest dir to copy the files to
     * @param excludeFiles - file names to exclude from copy
     * @throws IOException if an I/O error has occurred
     * @return the number of files copied
     */
    public static int copyFiles(List<File> files, File toDir, List<String> excludeFiles) throws IOException {
        // The count also includes a source that copyFile skipped because it did not exist.
        int ret = 0;
        for (File srcFile : files) {
            if (excludeFiles != null && excludeFiles.contains(srcFile.getName())) {
                continue;
            }
            copyFile(srcFile, toDir);
            ret++;
        }
        return ret;
    }

    /**
     * copy a set of files to a given destination
     *
     * @param files, file list to copy
     * @param toDir, dest dir to copy the files to
     * @throws IOException if an I/O error has occurred
     */
    public static void copyFiles(List<File> files, File toDir) throws IOException {
        for (File srcFile : files) {
            copyFile(srcFile, toDir);
        }
    }

    /**
     * IS_A_DIRECTORY also drops ignoreDirs names, while NOT_A_DIRECTORY accepts every
     * non-directory, including files whose names appear in ignoreDirs.
     */
    private static final FileFilter
            IS_A_DIRECTORY = new FileFilter() {
        public boolean accept(File pathName) {
            return !ignoreDirs.contains(pathName.getName()) && pathName.isDirectory();
        }
    },
            NOT_A_DIRECTORY = new FileFilter() {
                public boolean accept(File pathName) {
                    return !pathName.isDirectory();
                }
            };

    private static final byte[] EMPTYBYTES = new byte[0];

    /**
     * Reads the stream to its end and always closes it, even on failure; an empty stream returns
     * the shared EMPTYBYTES array.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        byte[] ret = EMPTYBYTES;
        byte[] buf = new byte[4096];
        try {
            int len;
            //noinspection NestedAssignment
            while (-1 != (len = is.read(buf))) {
                // Each chunk reallocates the result at its new total and copies both parts; reads
                // of 4096, 4096 and 1808 bytes give arrays of 4096, 8192 and then 10000 bytes.
                byte[] newret = new byte[len + ret.length];
                System.arraycopy(ret, 0, newret, 0, ret.length);
                System.arraycopy(buf, 0, newret, ret.length, len);
                ret = newret;
            }
            return ret;
        } finally {
            FileUtil.safeClose(is);
        }
    }

    public static List<File> getFilesRecursivelyFrom(File dir, String ext, Set<String> ignoreFiles) {
        if (!dir.exists()) {
            // The empty list returned here is immutable, unlike the ArrayList returned otherwise.
            return Collections.emptyList();
        }

        FileExtensionFilter addToList = new FileExtensionFilter(ext, ignoreFiles);
        TraverseDirFilter forTraversal = new TraverseDirFilter(ignoreFiles);
        List<File> fileList = new ArrayList<File>();

        if (dir.isDirectory()) {
            getFiles(addToList, forTraversal, fileList, dir);
        } else if (ext == null || dir.getName().endsWith(ext)) {
            fileList.add(dir);
        }

        return fileList;
    }

    public static List<File> getFilesRecursivelyFrom(File dir, String ext) {
        // An empty set means only ignoreDirs limits the walk.
        Set<String> empty = Collections.emptySet();
        return getFilesRecursivelyFrom(dir, ext, empty);
    }


    private static final class FileExtensionFilter implements FileFilter {
        private final String ext;
        private final Set<String> ignoreFiles;

        public FileExtensionFilter(String ext, Set<String> ignoreFiles) {
            this.ext = ext;
            this.ignoreFiles = ignoreFiles;
        }

        /**
         * Accepts only non-directories whose name ends with ext (any name when ext is null) and
         * whose name is not in ignoreFiles.
         */
        public boolean accept(File pathname) {
            //If extension is null then there is no exclusion based on extension
            boolean fileExtensionMatched = true;
            if (ext != null) {
                fileExtensionMatched = pathname.getName().endsWith(ext);
            }
            return !pathname.isDirectory() && fileExtensionMatched && !ignoreFiles.contains(pathname.getName());
        }
    }

    private static final class TraverseDirFilter implements FileFilter {
        private final Set<String> ignoreFiles;

        public TraverseDirFilter(Set<String> ignoreFiles) {
            this.ignoreFiles = ignoreFiles;
        }

        /**
         * Names in ignoreFiles also prune directories of the same name, in addition to ignoreDirs.
         */
        public boolean accept(File pathname) {
            return pathname.isDirectory() && !ignoreDirs.contains(pathname.getName()) && !ignoreFiles.contains(pathname.getName());
        }
    }

    /**
     * Each directory is listed twice, first for matching files and then for directories to descend
     * into, so a directory's own files come before those of its descendants; a null listing is
     * skipped.
     */
    private static void getFiles(FileFilter addToList, FileFilter forTraversal, List<File> files, File dir) {
        File[] extfiles = dir.listFiles(addToList);
        if (extfiles != null) {
            for (File f : extfiles) {
                files.add(f);
            }
        }

        File[] dirFiles = dir.listFiles(forTraversal);
        if (dirFiles != null) {
            for (File f : dirFiles) {
                FileUtil.getFiles(addToList, forTraversal, files, f);
            }
        }
    }

    /**
     * unJar a given jar file into a destDir dir
     *
     * @param jarFile    - the jar file to unjar
     * @param destDir    - the output dir
     * @throws IOException if an I/O error has occurred
     */
    public static void unJarFile(File jarFile, File destDir) throws IOException {
        // Extracts every non-directory entry except the manifest.
        extractFromJar(jarFile, getJarEntryList(jarFile), destDir);
    }

    public static void extractFromJar(File jarFile, Collection<String> entries, File destinationDir) throws IOException {
        // Each name is looked up as a resource on a class path made of just this jar, and a
        // missing name aborts with an SDRuntimeException; entries written before that stay on
        // disk.
        URL srcURL = jarFile.toURL();
        URLClassPath urlClassPath = new URLClassPath(new URL[]{srcURL});
        for (String resName : entries) {
            Resource res = urlClassPath.getResource(resName);
            if (res == null) {
                throw new SDRuntimeException("SD_EX_com.altabex.util.FileUtil.FileNotFoundInJar", "Could not find \"{0}\" in jar file \"{1}\".", resName, jarFile.getAbsolutePath());
            }
            // The entry name is checked by resolveInside before writing, and writeFile creates the
            // entry's parent directories.
            writeFile(resolveInside(destinationDir, resName), res.getBytes());
        }
    }

    private static File resolveInside(File baseDir, String name) throws IOException {
        File target = new File(baseDir, name);
        // Canonicalizing "." under the base gives a resolved base path, and the trailing separator
        // keeps "/out" from accepting "/outside/x".
        String basePath = new File(baseDir, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // A name such as "../x" canonicalizes outside the base and is rejected with an IOException
        // before anything is written.
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry \"" + name + "\" lies outside of the directory " + baseDir.getAbsolutePath());
        }
        return target;
    }

    public static List<String> getJarEntryList(File jarFile) throws IOException {
        List<String> files = new ArrayList<String>();
        JarFile jar = new JarFile(jarFile);
        try {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Names ending in "/" are directory entries and are skipped; the manifest is
                // skipped with a case-insensitive comparison.
                if ((!name.endsWith("/")) && (!name.equalsIgnoreCase("meta-inf/Manifest.mf"))) {
                    files.add(entry.getName());
                }
            }
            return files;
        } finally {
            jar.close();
        }
    }

    public static List<String> getClasses(File path, String packageName) throws IOException {
        // Dots become platform separators so the package can be found inside file paths by
        // getClassName.
        String packageFile = packageName.replace('.', File.separatorChar);
        if (path.getName().endsWith(EXT_JAR)) {
            return getClassesFromJar(path, packageFile);
        }

        // the class files
        List<String> fileNames = new ArrayList<String>();
        // Only .class files directly in path are collected; subdirectories are not searched, and
        // an unreadable path gives an empty list.
        File[] extfiles = path.listFiles(new ClassFileFilter());
        if (extfiles != null) {
            for (File f : extfiles) {
                fileNames.add(getClassName(f, packageFile));
            }
        } else {
            return fileNames;
        }
        return fileNames;
    }

    private static class ClassFileFilter implements FileFilter {
        public boolean accept(File pathName) {
            return pathName.getName().endsWith(EXT_CLASS);
        }
    }

    /**
     * Takes the path from the first occurrence of the package path up to the last ".class" and
     * turns separators into dots. Example: package path "com/x" in "bin/com/x/Foo.class" gives
     * "com/x/Foo", then "com.x.Foo"; without a match the whole path before ".class" is used.
     */
    private static String getClassName(File file, String packageFile) {
        String fullName = file.getPath();
        int index = fullName.indexOf(packageFile);
        int endIndex = fullName.lastIndexOf(EXT_CLASS);

        String temp;
        if (index != -1) {
            temp = fullName.substring(index, endIndex);
        } else {
            temp = fullName.substring(0, endIndex);
        }
        return temp.replace(File.separatorChar, '.');
    }

    public static List<String> getClassesFromJar(File jarFile, String packageFile) throws IOException {
        if (!jarFile.exists()) {
            return Collections.emptyList();
        }

        // The whole jar is read into memory and then read entry by entry from the byte array.
        byte[] jarFileBytes = FileUtil.readFile(jarFile);

        List<String> classes = new ArrayList<String>();
        SDByteArrayInputStream bais = new SDByteArrayInputStream(jarFileBytes);
        JarInputStream jis = new JarInputStream(bais);
        try {

            ZipEntry zipEntry;
            while ((zipEntry = jis.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (fileName.endsWith(EXT_CLASS)) {
                    // Wrapping the entry name in a File converts '/' to the platform separator,
                    // which getClassName expects.
                    classes.add(getClassName(new File(fileName), packageFile));
                }
            }
            return classes;
        } finally {
            jis.close();
        }
    }

    public static final File[] listFiles(String dirName, String ext) {
        return listFiles(new File(dirName), ext);
    }

    public static final File[] listFiles(String dirName) {
        return listFiles(new File(dirName), null);
    }

    /**
     * With a null ext only subdirectories are returned; otherwise every entry whose name ends with
     * ext, directories included. ignoreDirs names are always excluded, and a null listing becomes
     * the shared empty array.
     */
    public static final File[] listFiles(File dir, String ext) {
        File[] files = dir.listFiles(new ListFilesFileFilter(ext));
        return files == null ? FileUtil.EMPTY : files;
    }

    public static final File[] listFiles(File dir) {
        File[] files = dir.listFiles(new ListFilesFileFilter(null));
        return files == null ? FileUtil.EMPTY : files;
    }

    private static final class ListFilesFileFilter implements FileFilter {
        private final String ext;

        public ListFilesFileFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File pathName) {
            return !ignoreDirs.contains(pathName.getName()) && (ext == null ? pathName.isDirectory() : pathName.getName().endsWith(ext));
        }
    }

    /**
     * Compares the way the platform's File.equals does: ignoring case only when the case probe
     * above found the file system case-insensitive.
     */
    public static boolean isEqualNames(String str1, String str2) {
        return nameComparator.isEqual(str1, str2);
    }

    public static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private static final Charset utf8 = Charset.forName("UTF-8");

    /**
     * These overloads accept null and swallow close failures, so they can be called from finally
     * blocks without hiding an earlier exception.
     */
    public static void safeClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
                // ok
            }
        }
    }

    public static void safeClose(Writer w) {
        if (w == null) {
            return;
        }
        try {
            w.close();
        } catch (IOException ignored) {
            // ok
        }
    }

    public static void safeClose(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException ignored) {
                // ok
            }
        }
    }
}
