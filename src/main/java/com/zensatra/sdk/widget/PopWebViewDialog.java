package com.zensatra.sdk.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.common.widget.tab.JTabItem;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.classes.PopDialogClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.entity.TabEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXApplication;
import com.zensatra.sdk.open.SwitchLoginCallback;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopWebViewDialog extends BaseDialogFragment<PopWebViewDialog> {

    public static final String TAG = "PopWebViewDialog";

    /**
     * 选项卡参数
     */
    private static final String TAB_DATA_KEY_TITLE = "title";
    private static final String TAB_DATA_KEY_URL = "url";
    private static final String TAB_DATA_KEY_IDX = "idx";
    private static final String TAB_DATA_KEY_MENU = "menu";
    private static final String TAB_DATA_KEY_PARAMS = "params";
    private static final String TAB_DATA_KEY_RES = "res";
    private static final String TAB_PAGE_VER = "3";

    /**
     * 客服选项卡类型
     */
    public static final String TAB_TYPE_KF = "service";

    /**
     * DialogFragment 支持单例
     */
    private static PopWebViewDialog popWebViewDialog;

    private String mMethod;
    private DialogListener mListener;
    private VisibilityListener mVisibilityListener;
    private PopDialogClass mDialogClass;

    private String mDialogData;
    private List<TabEntity> mTabBeanList;
    private List<JSONObject> mTabItemList;

    private View mView;
    private WebView mPopWebView;
    private JTabLayout mTabLayout;
    private FrameLayout webContainer;
    private int unreadCount;
    private int mCurrentPosition;

    private boolean hideRedPackageDot = true;
    private List<RedDotEntity.MenusBean> mDotData = new ArrayList<>();
    private FloatViewManager mFloatViewManager;
    private SwitchLoginCallback mSwitchLoginListener;

    public PopWebViewDialog(PopDialogClass dialogClass, String method, String dialogData) {
        this.mDialogClass = dialogClass;
        this.mMethod = method;
        this.mDialogData = dialogData;
    }

    /**
     * 创建单例
     *
     * @return 返回弹窗类
     */
    public static PopWebViewDialog newInstance(PopDialogClass dialogClass, String method, String dialogData) {
        if (popWebViewDialog == null) popWebViewDialog = new PopWebViewDialog(dialogClass, method, dialogData);
        return popWebViewDialog;
    }


    /**
     * 弹窗消失
     *
     * @param dialog 传入DialogInterface
     */
    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
        popWebViewDialog = null;
        mVisibilityListener.visibility(false);
        mVisibilityListener.dotVisibility(hideRedPackageDot);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changedLayoutOrientation(newConfig);
    }

    /**
     * 改变方向
     *
     * @param newConfig
     */
    private void changedLayoutOrientation(Configuration newConfig) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (screenWidth < screenHeight) {
            lp.gravity = Gravity.BOTTOM; // 底部
            float d_h = mContext.getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "dimen", "jzyx_popup_dialog_h"));
            lp.height = DensityUtil.dip2px(getActivity(), d_h);
            lp.width = screenWidth;
            window.setAttributes(lp);
            window.setWindowAnimations(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "style", "dialogAnimation_bt"));
        } else {
            lp.gravity = Gravity.START;  // 左边
            float d_w = mContext.getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "dimen", "jzyx_popup_dialog_v_w"));
            lp.height = screenHeight;
            lp.width = DensityUtil.dip2px(getActivity(), d_w);
            window.setAttributes(lp);
            window.setWindowAnimations(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "style", "dialogAnimation_lr"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        JLog.d(TAG,"onResume");
        configuration = JZYXApplication.getApplication().getResources().getConfiguration();
        changedLayoutOrientation(configuration);
    }

    private Configuration configuration;

    @Override
    protected int layoutRes() {
        configuration = JZYXApplication.getApplication().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return InflaterUtils.getIdByName(JZYXApplication.getApplication(), "layout", "jzyx_pop_webview_dialog");
        } else {
            return InflaterUtils.getIdByName(JZYXApplication.getApplication(), "layout", "jzyx_pop_webview_dialog_v");
        }
    }

    @Nullable
    @Override
    protected View layoutView() {
        return null;
    }

    @Nullable
    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }

    /**
     * 设置窗口全屏沉浸
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化View
     *
     * @param view
     */
    @Override
    public void initView(@NotNull View view) {
        mView = view;
        reportData();
        unreadCount = Unicorn.getUnreadCount();
        mTabLayout = view.findViewById(InflaterUtils.getIdByName(mContext, "id", "popTabBar"));
        webContainer = view.findViewById(InflaterUtils.getIdByName(mContext, "id", "popWebView_layout"));

        mPopWebView = JZWebView.with(getActivity()).setWebContainer(webContainer).getJZWebView().getWebView();
        initTabData();
        initWebData();

        // 监听 mTabLayout 的点击事件
        mTabLayout.setOnItemSelectedListener(new JTabLayout.OnItemSelectedListener() {
            public void onItemSelected(JTabItem tabItem, int previousPosition, int currentPosition) {
                if (previousPosition == currentPosition) return;
                mCurrentPosition = currentPosition;
                selectTab(currentPosition);
            }
        });
        //默认选中第一个选项卡
        mTabLayout.setCurrentItem(0);
        selectTab(0);

        //更新红点角标
        mVisibilityListener.visibility(true);
        hideRedPackageDot = true;
        showRedDot(NUM_TYPE_DEFAULT, TAB_TYPE_KF, unreadCount);
    }

    /**
     * 更新WebView数据
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebData() {
        // 支持 JS
        mPopWebView.addJavascriptInterface(mDialogClass, mMethod);
        // 设置红点
        mDialogClass.setOnReduceRedDotListener(new PopDialogClass.OnReduceRedDotListener() {
            @Override
            public void onDotListener(String menu, int reduce_num) {
                hideRedPackageDot = true;
                showRedDot(NUM_TYPE_REDUCE, menu, reduce_num);
            }

            @Override
            public void onDotAllListener(String menu, int allRedNum) {
                hideRedPackageDot = true;
                showRedDot(NUM_TYPE_REFRESH, menu, allRedNum);
            }

        });
        // 设置跳转
        mDialogClass.setDialog(this, webContainer);
    }

    private void reportData() {
        HashMap<String, Object> amap = new HashMap<>();
        amap.put("event_name", "awaken_float");
        amap.put("androidid", CacheHelper.getInstance().getAndroidid());
        amap.put("imei", CacheHelper.getInstance().getImei());
        amap.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
        amap.put("gid", JZInfo.getInstance().getInitInfo().getGid());
        amap.put("deviceno", CacheHelper.getInstance().getDeviceno());
        if (JZInfo.getInstance().getIsLogined() && JZInfo.getInstance().getUserInfo() != null) {
            amap.put("uid", JZInfo.getInstance().getUserInfo().getUid());
        }
        amap.put("url", JZAPI.API_REPORT);
        AnalyticsManager.KBIEvent(mContext, amap);
    }

    /**
     * 初始化 Tab数据
     */
    private void initTabData() {
        mTabBeanList = new ArrayList<>();
        mTabItemList = new ArrayList<>();
        try {
            JSONArray tabData = new JSONArray(mDialogData);
            for (int i = 0; i < tabData.length(); i++) {
                JSONObject item = tabData.getJSONObject(i);
                int item_idx = item.getInt(TAB_DATA_KEY_IDX);
                // Kept in idx order, whatever order and first idx the data has.
                int pos = 0;
                while (pos < mTabItemList.size() && mTabItemList.get(pos).getInt(TAB_DATA_KEY_IDX) <= item_idx) pos++;
                mTabItemList.add(pos, item);
                JLog.d(TAG, "json idx: " + item.get(TAB_DATA_KEY_IDX) + " title: " + item.get(TAB_DATA_KEY_TITLE));
            }
            // 倒序
            Collections.reverse(mTabItemList);

            for (int i = 0; i < mTabItemList.size(); i++) {
                JSONObject item = mTabItemList.get(i);
                String itemRes_selected = "jzyx_btn_home_" + item.getString(TAB_DATA_KEY_RES) + "_select";
                String itemRes_normal = "jzyx_btn_home_" + item.getString(TAB_DATA_KEY_RES) + "_normal";
                String item_title = item.getString(TAB_DATA_KEY_TITLE);
                JTabItem tabItem = new JTabItem.Builder(mContext)
                    .titleTextBold(true)
                    .titleTextSize(DensityUtil.dip2px(mContext, 4f))
                    .titleNormalColor(InflaterUtils.getIdByName(mContext, "color", "tab_title"))
                    .titleSelectedColor(InflaterUtils.getIdByName(mContext, "color", "tab_title_selected"))
                    .create(InflaterUtils.getDrawable(mContext, itemRes_normal), InflaterUtils.getDrawable(mContext, itemRes_selected), item_title);
                mTabLayout.addItem(tabItem);

                TabEntity tabEntity = new TabEntity();
                tabEntity.setTabName(item.getString(TAB_DATA_KEY_MENU));
                tabEntity.setTabId(i);
                mTabBeanList.add(tabEntity);
            }
        } catch (Exception e) {
            JLog.e(TAG, "json error: ", e);
        }
    }

    /**
     * 选项卡选中
     *
     * @param tabIdx 传入选中的position
     */
    public void selectTab(int tabIdx) {
        JLog.d(TAG, "selectTab:" + tabIdx);
        if (mTabBeanList.isEmpty()) {
            JLog.e(TAG, "TabSelect error: no tab data");
            return;
        }
        if (JZInfo.getInstance().getUserInfo() == null) {
            JLog.e(TAG, "TabSelect error: no user info");
            return;
        }
        try {
            JSONObject item = mTabItemList.get(tabIdx);
            String item_url = item.getString(TAB_DATA_KEY_URL);
            if (TextUtils.isEmpty(item_url)) {
                JLog.e(TAG, "TabSelect error: item url error: " + item_url);
                return;
            }
            UserEntity userInfo = JZInfo.getInstance().getUserInfo();
            ChannelEntity channelInfo = JZInfo.getInstance().getChannelInfo();
            Map<String, Object> lmap = new HashMap<>();
            if (item.has(TAB_DATA_KEY_PARAMS)) {
                JSONObject item_params = item.getJSONObject(TAB_DATA_KEY_PARAMS);
                Map<String, Object> paramsMap = JsonHelper.json2map(item_params.toString());
                if ((paramsMap == null) || paramsMap.isEmpty()) {
                    lmap.put("gid", userInfo.getGid());
                    lmap.put("uid", userInfo.getUid());
                    lmap.put("username", userInfo.getUsername());
                    if (channelInfo != null) {
                        lmap.put("type", channelInfo.getGos());
                        lmap.put("ctype", channelInfo.getCtype());
                    }
                } else {
                    lmap = paramsMap;
                    if (paramsMap.containsKey("gid") && TextUtils.isEmpty(paramsMap.get("gid").toString())) {
                        lmap.put("gid", userInfo.getGid());
                    }
                    if (paramsMap.containsKey("uid") && TextUtils.isEmpty(paramsMap.get("uid").toString())) {
                        lmap.put("uid", userInfo.getUid());
                    }
                    if (paramsMap.containsKey("username") && TextUtils.isEmpty(paramsMap.get("username").toString())) {
                        lmap.put("username", userInfo.getUsername());
                    }
                    if (paramsMap.containsKey("ctype") && TextUtils.isEmpty(paramsMap.get("ctype").toString()) && channelInfo != null) {
                        lmap.put("ctype", channelInfo.getCtype());
                    }
                    lmap.put("new_ver", TAB_PAGE_VER);
                }
            } else {
                lmap.put("gid", userInfo.getGid());
                lmap.put("uid", userInfo.getUid());
                lmap.put("username", userInfo.getUsername());
                if (channelInfo != null) {
                    lmap.put("type", channelInfo.getGos());
                    lmap.put("ctype", channelInfo.getCtype());
                }
                lmap.put("new_ver", TAB_PAGE_VER);
            }

            String cgid = CacheHelper.getInstance().getCgid();
            if (!TextUtils.isEmpty(cgid)) {
                lmap.put("cgid", cgid);
            } else {
                JLog.d(TAG, "cgid is null");
            }
            TabEntity tabEntity = mTabBeanList.get(tabIdx);
            if (TextUtils.equals(tabEntity.getTabName(), TAB_TYPE_KF)) {
                lmap.put("unread_num", unreadCount);
            }
            String url = HttpClient.getAppendUrl(item_url, lmap);
            JLog.d(TAG, url);
            mPopWebView.loadUrl(url);
        } catch (Exception e) {
            JLog.e(TAG,"error:"+e.getMessage());
        }
    }

    /**
     * 选项卡的 onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JLog.d(TAG, "resultCode:" + requestCode);
        if (resultCode == 200 && requestCode == 100) {
            if (data != null && (JZInfo.getInstance().getUserInfo() != null)) {
                UserEntity userEntity = JZInfo.getInstance().getUserInfo();
                String uid = userEntity.getUid();
                String gid = userEntity.getGid();
                String code = data.getStringExtra("code");

                Map<String, Object> amap = new HashMap<>();
                amap.put("code", "" + code);
                amap.put("uid", uid);
                amap.put("gid", gid);
                HttpClient.getInstance().httpPost(getActivity(), JZAPI.API_BINDING, amap, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                                                String msg = "绑定失败";
                        try {
                            JSONObject json = new JSONObject((String) data);
                            JLog.d(TAG, "onActivityResult: json:" + json);
                            int code = json.optInt("statusCode", 0);
                            msg = json.optString("message");
                            if (code > 0) {
                                if (code == 200) mPopWebView.reload();
                            } else {
                                JLog.e(TAG, "onActivityResult: json error: " + json);
                                msg = "绑定失败";
                            }
                        } catch (JSONException e) {
                            msg = "绑定失败";
                            JLog.e(TAG, "onActivityResult json error ", e);
                        }
                        JLog.d(TAG, "onActivityResult: toast:" + msg);
                        // 消息作为 JS 字符串字面量转义后写入页面
                        String js = "document.getElementById('bindTips').style.display = 'block';document.getElementById('bindTips').innerHTML=" + JSONObject.quote(msg) + ";void(0);";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 重新设置提示
                            mPopWebView.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        } else {
                            mPopWebView.loadUrl("javascript:" + js);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        JLog.e(TAG, "onActivityResult error: " + error.messages);
                    }
                });
            }
        }
    }

    /**
     * 设置红点数据
     *
     * @param menus            选项卡列表
     * @param floatViewManager 传入主页的floatViewManager对向
     */
    public void setRedDotData(List<RedDotEntity.MenusBean> menus, FloatViewManager floatViewManager) {
        if ((menus == null) || menus.isEmpty()) return;
        mDotData.clear();
        mDotData.addAll(menus);
        this.mFloatViewManager = floatViewManager;
    }

    //角标类型1 更新 ；2 减法；3 刷新
    public static final int NUM_TYPE_DEFAULT = 1;
    public static final int NUM_TYPE_REDUCE = 2;
    public static final int NUM_TYPE_REFRESH = 3;

    /**
     * 显示红点
     *
     * @param type   红点类型
     * @param menu   传入对应选项卡
     * @param dotNum 传入对应红点数
     */
    private void showRedDot(int type, String menu, int dotNum) {
        if (mDotData.isEmpty()) return;

        for (RedDotEntity.MenusBean bean : mDotData) {
            String menuName = bean.getMenu();
            int red_num = bean.getRed_num();
            if (TextUtils.equals(menuName, menu)) {
                switch (type) {
                    case NUM_TYPE_DEFAULT:  // 1 更新角标
                        red_num = dotNum;
                        break;
                    case NUM_TYPE_REDUCE:  // 2 减法
                        red_num = red_num - dotNum;
                        break;
                    case NUM_TYPE_REFRESH:  // 3 角标刷新
                        red_num = dotNum;
                        break;
                }
                bean.setRed_num(red_num);
            }

            for (TabEntity tabBean : mTabBeanList) {
                String tabName = tabBean.getTabName();
                if (TextUtils.equals(menuName, tabName)) {
                    tabBean.setNum(red_num);
                    final JTabItem bottomItem = mTabLayout.getBottomItem(tabBean.getTabId());
                    if (tabBean.getNum() > 0) {
                        bottomItem.setUnreadNum(tabBean.getNum());
                    } else {
                        bottomItem.setGone();
                    }
                }
            }
            if (bean.getRed_num() > 0) {
                hideRedPackageDot = false;
            }
        }
        if (hideRedPackageDot) {
            mFloatViewManager.setDotVisibility(View.INVISIBLE, true);
        } else {
            mFloatViewManager.setDotVisibility(View.VISIBLE, false);
        }
        JLog.d(TAG, "showRedDot:" + type + ">>>>>menu:" + menu + ">>>>dotNum:" + dotNum + ">>hideRedPackageDot:" + hideRedPackageDot);

    }

    /**
     * 切换执行Activity
     *
     * @param intent      传入需要跳转的intent
     * @param requestCode 传入对应的requestCode
     */
    public void classStartActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void setListener(DialogListener listener) {
        this.mListener = listener;
    }

    public DialogListener getListener() {
        return mListener;
    }

    public SwitchLoginCallback getSwitchLoginListener() {
        return mSwitchLoginListener;
    }

    public void setSwitchLoginListener(SwitchLoginCallback mSwitchLoginListener) {
        this.mSwitchLoginListener = mSwitchLoginListener;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.mVisibilityListener = visibilityListener;
    }

    /**
     * 更新客服数据
     */
    public void upServiceData() {
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel may have been dismissed in the meantime.
                if (!isAdded()) return;
                hideRedPackageDot = true;
                unreadCount = Unicorn.getUnreadCount();
                showRedDot(NUM_TYPE_DEFAULT, TAB_TYPE_KF, unreadCount);
                selectTab(mCurrentPosition);
            }
        }, 3000);
    }

    public void setCurrentItem(String tab_name) {
        if (mTabBeanList == null || mTabBeanList.isEmpty()) return;
        for (TabEntity tabEntity : mTabBeanList) {
            if (TextUtils.equals(tab_name, tabEntity.getTabName())) {
                mTabLayout.setCurrentItem(tabEntity.getTabId());
                selectTab(tabEntity.getTabId());
            }
        }
    }

    public interface VisibilityListener {
        void visibility(boolean visibility);

        void dotVisibility(boolean dotVisibility);
    }

}
