package unnamed;

import java.util.Vector;

/**
 * Plain holder; fuid and fname start null, items as an empty Vector.
 */
public final class Choice {
    public String fuid;
    public String fname;
    public Vector items = new Vector();
}
