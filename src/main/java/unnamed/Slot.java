package unnamed;

/**
 * Plain holder for one garden crop, plus two MessageBox references.
 */
public final class Slot {

    public MessageBox left;

    public MessageBox right;

    public short status;

    public short shared;

    public short stolen;

    public String name;

    public String growDesc;

    public String harvestTime;

    public short farmNum;
}
