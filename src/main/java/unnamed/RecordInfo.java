/*
 * Plain mutable field holder for one record's display data, including unread and count totals,
 * with no logic.
 */
package unnamed;

public class RecordInfo {

    public String logo;

    public String content;

    public String lastTime;

    public int unread;

    public String time;

    public String threadCid;

    public String fname;

    public String lastFname;

    public String fuid;

    public String lastFuid;

    public int type;

    public int count;

    public String lastContent;
}
