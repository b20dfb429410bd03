/*
 * Stand-in for an installed suite of the phone's application manager: the attributes of one JAD
 * file in the suites folder. Whether it runs is this stand-in's own state, set by start().
 */
package com.sonyericsson.ams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Application {

    /** One MIDlet-n attribute: the class that the phone starts. */
    public static final class EntryPoint {
        public final String className;

        EntryPoint(String className) {
            this.className = className;
        }
    }

    /** The JAD files of the suites started since this process began. */
    private static final Set<String> STARTED = new HashSet<String>();

    private final String jad;

    private final Map<String, String> attributes;

    Application(File jad) throws IOException {
        this.jad = jad.getCanonicalPath();
        this.attributes = parse(Files.readAllBytes(jad.toPath()));
    }

    /** "Name: value" lines; a line without a colon makes the text no JAD. */
    static Map<String, String> parse(byte[] jad) throws IOException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (String line : new String(jad, "UTF-8").split("\r?\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IOException("not a JAD line: " + line);
            }
            attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return attributes;
    }

    public EntryPoint[] getEntryPoints() {
        List<EntryPoint> entryPoints = new ArrayList<EntryPoint>();
        for (int n = 1; getProperty("MIDlet-" + n) != null; n++) {
            String[] parts = getProperty("MIDlet-" + n).split(",");
            entryPoints.add(new EntryPoint(parts[parts.length - 1].trim()));
        }
        return entryPoints.toArray(new EntryPoint[0]);
    }

    public String getProperty(String key) {
        return attributes.get(key);
    }

    public boolean isStarted() {
        synchronized (STARTED) {
            return STARTED.contains(jad);
        }
    }

    /** Starts the suite, as the phone does for a content handler that an invocation names. */
    public void start() {
        synchronized (STARTED) {
            STARTED.add(jad);
        }
    }
}
