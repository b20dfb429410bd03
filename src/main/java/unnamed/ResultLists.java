/*
 * Holds three Vectors, messages, fuids and fnames, each created empty by the constructor.
 */
package unnamed;

import java.util.Vector;

public final class ResultLists {

    public Vector messages;

    public Vector fuids;

    public Vector fnames;
    
    public ResultLists() {
        messages = new Vector();
        fuids = new Vector();
        fnames = new Vector();
    }
}
