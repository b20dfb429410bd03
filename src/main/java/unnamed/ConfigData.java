package unnamed;

/**
 * Plain holder read back by DataHolder.readHeader, in the order writeHeader writes.
 */
public final class ConfigData {
    public String primaryText;
    public String secondaryText;
    public boolean enabled;
    public int value;
    public boolean active;
    public boolean option;
    public String magic;
}
