package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class ContentInvoker {

    /**
     * Blocks the caller, polling every 20 ms while the invocation is WAITING. Any exception
     * from the registry or the invocation returns false.
     */
    public static boolean send(boolean invoke, String url, byte[] data, Class clazz) {
        try {
            System.out.println("Invoke");
            Registry registry = Registry.getRegistry(clazz.getName());
            Invocation invocation = new Invocation();
            invocation.setURL(url);
            invocation.setData(data);
            invocation.setType("KXHS:");
            invocation.setAction("send");
            invocation.setResponseRequired(false);
            registry.invoke(invocation);
            // poll until the invocation leaves WAITING
            do {
                try {
                    Thread.sleep(20);
                } catch (Exception ignored) {
                    ;
                }
            } while (invocation.getStatus() == Invocation.WAITING);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
