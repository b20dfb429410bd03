/*
 * Checks that ChunkedInputStream strips HTTP chunk framing. The sample has chunks of hex size 9, a
 * (10), 3 and 1, then the 0 chunk, and they join into 23 bytes. Reading through a 4-byte buffer
 * forces reads to end inside chunks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class ChunkedInputStreamTest {

    private static String decode(String framed) throws Exception {
        // ISO-8859-1 maps each char to one byte, so the framing and the body stay byte for byte.
        InputStream in = new ChunkedInputStream(new ByteArrayInputStream(framed.getBytes("ISO-8859-1")), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        // once the body has ended, a bulk read says so, as a loop until -1 expects
        assertEquals(-1, n);
        assertEquals(-1, in.read(buffer, 0, buffer.length));
        return out.toString("ISO-8859-1");
    }

    @Test
    public void decodesChunkFramedBody() throws Exception {
        assertEquals("{\"ret\":1}hello, world!x", decode("9\r\n{\"ret\":1}\r\na\r\nhello, wor\r\n3\r\nld!\r\n1\r\nx\r\n0\r\n\r\n"));
    }
}
