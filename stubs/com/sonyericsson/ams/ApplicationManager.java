/*
 * Stand-in for the phone's application manager, which no registry serves. The installed suites
 * are the JAD files in the folder that the system property "ams.suites" names ("suites" when it is
 * unset).
 */
package com.sonyericsson.ams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ApplicationManager {

    private static final ApplicationManager MANAGER = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return MANAGER;
    }

    static File folder() {
        return new File(System.getProperty("ams.suites", "suites"));
    }

    /** Every suite installed now, in the order of their JAD files' names. */
    public Application[] getApplications() {
        String[] names = folder().list();
        List<Application> applications = new ArrayList<Application>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".jad")) {
                    try {
                        applications.add(new Application(new File(folder(), name)));
                    } catch (IOException e) {
                        // a JAD that can no longer be read is not installed
                    }
                }
            }
        }
        return applications.toArray(new Application[0]);
    }

    public Installer getInstaller(boolean silent) {
        return new Installer(folder());
    }
}
