/*
 * Name and bytes decoded by decodeBlob; data is null when the stored length was -1.
 */
package unnamed;

public final class NamedBlob {

    public String name;

    public byte[] data;
}
