package unnamed;

/**
 * Plain holder of public strings, all null until assigned.
 */
public final class ProductInfo {
    public String name;
    public String version;
    public String description;
    public String author;
    public String category;
    public String url;
}
