package unnamed;

/**
 * Plain holder for one ranch animal; text fields start null and numbers at 0.
 */
public final class AnimalEntry {
    public long animalId;
    public String name;
    public String growPer;
    public String growDesc;
    public short status;
    public short product;
    public String harvestTime;
}
