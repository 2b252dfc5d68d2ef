/*
 * Guesses whether the app runs on an emulator by lower-casing the device's build fields and
 * matching them against fixed prefixes and substrings, then against a list of virtual board
 * hardware names. It does not score or weigh the checks, so any one hit makes the answer true. The
 * result is written to the debug log along with the fingerprint and hardware, and then returned.
 */
package com.zensatra.common.emulator;

import android.content.Context;
import android.os.Build;

import com.zensatra.common.log.JLog;

import java.util.Locale;

/**
 * Emulator detection from the device's build properties.
 */
public class EmuCheckUtil {

    private static final String TAG = "EmuCheckUtil";

    // Hardware names of emulators' virtual boards (goldfish/ranchu: the SDK emulator; vbox86:
    // Genymotion and VirtualBox based players; the rest: common Android players).
    private static final String[] EMU_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm", "android_x86"};

    public static boolean mayOnEmulator(Context context) {
        // Every field goes through lower, so a null field becomes "" and matches nothing, and the
        // ROOT locale keeps lower-casing the same in every language setting.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String board = lower(Build.BOARD);

        // The brand and device checks count only together. The product rules are an exact "sdk", a
        // prefix "sdk_" (for example "sdk_gphone_x86") or "_sdk" anywhere (for example
        // "google_sdk").
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk") || product.startsWith("sdk_") || product.contains("_sdk")
                || product.contains("emulator") || product.contains("vbox")
                || board.contains("nox");
        // The loop can only set the flag to true and never clears it, so a hardware value of
        // "ranchu" makes the answer true whatever the checks above found.
        for (String name : EMU_HARDWARE) {
            if (hardware.contains(name)) {
                emulator = true;
            }
        }
        JLog.d(TAG, "mayOnEmulator " + emulator + " (" + fingerprint + ", " + hardware + ")");
        return emulator;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
