// Small working replacement for XXPermissions (com.hjq.permissions), written from the app's calls: asks Android for
// runtime permissions through a headless fragment and reports the granted and denied lists. MANAGE_EXTERNAL_STORAGE is
// the all-files access (API 30+), which no dialog can grant: while it is not allowed it is reported as denied for good.
package com.hjq.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                granted.add(permission);
            } else if (isAllFilesAccess(permission)) {
                // Never asked here: XXPermissions itself opens the all-files settings page for
                // this and reports on return, while this stub reports it denied at once.
                denied.add(permission);
            } else {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            report(activity, callback, granted, denied);
            return;
        }
        // The request runs in an androidx fragment, so the activity must be a FragmentActivity
        // here, where XXPermissions takes any Activity.
        RequestFragment fragment = new RequestFragment();
        fragment.ask = ask;
        fragment.granted = granted;
        fragment.denied = denied;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        for (String permission : permissions) {
            if (isAllFilesAccess(permission) && !isGranted(activity, permission)) {
                action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
            }
        }
        activity.startActivity(new Intent(action, uri));
    }

    private static boolean isAllFilesAccess(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    // Before API 30 all-files access is the plain storage permission.
    private static String askedName(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                ? "android.permission.WRITE_EXTERNAL_STORAGE" : permission;
    }

    private static boolean isGranted(Context context, String permission) {
        if (isAllFilesAccess(permission)) {
            int mode = context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                    && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, askedName(permission)) == PackageManager.PERMISSION_GRANTED;
    }

    private static void report(Activity activity, OnPermissionCallback callback, List<String> granted, List<String> denied) {
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                if (isAllFilesAccess(permission)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(activity, askedName(permission))) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
        }
    }

    public static class RequestFragment extends Fragment implements ActivityResultCallback<Map<String, Boolean>> {
        List<String> ask, granted, denied;
        OnPermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            String[] names = new String[ask.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = askedName(ask.get(i));
            }
            launcher.launch(names);
        }

        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            if (callback == null) {
                return;
            }
            for (String permission : ask) {
                Boolean ok = result.get(askedName(permission));
                (ok != null && ok ? granted : denied).add(permission);
            }
            OnPermissionCallback callback = this.callback;
            this.callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(requireActivity(), callback, granted, denied);
        }
    }
}
