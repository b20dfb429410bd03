package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain holder; text fields and icon start null, animals and products as empty Vectors.
 */
public final class ItemCard {
    public String fname;
    public String fuid;
    public String logo;
    public Image icon;
    public Vector animals = new Vector();
    public Vector products = new Vector();
}
