/*
 * Keeps account, session and device-identity values for the whole process in one shared instance,
 * backed by a private SharedPreferences file. init must run first: it reads every stored value
 * into a field so that getters return from memory without touching disk. Setters update the field
 * and then commit it to the file at once. Device getters fill an empty field on first use from
 * DeviceUtil and store the result. Analytics switches and popup counters skip the fields and go
 * straight to the file under caller-supplied keys.
 */
package com.zensatra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CacheHelper {

	/**
	 * Created lazily on first call. init must run before any getter or setter that touches
	 * mSharedPreferences, or that call throws a NullPointerException.
	 */
	public static CacheHelper mInstance;
	/**
	 * Name of the private preferences file; every key below lives in this one file, so the popup
	 * and analytics keys share a namespace with the fixed keys.
	 */
	private static final String SP_NAME = "jzyx_cache";
	/**
	 * Static, so it reports whether init has run on the singleton; it is set only at the end of
	 * init and never cleared.
	 */
	private static boolean isCacheInited = false;
	private Context mContext;
	private String account;
	private String uid;
	private boolean isSwitched = false;
	private String deviceno;
	private String imei; // imei信息
	private String androidid;
	private String phoneModel;
	private String screenSize;
	private String sysOs;
	private String oaid;
	private boolean isAutoLogin;
	private SharedPreferences mSharedPreferences;
	private String userToken;
	private long hideViewTime;
	private String cgid;
	private boolean isFirstRun;
	private String ggkey;

	/**
	 * Synchronized so two threads calling at once cannot build two instances; it creates the
	 * object but does not load it, so callers still need init.
	 */
	public static synchronized CacheHelper getInstance() {
		if (mInstance == null) {
			mInstance = new CacheHelper();
		}
		return mInstance;
	}

	/**
	 * Stores the context for the device getters and reads each key, using an empty string, false
	 * or 0 when a key is absent. Calling it again reloads all fields from the file and overwrites
	 * any unsaved in-memory values.
	 */
	public void init(Context context) {
		this.mContext = context;
		mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		imei = mSharedPreferences.getString("imei", "");
		oaid = mSharedPreferences.getString("oaid", "");
		androidid = mSharedPreferences.getString("androidId", "");
		phoneModel = mSharedPreferences.getString("phoneModel", "");
		screenSize = mSharedPreferences.getString("screenSize", "");
		sysOs = mSharedPreferences.getString("sysOs", "");
		account = mSharedPreferences.getString("account", "");
		uid = mSharedPreferences.getString("uid", "");
		userToken = mSharedPreferences.getString("token", "");
		deviceno = mSharedPreferences.getString("deviceno", "");
		isSwitched = mSharedPreferences.getBoolean("isSwitch", false);
		isAutoLogin = mSharedPreferences.getBoolean("isAutoLogin", false);
		hideViewTime = mSharedPreferences.getLong("hide_time", 0);
		cgid = mSharedPreferences.getString("cgid", "");
		// Defaults to true, unlike the other booleans, so a fresh install with no stored value
		// counts as a first run until setFirstRun(false) is saved.
		isFirstRun = mSharedPreferences.getBoolean("firstrun", true);
		ggkey = mSharedPreferences.getString("ggkey", "");

		// Set last, so getIsInited stays false if any read above throws.
		isCacheInited = true;
	}

	public String getCgid() {
		return cgid;
	}

	public void setCgid(String cgid) {
		this.cgid = cgid;
		// commit writes synchronously on the calling thread; each setter below follows this same
		// field-then-commit pattern.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("cgid", this.cgid);
		editor.commit();
	}

	public String getGgkey() {
		return ggkey;
	}

	public void setGgkey(String ggkey) {
		this.ggkey = ggkey;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("ggkey", this.ggkey);
		editor.commit();
	}

	public void setHideViewTime(long hideViewTime) {
		this.hideViewTime = hideViewTime;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("hide_time", this.hideViewTime);
		editor.commit();
	}

	public long getHideViewTime() {
		return hideViewTime;
	}

	/**
	 * The key is prefixed, so key "login" is stored as "analyticsID_login"; when nothing is
	 * stored, defaultIsOn is returned unchanged.
	 */
	public boolean getAnalyticsInterfaceOnoff(String key, boolean defaultIsOn) {
		return mSharedPreferences.getBoolean("analyticsID_" + key, defaultIsOn);
	}

	public void setAnalyticsInterfaceOnoff(String key, boolean isOn) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("analyticsID_" + key, isOn);
		editor.commit();
	}

	public static boolean getIsInited() {
		return isCacheInited;
	}

	public String getOaid() {
		return oaid;
	}

	/**
	 * Write-once: the value is stored only while the current oaid is null or empty; after that,
	 * later calls are ignored until the stored value is cleared.
	 */
	public void setOaid(String oaid) {
		if (TextUtils.isEmpty(this.oaid)) {
			this.oaid = oaid;
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("oaid", this.oaid);
			editor.commit();
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("account", this.account);
		editor.commit();
	}

	public boolean isSwitched() {
		return isSwitched;
	}

	public void setSwitched(boolean isSwitched) {
		this.isSwitched = isSwitched;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isSwitch", isSwitched);
		editor.commit();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("uid", this.uid);
		editor.commit();
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("token", this.userToken);
		editor.commit();
	}

	public String getDeviceno() {
		return deviceno;
	}

	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("deviceno", this.deviceno);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}

	public String getSysOs() {
		// Computed and saved only when empty; if DeviceUtil also returns empty, the lookup is
		// tried again on the next call.
		if (TextUtils.isEmpty(sysOs)) {
			sysOs = DeviceUtil.getOS();
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("sysOs", sysOs);
			editor.commit();
		}
		return sysOs;
	}

	public String getImei() {
		if (TextUtils.isEmpty(imei)) {
			// Fills the field from DeviceUtil.getDeviceNo, not from the deviceno field, and stores
			// the result under the "imei" key.
			imei = DeviceUtil.getDeviceNo(mContext);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("imei", imei);
			editor.commit();
		}
		return imei;
	}

	public String getAndroidid() {
		if (TextUtils.isEmpty(androidid)) {
			androidid = DeviceUtil.getAndroidId(mContext);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("androidId", androidid);
			editor.commit();
		}
		return androidid;
	}

	public String getPhoneModel() {
		if (TextUtils.isEmpty(phoneModel)) {
			phoneModel = DeviceUtil.getPhoneModel();
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("phoneModel", phoneModel);
			editor.commit();
		}
		return phoneModel;
	}

	public String getScreenSize() {
		// Built as width*height from DeviceUtil, so a 1080 by 1920 screen gives "1080*1920"; the
		// value is cached once, so later rotation or resize does not change it.
		if (TextUtils.isEmpty(screenSize)) {
			int width = DeviceUtil.getScreenWidth(mContext);
			int height = DeviceUtil.getScreenHeight(mContext);
			screenSize = width + "*" + height;
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("screenSize", screenSize);
			editor.commit();
		}
		return screenSize;
	}

	/**
	 * Writes an int under the raw key with no prefix, so a key that matches a fixed key such as
	 * "uid" would overwrite it with a different type.
	 */
	public void setPopupNum(String key, int showNum) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(key, showNum);
		editor.commit();
	}

	public void setInitPopupNum(String key, int initNum) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(key, initNum);
		editor.commit();
	}

	/**
	 * Reads the same raw key as getInitPopupNum; the second argument is only the fallback when the
	 * key is absent.
	 */
	public int getPopupNum(String key, int initNum) {
		return mSharedPreferences.getInt(key, initNum);
	}

	public int getInitPopupNum(String key, int num) {
		return mSharedPreferences.getInt(key, num);
	}

	/**
	 * Stored under "firstrun", the same key init reads with a default of true.
	 */
	public void setFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("firstrun", this.isFirstRun);
		editor.commit();
	}

	public boolean isFirstRun() {
		return isFirstRun;
	}
}
