package unnamed;

/**
 * Plain holder for two MessageBox references plus position and text.
 */
public final class Slot {

    public MessageBox left;

    public MessageBox right;

    public short x;

    public short y;

    public short z;

    public String title;

    public String subtitle;

    public String text;

    public short rank;
}
