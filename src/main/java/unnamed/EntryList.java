/*
 * Plain holder wrapping one Vector of entries, created empty by the constructor.
 */
package unnamed;

import java.util.Vector;

public final class EntryList {
    public Vector entries = new Vector();
    public EntryList() {
    }
}
