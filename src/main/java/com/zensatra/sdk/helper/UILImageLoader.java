/*
 * Serves the customer-service library's synchronous image requests from Universal Image Loader's
 * singleton, and returns null when that loader has not been initialised.
 */
package com.zensatra.sdk.helper;

import android.graphics.Bitmap;

import com.zensatra.common.log.JLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 七鱼客服的图片加载，交给 Universal Image Loader
 */
public class UILImageLoader implements UnicornImageLoader {
    private static final String TAG = "UILImageLoader";

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        if (!ImageLoader.getInstance().isInited()) {
            JLog.e(TAG, "loadImageSync error: ImageLoader not inited");
            return null;
        }
        // 宽高未知时按原图加载
        ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
        return ImageLoader.getInstance().loadImageSync(uri, size);
    }
}
