package com.zensatra.common.utils;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the files channel packaging writes into the app's package.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The text of META-INF/&lt;name&gt; in the installed package, or "" when there is none. Looks in
     * the package file first, then through the app's class loader, which serves the same entries.
     */
    public static String getMetaInfStr(Context context, String name) {
        String entryName = "META-INF/" + name;
        String sourceDir = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (sourceDir != null) {
            try (ZipFile zip = new ZipFile(sourceDir)) {
                ZipEntry entry = zip.getEntry(entryName);
                if (entry != null) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        return readText(in);
                    }
                }
            } catch (IOException e) {
                JLog.d(TAG, "getMetaInfStr: no package file " + sourceDir + ": " + e);
            }
        }
        ClassLoader loader = context.getClassLoader();
        if (loader != null) {
            try (InputStream in = loader.getResourceAsStream(entryName)) {
                if (in != null) {
                    return readText(in);
                }
            } catch (IOException e) {
                JLog.e(TAG, "getMetaInfStr: read " + entryName + " failed", e);
            }
        }
        return "";
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8).trim();
    }
}
