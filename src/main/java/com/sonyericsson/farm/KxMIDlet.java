package com.sonyericsson.farm;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts.
 */
public class KxMIDlet extends MIDlet {

    /**
     * Prints the client layer's debug output when true.
     */
    public static boolean Debug = false;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
