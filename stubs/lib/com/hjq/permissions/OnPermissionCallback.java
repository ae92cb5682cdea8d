// Stand-in for the XXPermissions library's result callback: a plain version written from the SDK's calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all were granted; all is true when every asked permission is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were refused; never is true when one was refused for good ("don't ask again"). */
    void onDenied(List<String> permissions, boolean never);
}
