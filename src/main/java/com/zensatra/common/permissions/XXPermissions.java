/*
 * Requests Android runtime permissions through a builder: with holds the activity, permission sets
 * the names, and request works out which are still denied. If none are denied, the callback is
 * answered at once on the caller's thread. Below Android 6 the denied ones are reported as denied
 * for good. Otherwise a PermissionFragment with no view is added; it asks the system in onCreate,
 * sorts the answer, reports it once and removes itself. startPermissionActivity opens the settings
 * page for permissions that can no longer be asked for.
 */
package com.zensatra.common.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.zensatra.common.log.JLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request: with(activity).permission(perms).request(callback).
 */
@SuppressWarnings("deprecation")
public class XXPermissions {

    private static final String TAG = "XXPermissions";
    /**
     * The caller's onActivityResult tells the settings return apart by this code. It differs from
     * the fragment's 1025.
     */
    private static final int SETTINGS_REQUEST_CODE = 1024;
    private static final String FRAGMENT_TAG = "jz_permission_fragment";

    private final Activity mActivity;
    /**
     * With no call to permission, nothing is denied, so request answers hasPermission with an
     * empty list and true.
     */
    private String[] mPermissions = new String[0];

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * A null array becomes empty. Any other array is stored as given.
     */
    public XXPermissions permission(String[] permissions) {
        mPermissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    /**
     * When everything is granted already the callback answers at once; otherwise the system is
     * asked through a headless fragment added to the activity.
     */
    public void request(OnPermission callback) {
        List<String> denied = getDenied(mActivity, mPermissions);
        if (denied.isEmpty()) {
            if (callback != null) {
                // The granted list is a new list holding every requested name.
                callback.hasPermission(new ArrayList<>(Arrays.asList(mPermissions)), true);
            }
            return;
        }
        // Before Android 6 permissions come with the install: nothing can be asked for at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                // quick is true here, so the caller knows only the settings page can grant these
                // permissions.
                callback.noPermission(denied, true);
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray(PermissionFragment.KEY_PERMISSIONS, mPermissions);
        fragment.setArguments(args);
        // The callback is a plain field, not an argument, so it lives only as long as this
        // fragment object. That is why onCreate checks it.
        fragment.mCallback = callback;
        FragmentManager fm = mActivity.getFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The fragment's onCreate, and with it the system request, runs when the
        // transaction executes, not during this call.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * True for a null or empty array, because getDenied then returns an empty list.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    /**
     * Opens this app's system settings page; the activity gets onActivityResult with 1024.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        JLog.d(TAG, "open settings for " + permissions);
        // Opens this app's details page through a "package" URI. If no activity handles it, the
        // general settings page opens under the same request code.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), SETTINGS_REQUEST_CODE);
        }
    }

    /**
     * Keeps the input order, and a name listed twice shows up twice.
     */
    private static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Receives the system's answer, reports it once and removes itself: all granted or some
     * granted as hasPermission, none granted as noPermission.
     */
    public static class PermissionFragment extends Fragment {

        static final String KEY_PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 1025;

        OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are restored with the fragment, but the callback is not, so only the
            // callback tells a fresh fragment from a restored one.
            String[] permissions = getArguments() == null ? null : getArguments().getStringArray(KEY_PERMISSIONS);
            // A fragment restored by the system has lost its callback: nothing to answer.
            if (mCallback == null || permissions == null) {
                detach();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes are not this fragment's and are ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An interrupted request answers with empty arrays: count it as a denial of all.
            if (permissions.length == 0 && getArguments() != null) {
                permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            }
            OnPermission callback = mCallback;
            // The callback is cleared before reporting, so a second result cannot report twice.
            mCallback = null;
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // For example, [CAMERA, LOCATION] with results [GRANTED, DENIED] gives granted
            // [CAMERA] and denied [LOCATION], which becomes hasPermission([CAMERA], false). With
            // no results at all, every name lands in denied.
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, no rationale means the system will not ask again.
                    if (activity != null && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        quick = true;
                    }
                }
            }
            // The fragment removes itself before calling back, so it is gone even if the callback
            // throws.
            detach();
            if (callback == null) {
                return;
            }
            // quick reaches the caller only when nothing was granted. A partial grant reports only
            // whether all were granted.
            if (granted.isEmpty()) {
                callback.noPermission(denied, quick);
            } else {
                callback.hasPermission(granted, denied.isEmpty());
            }
        }

        private void detach() {
            // getFragmentManager can be null once the fragment is no longer attached, so removal
            // is skipped then.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
