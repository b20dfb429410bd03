package unnamed;

/**
 * Runs one online check on a thread of its own and hands the answer to the connector's client:
 * the answer's number and text go to responseId and responseTag, and state becomes 1, or -1 when
 * the check fails. Threads waiting on the client are woken either way.
 */
public final class ResponseDispatcher implements Runnable {

    private HttpConnector connector;

    private int responseId;

    /**
     * responseId and responseTag are the client's last answer; the new one is numbered next, and
     * replaces the tag.
     */
    public ResponseDispatcher(HttpConnector connector, int responseId, String responseTag) {
        this.connector = connector;
        this.responseId = responseId;
        new Thread(this).start();
    }

    public final void run() {
        HttpClient client = this.connector.client;
        byte[] data = client.download(this.connector.url + "?id=" + (this.responseId + 1));
        synchronized (client) {
            client.ready = false;
            if (data == null) {
                client.state = -1;
            } else {
                client.state = 1;
                client.responseId = this.responseId + 1;
                client.responseTag = new String(data);
            }
            client.notifyAll();
        }
    }
}
