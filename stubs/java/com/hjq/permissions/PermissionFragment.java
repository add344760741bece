package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (see XXPermissions): a headless fragment that asks for the
 * permissions, runtime ones in the system dialog and special ones on their settings page, and
 * hands the outcome to the interceptor.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    public static final String TAG = "XXPermissions";
    static final int REQUEST_CODE = 1025;

    private ArrayList<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private boolean asked;

    public static void launch(Activity activity, ArrayList<String> permissions,
                              IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (asked) return;
        asked = true;
        String special = null;
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (XXPermissions.isGranted(getActivity(), permission)) continue;
            String action = XXPermissions.settingsAction(permission);
            if (action != null) special = action;
            else runtime.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    ? Manifest.permission.WRITE_EXTERNAL_STORAGE : permission);
        }
        if (special != null) {
            startActivityForResult(new Intent(special, Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE);
        } else if (!runtime.isEmpty()) {
            requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        if (requestCode == REQUEST_CODE) finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) finish();
    }

    /** Reports what is granted now and what is not, then removes itself. */
    private void finish() {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (XXPermissions.isGranted(activity, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            // doNotAskAgain is always false in this stub, while XXPermissions sets it when a
            // denied permission can no longer be asked for.
            interceptor.deniedPermissionRequest(activity, permissions, denied, false, callback);
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
