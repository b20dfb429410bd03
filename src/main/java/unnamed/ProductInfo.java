/*
 * Plain holder of six string fields, all starting null.
 */
package unnamed;

public final class ProductInfo {
    public String logo;
    public String fuid;
    public String content;
    public String fname;
    public String time;
    public String cid;
}
