// Stand-in for the Android support library's android.support.v4.content.ContextCompat: no registry
// reachable here serves the support library, so this small replacement has the one member called.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process, as the framework answers it. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
