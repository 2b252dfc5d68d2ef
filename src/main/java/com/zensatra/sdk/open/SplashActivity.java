/*
 * Abstract launch screen that gates entry to the game. On first run it shows a privacy web dialog,
 * then checks three runtime permissions. Only after both pass does it collect device identifiers
 * for analytics and call the subclass's gotoGame. The first-run flag lives in the SDK's private
 * shared preferences and is cleared only when the privacy dialog is confirmed. When isMandatory is
 * true, refusals either block with a settings dialog or end the process; otherwise the flow moves
 * on regardless.
 */
package com.zensatra.sdk.open;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.widget.CenterWebViewDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SplashActivity extends Activity {
    private AlertDialog permissionDialog;
    /**
     * The same three permissions JZYXSDK.init requests; checkPermission and the refused-list
     * calculation both use this array.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private CenterWebViewDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the call matters here; the returned instance is not kept.
        AnalyticsManager.getInstance(this);

        // Skips the preload when the library is already loaded, for example by
        // JZYXApplication.onCreate.
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad(this);//预加载OAID
        }
        final SharedPreferences sp = this.getSharedPreferences(JZAPI.SDK_SP_NAME, Activity.MODE_PRIVATE);
        AnalyticsManager.SplashOnCreate(this, null);
        // Defaults to true, so a fresh install or cleared app data shows the privacy dialog.
        boolean isFirstRun = sp.getBoolean(JZAPI.SDK_IS_FIRSTRUN, true);
        if (isFirstRun) {
            privacyDialog = CenterWebViewDialog.newInstance(this, JZAPI.API_PRIVACY, ToastClass.getInstance(this), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE2);
            privacyDialog.setListener(new DialogListener() {
                @Override
                public void onSuccess(String msg) {
                    // Any message other than confirm or quit leaves the dialog open and does
                    // nothing.
                    if (ToastClass.TOAST_DISMISS_CONFIRM.equals(msg)) {
                        // 新建一个Editor对象
                        SharedPreferences.Editor se = sp.edit();
                        // 往Editor中添加一条布尔型数据，提交给系统保存
                        se.putBoolean(JZAPI.SDK_IS_FIRSTRUN, false);
                        //很重要的一步，提交保存
                        se.commit();
                        privacyDialog.dismiss();
                        checkPermission();
                    } else if (ToastClass.TOAST_DISMISS_QUIT.equals(msg)) {
                        exit();
                    }
                }

                @Override
                public void onFail(String msg) {
                    exit();
                }

                @Override
                public void onCancel(String msg) {
                    exit();
                }
            });
        } else {
            checkPermission();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.SplashResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.SplashPause(this);
    }

    public abstract void gotoGame();

    public static final String TAG = "SplashActivity";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 1024 re-runs the permission check, so permissions granted in
        // settings let the splash continue.
        if (requestCode == 1024) {
            checkPermission();
        }
    }

    private void checkPermission() {

        if (!JZYXSDK.hasPermission(this, permissions)) {//整个app先获取到读写权限
            JZYXSDK.getPermission(this, permissions, new IPermissionListener() {
                @Override
                public void hasPermission(List<String> permissions, boolean isAll) {
                    // Only a full grant ends the splash here, with a fade transition; a partial
                    // grant goes to the refusal dialog.
                    if (isAll) {
                        splashEnd();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // Example: requested [PHONE, WRITE, READ] and granted [PHONE] leave
                        // refused as [WRITE, READ], so the hint names only storage.
                        List<String> refused = new ArrayList<>(Arrays.asList(SplashActivity.this.permissions));
                        refused.removeAll(permissions);
                        showPermissionDialog(refused);
                    }
                }

                @Override
                public void noPermission(List<String> permissions, boolean quick) {

                    showPermissionDialog(permissions);
                }
            });

        } else {//已有授权，直接结束闪屏
            splashEnd();
        }
    }

    private void showPermissionDialog(List<String> permissions) {
        // Non-mandatory mode skips the dialog and ends the splash even with permissions missing.
        if (JZYXApplication.getApplication().isMandatory()) {
            // The dialog is built once and reused, so its message and button keep the first
            // refused list passed in.
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(this)
                        .setTitle("授权提醒")
                        .setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                // Consumes back presses; together with setCancelable(false), the
                                // positive button is the only way out.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        })
                        .setMessage(getPermissionHint(this, permissions))
                        .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                XXPermissions.startPermissionActivity(SplashActivity.this, permissions);
                            }
                        }).create();
            }

            // Prevents a second show when checkPermission runs again while the dialog is still
            // visible.
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            splashEnd();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        super.onDestroy();
    }

    protected String getPermissionHint(Context context, List<String> permissions) {
        // A null or empty list gets the generic manual-grant message.
        if (permissions == null || permissions.isEmpty()) {
            return "获取权限失败，请手动授予权限";
        }
        List<String> hints = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Both storage permissions map to one label. hints keeps first-seen order without
                // duplicates, and permissions outside these three add nothing.
                case Manifest.permission.READ_EXTERNAL_STORAGE: {
                    String hint = "存储权限";
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case Manifest.permission.READ_PHONE_STATE: {
                    String hint = "电话权限";
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
            }
        }
        // Example: [WRITE, READ, PHONE] builds "存储权限、电话权限 " with a trailing space, which becomes
        // the format argument of the common_permission string resource.
        if (!hints.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String text : hints) {
                if (builder.length() == 0) {
                    builder.append(text);
                } else {
                    builder.append("、");
                    builder.append(text);
                }
            }
            builder.append(" ");
            return context.getString(InflaterUtils.getIdByName(this, "string", "common_permission"), builder.toString());
        }
        return "获取权限失败，请手动授予权限";
    }

    private void preInit() {
        // CacheHelper must be initialized with this context before its getters run.
        CacheHelper.getInstance().init(this);
        String imei = CacheHelper.getInstance().getImei();
        String model = CacheHelper.getInstance().getPhoneModel();
        String mnc = DeviceUtil.getOperator(this);
        String os = CacheHelper.getInstance().getSysOs();
        String size = CacheHelper.getInstance().getScreenSize();
        String androidid = CacheHelper.getInstance().getAndroidid();
        // Only androidid and imei go into the PreInit analytics payload.
        HashMap<String, Object> amap = new HashMap<>();
        amap.put("androidid", androidid);
        amap.put("imei", imei);
        AnalyticsManager.PreInit(this, amap);
    }

    /**
     * Called only from the privacy dialog listener, where privacyDialog is set. In mandatory mode the
     * process is killed. Otherwise the refusal is ignored and the flow continues to permissions
     * without storing firstrun, so the dialog returns on the next launch.
     */
    private void exit() {
        if (JZYXApplication.getApplication().isMandatory()) {
            System.exit(0);
        } else {
            privacyDialog.dismiss();
            checkPermission();
        }
    }

    private void splashEnd() {
        // preInit runs before gotoGame, so the cache and analytics pre-init happen before the
        // subclass proceeds.
        preInit();
        gotoGame();
    }
}
