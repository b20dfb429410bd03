package unnamed;

/**
 * Constructed once when DataHolder loads; nothing reads it.
 */
public final class Bootstrap {
}
