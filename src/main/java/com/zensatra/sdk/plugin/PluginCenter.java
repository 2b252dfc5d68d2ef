/*
 * Builds the plugin set once from an assets config and shares it through static state. load
 * instantiates each listed class by reflection, registers it under getName and calls onCreate; a
 * class that fails is logged and skipped. Forwarders and category lookups iterate a copy taken
 * under the class lock, so plugin callbacks run without holding it. destroyAll clears the set and
 * the loaded flag so that load can build a fresh set.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 插件中心：按 assets 中的配置创建插件（每行一个插件类名，# 开头为注释），并转发生命周期
 */
public class PluginCenter {
    private static final String TAG = "PluginCenter";
    private static final String CONFIG_FILE = "jzyx_plugins.cfg";

    /**
     * LinkedHashMap keeps config order, so lifecycle calls reach plugins in line order; a later
     * plugin with a duplicate name replaces the earlier one but keeps its slot.
     */
    private static final LinkedHashMap<String, Plugin> mPlugins = new LinkedHashMap<>();
    private static boolean isLoaded = false;

    /**
     * 只加载一次，destroyAll 之后可重新加载
     */
    public static synchronized void load(Context context) {
        if (isLoaded) {
            return;
        }
        // The flag is set before the config is read, so a config that cannot be read or lists
        // nothing still counts as loaded until destroyAll.
        isLoaded = true;
        for (String className : readConfig(context)) {
            try {
                Plugin plugin = (Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
                // The plugin is registered before onCreate, so if onCreate throws, the error is
                // logged but the plugin stays in the map and still receives later lifecycle calls.
                mPlugins.put(plugin.getName(context), plugin);
                plugin.onCreate(context);
                JLog.d(TAG, "load plugin: " + plugin.getName(context) + " v" + plugin.getVersion(context));
            } catch (Exception e) {
                JLog.e(TAG, "load plugin error: " + className, e);
            }
        }
    }

    private static ArrayList<String> readConfig(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // try-with-resources closes the reader and the asset stream; on a missing file or a read
        // error, the IOException is logged and the names read so far are returned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so "  # note" is skipped as a comment and "  com.a.B  "
                // yields "com.a.B".
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                    names.add(line);
                }
            }
        } catch (IOException e) {
            JLog.e(TAG, "read " + CONFIG_FILE + " error: ", e);
        }
        return names;
    }

    static synchronized Plugin getPlugin(String name) {
        return mPlugins.get(name);
    }

    /**
     * The forwarders iterate this copy without the lock, so a load or destroyAll on another thread
     * cannot change the list in the middle of a loop.
     */
    private static synchronized ArrayList<Plugin> plugins() {
        return new ArrayList<>(mPlugins.values());
    }

    public static ArrayList<Plugin> pluginsWithCategory(Context context, String category) {
        ArrayList<Plugin> list = new ArrayList<>();
        for (Plugin plugin : plugins()) {
            // TextUtils.equals accepts null on either side, so a null category matches only
            // plugins whose category is also null.
            if (TextUtils.equals(category, plugin.getCategory(context))) {
                list.add(plugin);
            }
        }
        return list;
    }

    public static HashMap<String, String> getData(Context context, String name) {
        Plugin plugin = getPlugin(name);
        // Returns null both for an unknown name and for a plugin whose getData returns null.
        return plugin != null ? plugin.getData(context) : null;
    }

    public static void pluginsPause(Context context) {
        for (Plugin plugin : plugins()) {
            plugin.onPause(context);
        }
    }

    public static void pluginsResume(Context context) {
        for (Plugin plugin : plugins()) {
            plugin.onResume(context);
        }
    }

    public static void pluginsRestart(Context context) {
        for (Plugin plugin : plugins()) {
            plugin.onRestart(context);
        }
    }

    public static void pluginsStart(Context context) {
        for (Plugin plugin : plugins()) {
            plugin.onStart(context);
        }
    }

    public static void pluginsStop(Context context) {
        for (Plugin plugin : plugins()) {
            plugin.onStop(context);
        }
    }

    public static void newIntentAll(Intent intent) {
        for (Plugin plugin : plugins()) {
            plugin.onNewIntent(intent);
        }
    }

    public static void activityResultAll(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void configurationChangedAll(Configuration newConfig) {
        for (Plugin plugin : plugins()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public static void restoreInstanceStateAll(Bundle savedInstanceState) {
        for (Plugin plugin : plugins()) {
            plugin.onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void saveInstanceStateAll(Bundle outState) {
        for (Plugin plugin : plugins()) {
            plugin.onSaveInstanceState(outState);
        }
    }

    /**
     * 销毁全部插件并清空，下次 load 重新创建
     */
    public static void destroyAll(Context context) {
        ArrayList<Plugin> list;
        // The map is copied and cleared under the lock, and onDestroy runs after the lock is
        // released, so a plugin's onDestroy never runs while holding the class lock.
        synchronized (PluginCenter.class) {
            list = new ArrayList<>(mPlugins.values());
            mPlugins.clear();
            isLoaded = false;
        }
        for (Plugin plugin : list) {
            plugin.onDestroy(context);
        }
    }
}
