package unnamed;

import java.util.Vector;

/**
 * Plain holder filled by loadHome; text fields start null, news as an empty Vector of Choice.
 */
public final class HomeData {
    public String realName;
    public String note;
    public String logo;
    public String noteTime;
    public Vector news = new Vector();
}
