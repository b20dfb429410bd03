/*
 * Plain holder of a kind code, content type, body, alias and bytes.
 */
package unnamed;

public final class DataRecord {
    public int kind;
    public String contentType;
    public String body;
    public String alias;
    public byte[] data;
    
}
