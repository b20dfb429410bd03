package unnamed;

/**
 * Plain holder for one system message; text fields start null and action false.
 */
public final class SystemMessage {
    public String appId;
    public String content;
    public String messageId;
    public boolean action;
    public String time;
}
