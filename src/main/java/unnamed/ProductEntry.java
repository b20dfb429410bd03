package unnamed;

/**
 * Plain holder for one ranch product; text fields start null and numbers at 0.
 */
public final class ProductEntry {
    public String name;
    public String key;
    public short type;
    public short count;
    public String description;
    public short stolen;
}
