package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain holder; text fields and icon start null, options and effects as empty Vectors.
 */
public final class ItemCard {
    public String name;
    public String summary;
    public String tag;
    public Image icon;
    public Vector options = new Vector();
    public Vector effects = new Vector();
}
