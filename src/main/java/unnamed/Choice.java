package unnamed;

import java.util.Vector;

/**
 * Plain holder; title and body start null, options as an empty Vector.
 */
public final class Choice {
    public String title;
    public String body;
    public Vector options = new Vector();
}
