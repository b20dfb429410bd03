package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens HTTP connections. An instance is the online-check worker's connector: the client it
 * reports to and the URL it checks.
 */
public final class HttpConnector {

    final HttpClient client;

    final String url;

    HttpConnector(HttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public static HttpConnection open(String url) throws IOException {
        return (HttpConnection) Connector.open(url);
    }
}
