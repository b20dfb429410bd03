/*
 * Runs KxMIDlet end to end in a headless MicroEmulator against a StandInServer that is shared by
 * the class. start writes a JAD that points the server and upgrade URLs at that server and returns
 * the running MIDlet once its form is shown. The tests then set the form fields and call
 * commandAction directly. Because login runs on its own thread, they wait through shown for each
 * next screen.
 */
package com.sonyericsson.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import standin.StandInServer;
import unnamed.ApiClient;

public class KxMIDletTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Starts KxMIDlet in headless MicroEmulator with a JAD that points at the server, and a suites
     * folder that holds only the main suite.
     */
    private static KxMIDlet start() throws Exception {
        // The suites folder starts with only the main suite, so a kxhs.jad found there afterwards
        // was put there by the MIDlet's upgrade step.
        File suites = Files.createTempDirectory("suites").toFile();
        Files.copy(KxMIDletTest.class.getResourceAsStream("/suites/kxmain.jad"), new File(suites, "kxmain.jad").toPath());
        System.setProperty("ams.suites", suites.getPath());
        File jad = File.createTempFile("KxMIDlet", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            // run reads KXServerURL; KXUpgradeURL points the upgrade at the server's /upgrade
            // path.
            out.write("MIDlet-1: KX, , com.sonyericsson.farm.KxMIDlet\nMIDlet-Name: KX\nMIDlet-Vendor: KX\nMIDlet-Version: 1.0.0\n"
                    + "KXServerURL: " + server.base() + "\nKXUpgradeURL: " + server.base() + "/upgrade\n");
        }
        // The system class loader loads the MIDlet, so the instance that MIDletBridge returns has
        // the KxMIDlet class this test casts to.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), KxMIDlet.class.getName() });
        return current();
    }

    private static KxMIDlet current() throws Exception {
        KxMIDlet midlet = (KxMIDlet) MIDletBridge.getCurrentMIDlet();
        // Waits for the form when one exists, otherwise for any screen.
        shown(midlet, midlet.form == null ? null : midlet.form.getClass());
        return midlet;
    }

    /** Waits up to ten seconds for a screen of that class, and returns it. */
    private static Displayable shown(KxMIDlet midlet, Class<?> screen) throws Exception {
        // 100 polls 100 ms apart make the ten seconds.
        for (int i = 0; i < 100; i++) {
            Displayable current = Display.getDisplay(midlet).getCurrent();
            if (current != null && (screen == null || screen.isInstance(current))) {
                return current;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + screen + " shown");
    }

    @Test
    public void logsInShowsHomeAndOffersTheSavedLoginOnTheNextStart() throws Exception {
        KxMIDlet midlet = start();
        assertTrue(new File(System.getProperty("ams.suites"), "kxhs.jad").exists());
        // No saved login is expected yet, so the email starts empty.
        assertEquals("", midlet.email.getString());
        ApiClient bob = new ApiClient(server.base());
        bob.forceLogin("bob@example.com", "banana2", "j2me");
        // The check on box 1 expects these news items newest first: Day 9, then Day 8.
        for (int i = 0; i < 10; i++) {
            bob.postRecord(bob.uid, bob.verify, 0, "Day " + i);
        }
        midlet.email.setString("ann@example.com");
        midlet.password.setString("apple1");
        midlet.commandAction(midlet.login, midlet.form);
        KxMIDlet.Home home = (KxMIDlet.Home) shown(midlet, KxMIDlet.Home.class);
        assertEquals("Ann Lee", home.name);
        assertEquals("Planting carrots today :)", home.boxes[0].text);
        assertTrue(home.boxes[1].text.startsWith("Bob Chen|Day 9|Day 8|"));
        home.paint(Image.createImage(240, 320).getGraphics());
        // A step of 20 shows that the home is taller than the 320-pixel screen by at least 20
        // pixels.
        home.keyPressed(home.getKeyCode(Canvas.DOWN));
        assertEquals(20, home.offset);
        home.keyPressed(home.getKeyCode(Canvas.UP));
        assertEquals(0, home.offset);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        KxMIDlet again = current();
        assertTrue(again != midlet);
        assertEquals("ann@example.com", again.email.getString());
        assertEquals("apple1", again.password.getString());
    }

    @Test
    public void emptyEmailOrRefusedLoginShowsAnAlert() throws Exception {
        KxMIDlet midlet = start();
        midlet.email.setString("");
        midlet.commandAction(midlet.login, midlet.form);
        assertEquals("Enter your email.", ((Alert) shown(midlet, Alert.class)).getString());
        midlet.email.setString("ann@example.com");
        midlet.password.setString("wrong");
        // Nobody dismisses the alert, so the form is put back by hand. Waiting for it keeps the
        // next wait from finding the old alert.
        Display.getDisplay(midlet).setCurrent(midlet.form);
        shown(midlet, Form.class);
        midlet.commandAction(midlet.login, midlet.form);
        // The server answers the wrong password with -1, and run shows that code in the alert.
        assertEquals("Login refused (-1).", ((Alert) shown(midlet, Alert.class)).getString());
    }
}
