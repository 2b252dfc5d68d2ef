/*
 * Application subclass that, at process start, preloads OAID support, reports an analytics startup
 * event, configures and starts the X5 web engine, stores itself as a static singleton and then
 * initializes the customer-service library. Other SDK classes reach the static instance through
 * getApplication to call isMandatory. isMandatory reads the "data" entry of the package meta info
 * and decides whether permission and privacy refusals are enforced.
 */
package com.zensatra.sdk.open;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zensatra.common.utils.FileUtil;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.helper.UILImageLoader;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

import org.json.JSONObject;

public class JZYXApplication extends Application {

    private static JZYXApplication instance;

    public static JZYXApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // OAID preload runs first, before analytics receives the startup event.
        OAIDSDKHelper.preLoad(this);//预加载OAID
        HashMap<String, Object> amap = new HashMap<>();
        String meta = "";
        // Both branches report ApplicationOnCreate. Only the non-empty branch decodes the params,
        // hands them and this context to JZCore and JZInfo, and sends them as analytics_data; the
        // other branch sends the literal string "null".
        if (!TextUtils.isEmpty(meta)) {
            String params = Utils.decodeToString(meta);
            JZCore.getInstance().setAppContext(this);
            JZInfo.getInstance().setAppParams(params);
            amap.put("analytics_data", params);
            AnalyticsManager.getInstance(this).ApplicationOnCreate(this, amap);
        } else {
            amap.put("analytics_data", "null");
            AnalyticsManager.getInstance(this).ApplicationOnCreate(this, amap);
        }
        //在调用TBS初始化、创建WebView之前进行如下配置
        QbSdk.setDownloadWithoutWifi(true);
        // These X5 settings are applied before initX5Environment below, which is the order the
        // preceding comment requires.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Both callback bodies are empty, so the X5 init outcome is not acted on here.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isSuccess) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // instance is assigned only here, after X5 setup, so getApplication returns null to any
        // caller that runs earlier in onCreate.
        instance = this;
        qyInit(this);

    }

    //初始化七鱼
    public void qyInit(Context context) {
        // ImageLoader is initialized before Unicorn because Unicorn is handed a UILImageLoader. An
        // exception from either call is swallowed, so a failure leaves no trace.
        try {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            Unicorn.init(context, "YOUR_QIYU_APP_KEY", options(), new UILImageLoader());
        } catch (Exception e) {

        }
    }

    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.isPullMessageFromServer = true;
        return options;
    }

    /**
     * Returns false only when the data JSON has "agreement" equal to "force". A missing entry, any
     * other value or a parse error all yield true, and callers treat true as the mode that
     * enforces permission and privacy prompts.
     */
    public boolean isMandatory() {
        try {
            String dataStr = FileUtil.getMetaInfStr(this, "data");
            if (!TextUtils.isEmpty(dataStr)) {
                JSONObject channelJson = new JSONObject(dataStr);
                if (channelJson.has("agreement") && TextUtils.equals("force", channelJson.optString("agreement"))) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
