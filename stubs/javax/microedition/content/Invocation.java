/*
 * Stand-in for a JSR 211 invocation: what a content handler is asked to do, and its status.
 */
package javax.microedition.content;

public class Invocation {

    public static final int INIT = 1;

    public static final int WAITING = 3;

    public static final int OK = 5;

    int status = INIT;

    private String url;

    private String type;

    private String action;

    private byte[] data;

    private boolean responseRequired = true;

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setResponseRequired(boolean responseRequired) {
        // Sets the flag in any status in this stub, unlike JSR 211, which throws
        // IllegalStateException once the invocation has left INIT.
        this.responseRequired = responseRequired;
    }

    public int getStatus() {
        return status;
    }
}
