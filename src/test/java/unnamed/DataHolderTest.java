/*
 * Checks DataHolder's binary layouts by round trip and by exact bytes: headers, int arrays,
 * records and named blobs. Reads return null when the trailer differs or the bytes end early.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DataHolderTest {

    @Test
    public void headerWrittenIsReadBack() {
        // A null secondary text is read back as an empty string.
        ConfigData config = DataHolder.readHeader(DataHolder.writeHeader("ann@example.com", null, true, 7, false, true));
        assertEquals("ann@example.com", config.primaryText);
        assertEquals("", config.secondaryText);
        assertTrue(config.enabled);
        assertEquals(7, config.value);
        assertFalse(config.active);
        assertTrue(config.option);
    }

    @Test
    public void headerWithAnotherTrailerOrCutShortIsRejected() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("a");
        out.writeUTF("b");
        out.writeBoolean(true);
        out.writeInt(1);
        out.writeBoolean(true);
        out.writeBoolean(false);
        // These are the same fields as the header, but with a different closing string, which
        // readHeader refuses.
        out.writeUTF("OTHER");
        assertNull(DataHolder.readHeader(bytes.toByteArray()));
        byte[] header = DataHolder.writeHeader("a", "b", true, 1, true, false);
        // Dropping the last 3 bytes cuts off the end of the header, and that must also give null.
        byte[] cut = new byte[header.length - 3];
        System.arraycopy(header, 0, cut, 0, cut.length);
        assertNull(DataHolder.readHeader(cut));
    }

    @Test
    public void encodesIntsAndRecords() {
        // The count comes first as a big-endian int, then each value. So {7} gives 0,0,0,1 then
        // 0,0,0,7, and an empty array gives only -1.
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 7 }, DataHolder.encodeInts(new int[] { 7 }));
        assertArrayEquals(new byte[] { -1, -1, -1, -1 }, DataHolder.encodeInts(new int[0]));
        // The expected bytes are "a" as a 2-byte length plus its text, nothing at all for the
        // null, and then "bc" and the byte array each as a 4-byte length plus bytes.
        assertArrayEquals(new byte[] { 0, 1, 'a', 0, 0, 0, 2, 'b', 'c', 0, 0, 0, 1, 9 },
                DataHolder.encodeRecord("a", null, "bc", new byte[] { 9 }));
    }

    @Test
    public void decodesBlobsAndRejectsTruncatedOnes() {
        NamedBlob blob = DataHolder.decodeBlob(new byte[] { 0, 1, 'n', 0, 0, 0, 2, 5, 6 });
        assertEquals("n", blob.name);
        assertArrayEquals(new byte[] { 5, 6 }, blob.data);
        // A blob is a name with a 2-byte length, then a 4-byte length and the data. A length of -1
        // gives null data, while a length past the end or a name longer than the bytes gives no
        // blob.
        assertNull(DataHolder.decodeBlob(new byte[] { 0, 1, 'n', -1, -1, -1, -1 }).data);
        assertNull(DataHolder.decodeBlob(new byte[] { 0, 1, 'n', 0, 0, 0, 3, 5, 6 }));
        assertNull(DataHolder.decodeBlob(new byte[] { 0, 5, 'n' }));
    }
}
