package unnamed;

/**
 * Plain holder for one comment left on a user; all fields start null.
 */
public final class UserCommentItem {
    public String cid;
    public String fuid;
    public String fname;
    public String content;
    public String logo;
    public String time;
}
