/*
 * Stand-in for the phone's suite installer. It keeps the JAD and the JAR that it is fed, and
 * start() checks that they make a suite and writes them into the suites folder, where
 * ApplicationManager then finds the suite.
 */
package com.sonyericsson.ams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipInputStream;

public final class Installer {

    private final File folder;

    private String jadName;

    private String jarName;

    private final ByteArrayOutputStream jad = new ByteArrayOutputStream();

    private final ByteArrayOutputStream jar = new ByteArrayOutputStream();

    Installer(File folder) {
        this.folder = folder;
    }

    public OutputStream addJad(String name) {
        jadName = name;
        return jad;
    }

    public OutputStream addJar(String name) {
        jarName = name;
        return jar;
    }

    /** Installs what it was fed; throws when that is not a suite, and then installs nothing. */
    public void start() throws IOException {
        if (jadName == null || jarName == null) {
            throw new IOException("a suite needs a JAD and a JAR");
        }
        Map<String, String> attributes = Application.parse(jad.toByteArray());
        for (String key : new String[] { "MIDlet-Name", "MIDlet-Version", "MIDlet-1" }) {
            if (attributes.get(key) == null) {
                throw new IOException("the JAD has no " + key);
            }
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar.toByteArray()))) {
            if (zip.getNextEntry() == null) {
                throw new IOException("the JAR is not a JAR");
            }
        }
        folder.mkdirs();
        Files.write(new File(folder, jarName).toPath(), jar.toByteArray());
        Files.write(new File(folder, jadName).toPath(), jad.toByteArray());
    }
}
