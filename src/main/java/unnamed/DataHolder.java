/*
 * Converts small records to and from byte arrays with DataOutputStream and DataInputStream: a
 * settings header closed by a fixed marker, a counted int list, a three-string record with a
 * length-prefixed payload, and a name-plus-bytes blob. Each method builds its own streams, turns
 * any exception into a null result and closes the streams on both paths. readHeader and
 * writeHeader must keep the same field order.
 */
package unnamed;

import com.sonyericsson.farm.KxMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DataHolder {

    static {
        // Runs once when the class is first initialized, before any of these static methods
        // executes.
        new Bootstrap();
    }

    /**
     * Reads two strings, a boolean, an int, two booleans and the marker, in writeHeader's order. A
     * null array, truncated data or malformed UTF is caught and yields null.
     */
    public static ConfigData readHeader(byte[] data) {
        ByteArrayInputStream byteStream = null;
        DataInputStream in = null;
        ConfigData config = null;

        try {
            config = new ConfigData();
            byteStream = new ByteArrayInputStream(data);
            in = new DataInputStream(byteStream);
            config.primaryText = in.readUTF();
            config.secondaryText = in.readUTF();
            config.enabled = in.readBoolean();
            config.value = in.readInt();
            config.active = in.readBoolean();
            config.option = in.readBoolean();
            config.magic = in.readUTF();
            in.close();
            byteStream.close();
            in = null;
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
                ;
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception ignored) {
                ;
            }

            return null;
        }

        // data whose trailer is not the magic marker that writeHeader writes is rejected
        if (config.magic == null || config.magic.compareTo("JW_MAGIC") != 0) {
            config = null;
        }

        return config;
    }

    /**
     * Null texts are stored as empty strings, so a round trip through readHeader returns "" rather
     * than null. Example: ("a", null, true, 5, false, true) gives 22 bytes: 3 for "a", 2 for the
     * empty string, 1+4+1+1 for the flags and int, and 10 for the marker. A string whose encoded
     * form exceeds 65535 bytes makes writeUTF throw, and the method returns null.
     */
    public static byte[] writeHeader(String primaryText, String secondaryText, boolean enabled, int value, boolean active, boolean option) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream out = null;
        byte[] result = null;

        try {
            byteStream = new ByteArrayOutputStream();
            out = new DataOutputStream(byteStream);
            if (primaryText == null) {
                out.writeUTF("");
            } else {
                out.writeUTF(primaryText);
            }

            if (secondaryText == null) {
                out.writeUTF("");
            } else {
                out.writeUTF(secondaryText);
            }

            out.writeBoolean(enabled);
            out.writeInt(value);
            out.writeBoolean(active);
            out.writeBoolean(option);
            out.writeUTF("JW_MAGIC");
            out.flush();
            result = byteStream.toByteArray();
            out.close();
            out = null;
            byteStream.close();
            byteStream = null;
            return result;
        } catch (Exception e) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                ;
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception ignored) {
                ;
            }

            return null;
        }
    }

    /**
     * Writes the count, then each value as a 4-byte big-endian int. Null and empty arrays both
     * become the single int -1. Example: {7, 9} gives 12 bytes holding 2, 7, 9. A caught exception
     * leaves the result null.
     */
    public static byte[] encodeInts(int[] values) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream out = null;
        byte[] result = null;

        try {
            byteStream = new ByteArrayOutputStream();
            out = new DataOutputStream(byteStream);
            if (values != null && values.length >= 1) {
                out.writeInt(values.length);

                for (int i = 0; i < values.length; ++i) {
                    out.writeInt(values[i]);
                }
            } else {
                out.writeInt(-1);
            }

            out.flush();
            result = byteStream.toByteArray();
        } catch (Exception e) {
            ;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                ;
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception ignored) {
                ;
            }

        }

        return result;
    }

    /**
     * Layout: three modified-UTF strings with nulls written as empty, then the payload length and
     * bytes, or -1 for a null payload. Example: all strings null and a 3-byte payload give
     * 2+2+2+4+3 = 13 bytes.
     */
    public static byte[] encodeRecord(String first, String second, String third, byte[] payload) {
        // KxMIDlet.Debug only gates the console traces; it does not change the output.
        if (KxMIDlet.Debug) {
            System.out.println("start getData");
        }

        ByteArrayOutputStream byteStream = null;
        DataOutputStream out = null;
        byte[] result = null;

        try {
            byteStream = new ByteArrayOutputStream();
            out = new DataOutputStream(byteStream);
            if (first == null) {
                out.writeUTF("");
            } else {
                out.writeUTF(first);
            }

            if (second == null) {
                out.writeUTF("");
            } else {
                out.writeUTF(second);
            }

            if (third == null) {
                out.writeUTF("");
            } else {
                out.writeUTF(third);
            }

            if (payload == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(payload.length);
                out.write(payload);
            }

            out.flush();
            result = byteStream.toByteArray();
        } catch (Exception e) {
            if (KxMIDlet.Debug) {
                System.out.println("there is error when getData:" + e.toString());
            }

            result = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                ;
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception ignored) {
                ;
            }

        }

        return result;
    }

    /**
     * Expects one UTF name followed by a length-prefixed byte block. A stored length of -1 gives
     * null data, and 0 gives an empty array.
     */
    public static NamedBlob decodeBlob(byte[] data) {
        if (data == null) {
            return null;
        } else {
            ByteArrayInputStream byteStream = null;
            DataInputStream in = null;

            try {
                byteStream = new ByteArrayInputStream(data);
                in = new DataInputStream(byteStream);
                NamedBlob blob = new NamedBlob();
                blob.name = in.readUTF();
                int length;
                if ((length = in.readInt()) == -1) {
                    blob.data = null;
                } else if (length < 0 || length > in.available()) {
                    return null;
                } else {
                    blob.data = new byte[length];
                    // Reading from a byte array returns every requested byte that is available,
                    // and the check above ensures they all are.
                    in.read(blob.data);
                }

                return blob;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (byteStream != null) {
                        byteStream.close();
                    }
                } catch (Exception ignored) {
                    ;
                }

                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ignored) {
                    ;
                }

            }
        }
    }
}
