package unnamed;

/**
 * Plain data holder; fields stay null or zero until a caller sets them.
 */
public final class MediaInfo {

    public int size;

    public String description;

    public String name;

    public String path;

    public String mimeType;
}
