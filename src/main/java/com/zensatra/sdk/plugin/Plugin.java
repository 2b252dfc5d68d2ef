/*
 * Defines a plugin: four abstract methods give its name, version, category and data, and each
 * lifecycle hook has a default body that only logs the subclass's simple name. PluginCenter builds
 * each plugin by reflection, so a subclass needs an accessible no-argument constructor.
 * PluginCenter keys plugins by getName, filters them by getCategory and forwards host lifecycle
 * calls to every plugin. A subclass overrides only the hooks it needs.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zensatra.common.log.JLog;

import java.util.HashMap;

/**
 * 插件基类：PluginCenter 按配置创建，并把生命周期转发给每个插件
 */
public abstract class Plugin {
    private static final String TAG = "Plugin";

    //插件名，PluginExecutor 按名查找
    public abstract String getName(Context context);

    /**
     * PluginCenter only logs the version on load, after the name, as in "name v3".
     */
    public abstract int getVersion(Context context);

    //插件类别，如 "analytics"
    public abstract String getCategory(Context context);

    /**
     * PluginCenter.getData returns this value unchanged, so a null from a plugin reaches the
     * caller as null.
     */
    public abstract HashMap<String, String> getData(Context context);

    // 以下生命周期默认只记日志，插件按需覆盖

    public void onCreate(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onCreate");
    }

    public void onPause(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onPause");
    }

    public void onResume(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onResume");
    }

    public void onRestart(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onRestart");
    }

    public void onStart(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onStart");
    }

    public void onStop(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onStop");
    }

    public void onDestroy(Context context) {
        JLog.d(TAG, getClass().getSimpleName() + " onDestroy");
    }

    public void onNewIntent(Intent intent) {
        JLog.d(TAG, getClass().getSimpleName() + " onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JLog.d(TAG, getClass().getSimpleName() + " onActivityResult: " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        JLog.d(TAG, getClass().getSimpleName() + " onConfigurationChanged");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        JLog.d(TAG, getClass().getSimpleName() + " onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle outState) {
        JLog.d(TAG, getClass().getSimpleName() + " onSaveInstanceState");
    }
}
