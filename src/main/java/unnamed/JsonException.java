package unnamed;

/**
 * Thrown for JSON text that does not parse and for a value that is missing or of the wrong kind.
 */
public final class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
