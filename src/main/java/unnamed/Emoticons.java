package unnamed;

/**
 * Emoticon tables for MessageBox: two strings per icon, the code that stands in the text first and
 * its name second. Icon i is frame i of the matching sheet, /face/statusface.png or
 * /face/messageface.png.
 */
public final class Emoticons {

    public static String[] statusFaces = { ":)", "smile", ":(", "sad", ":D", "laugh", ";)", "wink", ":P", "tongue" };

    public static String[] messageFaces = { "[smile]", "smile", "[sad]", "sad", "[laugh]", "laugh", "[wink]", "wink",
            "[heart]", "heart", "[flower]", "flower" };
}
