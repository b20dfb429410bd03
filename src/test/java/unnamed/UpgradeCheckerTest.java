/*
 * Runs UpgradeChecker and ContentInvoker inside the emulator against a StandInServer. It checks
 * when installed suite versions call for an upgrade and how the kxhs suite gets installed,
 * directly or through a gateway. Class setup starts the server and launches Host from a JAD whose
 * KXUpgradeURL points at the server. Each test then gets an empty folder named by the ams.suites
 * property and writes JAD files into it to declare which suites are installed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.StandInServer;

public class UpgradeCheckerTest {

    private static StandInServer server;

    /** Started in the emulator with a JAD whose KXUpgradeURL names the stand-in server. */
    public static class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * The running Host instance is taken from the emulator after launch and handed to every
     * checker call.
     */
    private static MIDlet midlet;

    private File suites;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0);
        File jad = File.createTempFile("upgrade", ".jad");
        jad.deleteOnExit();
        write(jad, "MIDlet-Name: T\nMIDlet-Version: 1.0.0\nKXUpgradeURL: " + server.base() + "/upgrade\n");
        // The emulator reads Host's attributes from this JAD, which is how the checker finds
        // KXUpgradeURL.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), Host.class.getName() });
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** An empty suites folder for the ams stand-in. */
    @Before
    public void suites() throws Exception {
        suites = Files.createTempDirectory("suites").toFile();
        // Setting the property anew before each test keeps suites written by one test out of the
        // next.
        System.setProperty("ams.suites", suites.getPath());
    }

    private void installed(String file, String version, String className) throws Exception {
        write(new File(suites, file + ".jad"), "MIDlet-Name: " + file + "\nMIDlet-Version: " + version + "\nMIDlet-1: X, , " + className + "\n");
    }

    @Test
    public void missingHsVersionAsksForAnUpgradeWithoutAsking() throws Exception {
        installed("kxmain", "1.0.0", "com.sonyericsson.kx.KxMIDlet");
        // With kxhs missing, checkUpgrade returns true in mode 1 and false in mode 0.
        assertTrue(UpgradeChecker.checkUpgrade(midlet, 1));
        assertFalse(UpgradeChecker.checkUpgrade(midlet, 0));
    }

    @Test
    public void versionsInStepAskTheServerForANewerMain() throws Exception {
        installed("kxmain", "1.0.0", "com.sonyericsson.kx.KxMIDlet");
        installed("kxhs", "1.0.0", "com.sonyericsson.kx.KxHSMIDlet");
        // Both suites at 1.0.0 need nothing, while both at 0.9.0 make the check return true.
        assertFalse(UpgradeChecker.checkUpgrade(midlet, 1));
        installed("kxmain", "0.9.0", "com.sonyericsson.kx.KxMIDlet");
        installed("kxhs", "0.9.0", "com.sonyericsson.kx.KxHSMIDlet");
        assertTrue(UpgradeChecker.checkUpgrade(midlet, 1));
    }

    @Test
    public void installsHsSoTheNextCheckFindsBothInStep() throws Exception {
        installed("kxmain", "1.0.0", "com.sonyericsson.kx.KxMIDlet");
        // installHs in mode 1 writes a non-empty kxhs.jar into the suites folder. After that the
        // check passes, and the suite is not yet reported started.
        assertTrue(UpgradeChecker.installHs(1, midlet, 1));
        assertTrue(new File(suites, "kxhs.jar").length() > 0);
        assertFalse(UpgradeChecker.checkUpgrade(midlet, 1));
        assertFalse(UpgradeChecker.isHsStarted(true));
    }

    @Test
    public void gatewayModeGoesThroughTheGatewaySetting() throws Exception {
        installed("kxmain", "1.0.0", "com.sonyericsson.kx.KxMIDlet");
        String closed = System.getProperty("kx.gateway");
        // Mode 2 fails while kx.gateway keeps its earlier value and succeeds once the property
        // names the server's port. The old value is restored in finally so that later tests see
        // it.
        assertFalse(UpgradeChecker.installHs(2, midlet, 2));
        System.setProperty("kx.gateway", "127.0.0.1:" + server.port());
        try {
            assertTrue(UpgradeChecker.installHs(2, midlet, 2));
            assertFalse(UpgradeChecker.checkUpgrade(midlet, 2));
        } finally {
            System.setProperty("kx.gateway", closed);
        }
    }

    @Test
    public void handsDataToTheHsSuiteAndStartsIt() throws Exception {
        // send fails until kxhs is installed. Afterwards Registry.last holds the URL and data of
        // the invocation, and isHsStarted turns true.
        assertFalse(ContentInvoker.send(true, "kxhs://home", new byte[] { 1, 2 }, getClass()));
        installed("kxmain", "1.0.0", "com.sonyericsson.kx.KxMIDlet");
        assertTrue(UpgradeChecker.installHs(1, midlet, 1));
        assertTrue(ContentInvoker.send(true, "kxhs://home", new byte[] { 1, 2 }, getClass()));
        assertEquals("kxhs://home", Registry.last.getURL());
        assertArrayEquals(new byte[] { 1, 2 }, Registry.last.getData());
        assertTrue(UpgradeChecker.isHsStarted(true));
    }
}
