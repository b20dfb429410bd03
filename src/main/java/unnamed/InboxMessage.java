package unnamed;

import java.util.Vector;

/**
 * Plain holder for one inbox thread; text fields start null, the uid and name lists as empty
 * Vectors.
 */
public final class InboxMessage {
    public Vector fuids = new Vector();
    public Vector fnames = new Vector();
    public String mid;
    public String logo;
    public String fuid;
    public int msgnum;
    public int unread;
    public int mtype;
    public String content;
    public String time;
}
