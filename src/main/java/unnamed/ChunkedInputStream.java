/*
 * Decodes an HTTP-style chunked body from the wrapped stream, one byte per read() call. read()
 * switches between parsing a hex size line and counting bytes of the current chunk, with atHeader,
 * chunkLength and chunkPos as the shared position. The bulk read just loops over read(). A size
 * line of 0 drains the rest of the source and ends the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {

    private InputStream source;

    /**
     * Any value other than 1 makes read() pass source bytes through unchanged.
     */
    private int state = 0;

    private int chunkLength;

    private int chunkPos;

    private boolean atHeader = false;

    public ChunkedInputStream(InputStream inputStream, int unused) {
        this.source = inputStream;
        this.state = 1;
        this.atHeader = true;
    }

    /**
     * Copies one byte at a time and returns how many were copied, or -1 if the stream had
     * already ended.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        for (int read, index = 0; index < length; index++) {

            if ((read = read()) == -1) {
                return index == 0 ? -1 : index;
            }
            buffer[offset + index] = (byte)read;
        }
        return length;
    }

    public final int read() throws IOException {
        if (this.state != 1) {
            return this.source.read();
        }
        if (this.atHeader) {
            String header = "";

            int c;
            do {
                if ((c = source.read()) == -1) {
                    return -1;
                }
                header = header + (char) c;

                if (header.charAt(header.length() - 1) != '\n') {
                    continue;
                }
                // Trimming drops the CR and LF, so a leftover blank line trims to empty and is
                // skipped.
                header = header.trim();
                if (header.length() == 0) {
                    continue;
                }
                // a zero-length chunk ends the stream
                if (header.compareTo("0") == 0) {
                    while (source.read() != -1)
                        ;
                    return -1;
                }
                // Header text that is not plain hex makes parseInt throw NumberFormatException out
                // of read().
                this.chunkLength = Integer.parseInt(header, 16);

                // The first body byte is returned here, so the count already stands at 1. A
                // one-byte chunk stays in header mode, and its CRLF is later skipped as a blank
                // line.
                this.chunkPos = 1;
                if (this.chunkLength != 1) {
                    this.atHeader = false;
                }

                return source.read();
            }
            while (c != -1);

            return -1;
        } else {
            int c = this.source.read();
            // chunkPos counts body bytes returned so far. Example: for length 3 the header read
            // returns byte 1, bytes 2 and 3 raise it to 2 and 3, and the third read also consumes
            // the line end.
            this.chunkPos++;

            // end of chunk: skip the trailing CRLF
            if (this.chunkPos == this.chunkLength) {
                this.atHeader = true;
                this.source.read();
                this.source.read();
            }

            return c;
        }
    }
}
