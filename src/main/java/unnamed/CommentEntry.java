package unnamed;

/**
 * Plain holder for one comment thread in a list; text fields start null and counts at 0.
 */
public final class CommentEntry {
    public String appId;
    public String title;
    public String logo;
    public String threadCid;
    public String fuid;
    public String fname;
    public int type;
    public int count;
    public int unread;
    public String content;
    public String time;
    public String thumbnail;
    public String lastFuid;
    public String lastFname;
    public String lastContent;
    public String lastTime;
}
