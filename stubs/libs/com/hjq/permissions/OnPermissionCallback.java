// Small working replacement for XXPermissions (com.hjq.permissions), written from the app's calls: the request's result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
