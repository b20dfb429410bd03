package unnamed;

/**
 * Plain holder for a friend in the garden or ranch lists; mtime stays null when the server sends
 * none.
 */
public final class FriendEntry {
    public String logo;
    public String fuid;
    public String fname;
    public short mature;
    public String mtime;
}
