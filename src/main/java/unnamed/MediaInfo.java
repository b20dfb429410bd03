/*
 * Plain field holder for one media entry, with no behaviour.
 */
package unnamed;

public final class MediaInfo {

    public int type;

    public String id;

    public String intro;

    public String time;

    public String thumbnail;
}
