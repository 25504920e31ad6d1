/*
 * Stand-in for the JDK-internal sun.misc.URLClassPath that FileUtil used, which JDK 9 and later
 * lack: finds a named entry in the jar files of a class path and reads it.
 */
package com.altabex.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class URLClassPath {
    private final URL[] urls;

    public URLClassPath(URL[] urls) {
        this.urls = urls;
    }

    /** The first entry of that name, in the order of the URLs, or null when none has it. */
    public Resource getResource(String name) throws IOException {
        for (URL url : urls) {
            JarFile jar;
            try {
                jar = new JarFile(new File(url.toURI()));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try {
                JarEntry entry = jar.getJarEntry(name);
                if (entry != null) {
                    return new Resource(FileUtil.getBytes(jar.getInputStream(entry)));
                }
            } finally {
                jar.close();
            }
        }
        return null;
    }
}
