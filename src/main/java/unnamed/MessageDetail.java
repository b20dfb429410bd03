package unnamed;

/**
 * Plain holder for one message of a thread; all fields start null.
 */
public final class MessageDetail {
    public String logo;
    public String mid;
    public String fuid;
    public String fname;
    public String content;
    public String time;
}
