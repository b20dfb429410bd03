/*
 * Stand-in for the JSR 211 content handler registry, which no registry serves. invoke() hands the
 * invocation to the installed suite whose JAD declares a MicroEdition-Handler-n for its type,
 * starts that suite, and completes the invocation.
 */
package javax.microedition.content;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;

import java.io.IOException;

public class Registry {

    /** The invocation that a handler was handed last. */
    public static Invocation last;

    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    /** Throws when no installed suite handles the invocation's type. */
    public boolean invoke(Invocation invocation) throws IOException {
        for (Application application : ApplicationManager.getApplicationManager().getApplications()) {
            for (int n = 1; application.getProperty("MicroEdition-Handler-" + n) != null; n++) {
                String[] handler = application.getProperty("MicroEdition-Handler-" + n).split(",");
                if (handler.length > 1 && handler[1].trim().equals(invocation.getType())) {
                    invocation.status = Invocation.WAITING;
                    application.start();
                    last = invocation;
                    invocation.status = Invocation.OK;
                    return true;
                }
            }
        }
        throw new IOException("no content handler for " + invocation.getType());
    }
}
