package unnamed;

import java.util.Vector;

/**
 * Plain holder for a comment thread's header and its CommentItem replies; items starts as an
 * empty Vector.
 */
public final class CommentViewData {
    public String threadCid;
    public int type;
    public String logo;
    public int count;
    public boolean more;
    public String appId;
    public String title;
    public Vector items = new Vector();
}
