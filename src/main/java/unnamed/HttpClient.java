package unnamed;

import com.sonyericsson.farm.KxMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Blocking HTTP GET and POST that return the response body, or null when the connection fails or
 * the server does not answer 200. It also keeps the online-check worker, which
 * ApiClient.resumeWorker re-arms.
 */
public final class HttpClient {

    /**
     * The online-check worker's HttpConnector.
     */
    public HttpConnector connector;

    /**
     * True from the moment a check is armed until its answer is in.
     */
    public boolean ready = false;

    /**
     * 0 from the moment a check is armed, 1 once it is answered, -1 when it failed.
     */
    public int state = 0;

    /**
     * How many online checks have been answered.
     */
    public int responseId = 0;

    /**
     * The text of the last online check's answer.
     */
    public String responseTag;

    public HttpClient(String onlineCheckUrl) {
        this.connector = new HttpConnector(this, onlineCheckUrl);
    }

    public final byte[] download(String url) {
        return request(url, "GET", null, null);
    }

    /**
     * Posts the record's body, with the record's contentType as its Content-Type.
     */
    public final byte[] post(String url, DataRecord record) {
        return request(url, "POST", record.contentType, record.body.getBytes());
    }

    public final byte[] post(String url, byte[] data) {
        return request(url, "POST", "application/octet-stream", data);
    }

    private byte[] request(String url, String method, String type, byte[] body) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = HttpConnector.open(url);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setRequestProperty("Content-Type", type);
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            // The host's connection has already taken any chunk framing off the body.
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } catch (Exception e) {
            if (KxMIDlet.Debug) {
                System.out.println("http error:" + e.toString());
            }
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
                ;
            }
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes of s, leaving letters, digits and "-_.*" as they are and
     * turning spaces into '+'. Null gives an empty string.
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return buffer.toString();
    }

    /**
     * The password as the login query carries it: URL-encoded, so the server reads back the same
     * text.
     */
    public static String encodePassword(String password) {
        return urlEncode(password);
    }

    /**
     * The text between the first start and the next end after it; the rest of s when no end
     * follows, and "" when start is not found.
     */
    public static String substringBetween(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) {
            return "";
        }
        i += start.length();
        int j = s.indexOf(end, i);
        return j < 0 ? s.substring(i) : s.substring(i, j);
    }

    /**
     * The text after the first separator found at or after fromIndex, or "" when there is none.
     */
    public static String substringAfter(String s, String separator, int fromIndex) {
        int i = s.indexOf(separator, fromIndex);
        return i < 0 ? "" : s.substring(i + separator.length());
    }
}
