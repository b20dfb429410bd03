package unnamed;

import java.util.Vector;

/**
 * All three vectors exist from construction, so no early null check is needed.
 */
public final class ResultLists {

    public Vector names;

    public Vector keys;

    public Vector values;
    
    public ResultLists() {
        names = new Vector();
        keys = new Vector();
        values = new Vector();
    }
}
