/*
 * Runs the phone app's login flow and then shows the user's home. startApp checks for an upgrade
 * and installs it when one is found, then builds a login form filled from the "login" record store
 * and shows it. The Login command starts run on a new thread. run logs in through ApiClient at the
 * KXServerURL attribute, writes the email and password back to the store, loads the home and shows
 * it as a Home canvas. An empty email, a failed login or a home that fails to load each show an
 * error Alert that returns to the form.
 */
package com.sonyericsson.farm;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.ApiClient;
import unnamed.Choice;
import unnamed.ConfigData;
import unnamed.DataHolder;
import unnamed.HomeData;
import unnamed.MediaInfo;
import unnamed.MessageBox;
import unnamed.UpgradeChecker;

/**
 * The MIDlet that the phone starts. It first brings the HS suite up to date, then shows the login
 * form, filled in from the login saved in RMS, logs in against the server that the KXServerURL attribute names, saves the login, and
 * shows the user's home.
 */
public class KxMIDlet extends MIDlet implements CommandListener, Runnable {

    /**
     * Prints the client layer's debug output when true.
     */
    public static boolean Debug = false;

    /**
     * Built once in startApp; while it is non-null a later startApp returns early, and every alert
     * goes back to it.
     */
    Form form;

    TextField email;

    TextField password;

    Command login = new Command("Login", Command.OK, 1);

    Command exit = new Command("Exit", Command.EXIT, 2);

    protected void startApp() {
        // startApp runs again when the MIDlet resumes from pause; the screens are built once.
        if (form != null) {
            return;
        }
        // Runs before the form is built, so any install happens before the login screen appears.
        if (UpgradeChecker.checkUpgrade(this, 1)) {
            UpgradeChecker.installHs(1, this, 1);
        }
        form = new Form("Login");
        email = new TextField("Email", null, 64, TextField.EMAILADDR);
        password = new TextField("Password", null, 32, TextField.PASSWORD);
        // Fields are filled only when readHeader gives a ConfigData: primaryText is the email and
        // secondaryText the password, the order in which run passes them to writeHeader.
        ConfigData saved = DataHolder.readHeader(loadLogin());
        if (saved != null) {
            email.setString(saved.primaryText);
            password.setString(saved.secondaryText);
        }
        form.append(email);
        form.append(password);
        form.addCommand(login);
        form.addCommand(exit);
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Home registers this same listener and offers only exit, so any command other than exit comes
     * from the form's Login.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            destroyApp(true);
            notifyDestroyed();
        } else if (email.getString().length() == 0) {
            alert("Enter your email.");
        } else {
            // the network is not used on the event thread
            new Thread(this).start();
        }
    }

    /**
     * Logs in, saves the login, and shows the home.
     */
    public void run() {
        ApiClient api = new ApiClient(getAppProperty("KXServerURL"));
        // 1 is success and 0 is reported as unreachable; any other code is shown as it is, e.g. -1
        // gives "Login refused (-1).".
        int ret = api.forceLogin(email.getString(), password.getString(), "j2me");
        if (ret != 1) {
            alert(ret == 0 ? "The server cannot be reached." : "Login refused (" + ret + ").");
            return;
        }
        // The login is saved before the home loads, so it is kept even when loadHome then fails.
        saveLogin(DataHolder.writeHeader(email.getString(), password.getString(), true, 0, true, false));
        HomeData home = new HomeData();
        if (api.loadHome(api.uid, api.verify, 10, home) != 1) {
            alert("The home cannot be loaded.");
            return;
        }
        Display.getDisplay(this).setCurrent(new Home(home));
    }

    private void alert(String text) {
        // The two-argument setCurrent shows the form once the alert is dismissed, so the user can
        // try again.
        Display.getDisplay(this).setCurrent(new Alert("Login", text, null, AlertType.ERROR), form);
    }

    /**
     * Reads only record 1; no record, or any exception, gives null, which startApp treats as no
     * saved login.
     */
    private static byte[] loadLogin() {
        try {
            RecordStore store = RecordStore.openRecordStore("login", true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites record 1 when the store has a record and adds one otherwise. A failure is dropped
     * and printed only when Debug is set.
     */
    private static void saveLogin(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("login", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            if (Debug) {
                System.out.println("save login:" + e.toString());
            }
        }
    }

    /**
     * The user's name, the status note with the status faces, and each friend's news with the
     * message faces, one MessageBox below the other; up and down scroll them.
     */
    final class Home extends Canvas {

        final String name;

        final MessageBox[] boxes;

        /**
         * The y of each box with no scrolling; paint subtracts offset from it.
         */
        private final int[] tops;

        /**
         * The y just past the last box, which caps how far DOWN can scroll.
         */
        private final int bottom;

        int offset = 0;

        Home(HomeData home) {
            name = home.realName;
            Font font = Font.getDefaultFont();
            Vector texts = new Vector();
            texts.addElement(home.note);
            for (int i = 0; i < home.news.size(); i++) {
                Choice entry = (Choice) home.news.elementAt(i);
                StringBuffer text = new StringBuffer(entry.fname);
                for (int j = 0; j < entry.items.size(); j++) {
                    text.append('|').append(((MediaInfo) entry.items.elementAt(j)).intro);
                }
                texts.addElement(text.toString());
            }
            boxes = new MessageBox[texts.size()];
            tops = new int[texts.size()];
            // The first box starts 8 pixels below a default-font line that is left for the name.
            int y = font.getHeight() + 8;
            for (int i = 0; i < boxes.length; i++) {
                tops[i] = y;
                // The second argument is true only for box 0, the note.
                boxes[i] = new MessageBox(0, i == 0, (String) texts.elementAt(i), 4, y, getWidth() - 8, 2000, 0, font, 0x000000, 2, 0, 0);
                // The next box starts 6 pixels below this one's content size.
                y += boxes[i].getContentSize() + 6;
            }
            bottom = y;
            addCommand(exit);
            setCommandListener(KxMIDlet.this);
        }

        protected void paint(Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000080);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString(name, 4, 4 - offset, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < boxes.length; i++) {
                // Boxes are moved to their scrolled place before each paint, because offset
                // changes between paints.
                boxes[i].setOffset(4, tops[i] - offset);
                boxes[i].paint(g);
            }
        }

        protected void keyPressed(int keyCode) {
            int action = getGameAction(keyCode);
            if (action == UP) {
                // Steps 20 up, stopping at 0: an offset of 10 gives 0.
                offset = Math.max(0, offset - 20);
            } else if (action == DOWN) {
                // Steps 20 down, stopping at bottom - getHeight(): with bottom 500 and height 320
                // the offset stops at 180. When the content is shorter than the screen the cap is
                // negative, and max keeps the offset at 0.
                offset = Math.max(0, Math.min(offset + 20, bottom - getHeight()));
            }
            repaint();
        }
    }
}
