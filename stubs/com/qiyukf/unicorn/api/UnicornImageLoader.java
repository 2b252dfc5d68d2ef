// Stand-in for Qiyu's (customer-service chat SDK) image-loader interface: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** Loads the chat's images; the app gives one to Unicorn.init. */
public interface UnicornImageLoader {

    /** The image at uri scaled to about width x height, or null when it cannot be had. */
    Bitmap loadImageSync(String uri, int width, int height);
}
