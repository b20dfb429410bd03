package unnamed;

/**
 * Plain holder: one notice kind and how many there are.
 */
public final class Notice {
    public int type;
    public int count;
}
