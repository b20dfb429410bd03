package unnamed;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless device once per test run, so that lcdui's Font and Image work.
 */
public final class Emulator {

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            Headless.main(new String[] { "--appclassloader", "system" });
            started = true;
        }
    }
}
