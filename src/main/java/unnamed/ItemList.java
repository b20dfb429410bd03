/*
 * Holds a Vector of items, created empty on construction.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {

    public Vector items;
    
    public ItemList() {
        items = new Vector();
    }
}
