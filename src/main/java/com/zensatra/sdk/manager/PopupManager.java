/*
 * Asks the server whether to show an event-driven popup and, if so, shows it as a web dialog in
 * the calling Activity. requestActiveData first checks the switch for that type in the init info's
 * tip_status, then builds a signed request carrying the event name and posts it. The response
 * callback checks the show limit, scales the dialog size, appends user and channel parameters to
 * the page address and shows an ActiveDialog. The remaining-show count lives in CacheHelper, keyed
 * per logged-in user and event or under one shared key otherwise, and is lowered only after the
 * dialog has been shown.
 */
package com.zensatra.sdk.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.PopupEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.widget.ActiveDialog;

import java.util.HashMap;
import java.util.Map;

/**
 *弹窗管理管理类
 */
public class PopupManager implements IManager {
    public static final int POPUP_TYPE_XT = 1;//type:xt popup
    public static final int POPUP_TYPE_PAY = 2;//type:pay event popup
    public static final int POPUP_TYPE_LEVELUP = 3;//type:level up event popup
    public static final int POPUP_TYPE_LOGIN = 4;//type:login event popup
    public static final int POPUP_TYPE_REG = 5;//type:register event popup
    public static final int POPUP_TYPE_INIT = 6;//type:init event popup
    private static PopupManager instance;
    public static String TAG = "PopupManager";
    public static String POPUP_DIALOG_MARK = "active_dialog";

    /**
     * Remaining count read in the most recent callback; because it is an instance field, each
     * response overwrites it.
     */
    private int popupNum;
    /**
     * Set on every request from num and copied into a local before the post.
     */
    private String event_name = "";//xt,pay,levelup,login,reg,init

    private PopupManager() {
    }

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     *请求弹窗接口
     *
     * @param context  activity context
     * @param num  1:xt,2:pay,3:levelup,4:login,5:reg,6:init
     */
    public void requestActiveData(final Context context, int num) {
        final InitEntity initInfo = JZInfo.getInstance().getInitInfo();
        if (initInfo==null||TextUtils.isEmpty( initInfo.getTip_status())) {
            return;
        }
        String tipStates = initInfo.getTip_status();
        // tip_status holds one character per popup type at position num-1, and a '0' turns that
        // type off. For example, with "110111" and num 3 (level up), the character is '0' and
        // nothing is requested. num must lie between 1 and the string's length, or substring
        // throws.
        String onOff = tipStates.substring(num - 1, num);
        JLog.d(TAG, "requestActiveData num:" + num + ">>>>tip_status:" + tipStates + ">>>>>>>>>onOff:" + onOff);
        if (onOff.equals("0")) {
            return;
        }

        switch (num) {
            case POPUP_TYPE_XT:
                event_name = "xt";
                break;
            case POPUP_TYPE_PAY:
                event_name = "pay";
                break;
            case POPUP_TYPE_LEVELUP:
                event_name = "levelup";
                break;
            case POPUP_TYPE_LOGIN:
                event_name = "login";
                break;
            case POPUP_TYPE_REG:
                event_name = "reg";
                break;
            case POPUP_TYPE_INIT:
                event_name = "init";
                break;
            default:
                break;
        }
        // Optional parameters cgid, order_id, uid and role_id are added only when non-empty, so
        // they are left out rather than sent blank.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gid", initInfo.getGid());
        map.put("template_id", initInfo.getPopups_template_id());
        map.put("ctype", JZInfo.getInstance().getChannelInfo() == null ? "" : JZInfo.getInstance().getChannelInfo().getCtype());
        map.put("event_name", event_name);

        String cgid = CacheHelper.getInstance().getCgid();
        if (!TextUtils.isEmpty(cgid)) {
            map.put("cgid", cgid);
        }
        final UserEntity userInfo = JZInfo.getInstance().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getMhtOrderNo())) {
            map.put("order_id", userInfo.getMhtOrderNo());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            map.put("uid", userInfo.getUid());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getRoleid())) {
            map.put("role_id", userInfo.getRoleid());
        }
        // The sign is the MD5 of the query string built from the parameters gathered so far with a
        // fixed suffix appended. It is put into the map afterwards, so it is not part of the
        // string it signs.
        String urlParam = Utils.formatUrlParam(map, "utf-8", true);
        map.put("sign", Utils.encodeToMD5(urlParam + "YOUR_SIGN_SECRET"));
        JLog.d(TAG, "requestActiveData params:" + map.toString());
        final String event = event_name;
        // The count is read and written under the player (or the install) of this request.
        final boolean isLogined = JZInfo.getInstance().getIsLogined();
        // For example, uid "42" and event "pay" give the key "42pay". When the user is not logged
        // in, the key is empty and the shared "init_popup" count is used instead.
        final String popupKey = isLogined ? userInfo.getUid() + event : "";
        HttpClient.getInstance().httpPost(context, JZAPI.API_POPUP, map, new HttpClient.HttpResponseListener() {


            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, "data:" + data.toString());
                PopupEntity popupEntity = JsonHelper.json2bean(data.toString(), PopupEntity.class);
                // Only a 200 status is handled; any other status shows nothing and changes no
                // count.
                if (popupEntity.getStatus() == 200) {
                    PopupEntity.DataBean popupEntityData = popupEntity.getData();


                    boolean is_show = popupEntityData.isIs_show();
                    if (!is_show) {
                        return;
                    }
                    String times = popupEntityData.getTimes();

                    int showNum = 0;
                    // A times value of "0" means no limit, and the cache is neither read nor
                    // written. Otherwise times is parsed, with an empty value giving 0, and passed
                    // to CacheHelper together with the key. The dialog is skipped when the
                    // returned count is below 1.
                    if (!TextUtils.equals(times, "0")) {
                        if (!TextUtils.isEmpty(times)) {
                            showNum = Integer.parseInt(times);
                        }
                        if (isLogined) {
                            popupNum = CacheHelper.getInstance().getPopupNum(popupKey, showNum);
                        } else {
                            popupNum = CacheHelper.getInstance().getInitPopupNum("init_popup", showNum);
                        }
                        if (popupNum < 1) {
                            return;
                        }
                    }
                    String size_x = popupEntityData.getSize_x();
                    String size_y = popupEntityData.getSize_y();
                    // size_x and size_y are percentages turned into fractions for ActiveDialog, so
                    // "50" gives 0.5. The defaults 0.35 and 0.85 apply when a value is missing.
                    float x = 0.35f;
                    float y = 0.85f;
                    if (!TextUtils.isEmpty(size_x)) {
                        x = Float.parseFloat(size_x) / 100f;
                    }
                    if (!TextUtils.isEmpty(size_y)) {
                        y = Float.parseFloat(size_y) / 100f;
                    }
                    //url 和 content 传其中一个
                    String loadUrl = popupEntityData.getUrl();
                    // url takes priority and content is used only when url is empty; with neither,
                    // there is nothing to load.
                    if (TextUtils.isEmpty(loadUrl)) {
                        loadUrl = popupEntityData.getContent();
                    }
                    if (TextUtils.isEmpty(loadUrl)) {
                        return;
                    }
                    // A second map, separate from the request parameters, whose entries
                    // HttpClient.getAppendUrl adds to the page address. It carries the user's uid,
                    // username and token when user info exists, plus the channel type and SDK
                    // version.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("gid", initInfo.getGid());

                    String cgid = CacheHelper.getInstance().getCgid();
                    if (!TextUtils.isEmpty(cgid)) {
                        map.put("cgid", cgid);
                    }
                    final UserEntity userInfo = JZInfo.getInstance().getUserInfo();
                    if (userInfo != null) {
                        map.put("uid", userInfo.getUid());
                        map.put("username", userInfo.getUsername());
                        map.put("token", userInfo.getToken());
                    }
                    map.put("ctype", JZInfo.getInstance().getChannelInfo() == null ? "" : JZInfo.getInstance().getChannelInfo().getCtype());
                    map.put("sdk_ver", "1.1.9.02");
                    String appendUrl = HttpClient.getAppendUrl(loadUrl, map);
                    JLog.d(TAG, "x:" + x + ">>>>>y:" + y + ">>>>>url:" + appendUrl);
                    try {
                        // context must be an Activity for the cast below. Any exception here is
                        // caught, so nothing is shown and no count is used up.
                        ActiveDialog activeDialog = ActiveDialog.newInstance(context, appendUrl, x, y, popupEntityData.isCancelable());
                        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                        // Flushes this Activity's pending fragment transactions before the new
                        // dialog is shown under the POPUP_DIALOG_MARK tag.
                        fragmentManager.executePendingTransactions();
                        if (!activeDialog.isAdded()) {
                            activeDialog.show(fragmentManager, POPUP_DIALOG_MARK);
                        }
                    }catch (Exception e){
                        // Nothing was shown, so the count stays as it is.
                        JLog.e(TAG, "popup show error: ", e);
                        return;
                    }
                    // Counts down by one only after a successful show. For example, if CacheHelper
                    // returned 2, the dialog appears and 1 is stored back under the same key.
                    if (!TextUtils.equals(times, "0")) {
                        if (isLogined) {
                            CacheHelper.getInstance().setPopupNum(popupKey, popupNum - 1);
                        } else {
                            CacheHelper.getInstance().setInitPopupNum("init_popup", popupNum - 1);
                        }
                    }

                }
            }

            @Override
            public void onFailed(HttpClientError err) {

                // A failed request only logs; nothing is shown and no count changes.
                JLog.d(TAG, "data onFailed:" + err.messages);
            }

        });
    }

    @Override
    public void destroy() {
        // Drops the singleton so the next getInstance builds a fresh one, with popupNum back at 0
        // and an empty event name.
        instance = null;
    }

}
