package unnamed;

/**
 * Plain holder for one reply in a comment thread; all fields start null.
 */
public final class CommentItem {
    public String cid;
    public String fuid;
    public String fname;
    public String content;
    public String thumbUrl;
    public String time;
}
