package unnamed;

/**
 * Plain holder for the server's description of a harvest.
 */
public final class ActionResult {
    public String message;
}
