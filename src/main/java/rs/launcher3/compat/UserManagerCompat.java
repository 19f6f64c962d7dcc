/*
 * Wraps the system UserManager: getInstance builds a new wrapper on the application context on
 * every call, and getUserProfiles passes the call straight through.
 */
package rs.launcher3.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

public class UserManagerCompat {
    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static UserManagerCompat getInstance(Context context) {
        return new UserManagerCompat(context.getApplicationContext());
    }

    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }
}
