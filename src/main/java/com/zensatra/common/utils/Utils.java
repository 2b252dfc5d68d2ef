package com.zensatra.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zensatra.common.log.JLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Assorted helpers: text codings, signing, app start and view slides.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Base64 text to UTF-8 text; "" when s is empty or not Base64.
     */
    public static String decodeToString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            JLog.e(TAG, "decodeToString: not base64", e);
            return "";
        }
    }

    /**
     * The i-th piece (from 0) of s split on sep: ("1.1.8", ".", 2) gives "8"; "" when there is none.
     */
    public static String getStrIndex(String s, String sep, int i) {
        if (s == null || TextUtils.isEmpty(sep) || i < 0) {
            return "";
        }
        String[] pieces = s.split(Pattern.quote(sep), -1);
        return i < pieces.length ? pieces[i] : "";
    }

    /**
     * Keys in ascending order, "k=v" joined by "&". With encode, values are URL-encoded in charset.
     */
    public static String formatUrlParam(Map<String, Object> params, String charset, boolean encode) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object v = params.get(key);
            String value = v == null ? "" : v.toString();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, charset);
                } catch (UnsupportedEncodingException e) {
                    JLog.e(TAG, "formatUrlParam: charset " + charset, e);
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String encodeToMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            JLog.e(TAG, "encodeToMD5", e);
            return "";
        }
    }

    /**
     * The value of name in "a=1&b=2" or in map text "{a=1, b=2}"; "" when absent.
     */
    public static String getValueByName(String data, String name) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(name)) {
            return "";
        }
        String text = data.trim();
        String separator = "&";
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
            separator = ",";
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return "";
    }

    /**
     * Starts the launcher activity of the installed app pkg.
     */
    public static void startPackageName(Activity activity, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            JLog.e(TAG, "startPackageName: not installed " + pkg);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shows a hidden view sliding up from below its place. Does nothing while it is visible.
     */
    public static void bottomMoveToViewLocation(View view, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Slides a visible view down out of sight and hides it. Does nothing while it is hidden.
     */
    public static void moveToViewBottom(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(anim);
        // A parent keeps drawing a gone child while its animation runs.
        view.setVisibility(View.GONE);
    }
}
