package unnamed;

/**
 * Plain data holder whose public fields callers fill in directly.
 */
public class RecordInfo {

    public String title;

    public String summary;

    public String note;

    public int flags;

    public String owner;

    public String hint;

    public String iconName;

    public String code;

    public String url;

    public String category;

    public int width;

    public int height;

    public String region;
}
