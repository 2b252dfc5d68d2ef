/*
 * Runs a payment through the payment plugin and through a web page's JavaScript bridge, then
 * reports the outcome to the game's SDK listener and closes the centred dialog. A caller gets the
 * per-activity instance, sets the listener, pay parameters and close mode, then calls payRequest.
 * Plugin results come back through onIpaynowTransResult, which maps them onto closeDialog. Page
 * results come in through callback, which also records the merchant order number that closeDialog
 * later reports to analytics and stores on the user.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.open.PayParams;
import com.zensatra.sdk.open.SDKListener;

import java.net.URLDecoder;
import java.util.HashMap;

public class XzzfPayClass extends CenterDialogClass implements ReceivePayResult {
	
	public static final String TAG = "XzzfPayClass";

	public static final int ATTR_AUTO_CLOSE = 0;
	
	public static final int ATTR_MANUAL_CLOSE = 1;
	
	/**
	 * In ATTR_MANUAL_CLOSE mode a successful payment leaves the dialog open, and the plugin path
	 * also skips onPaySuccess when pay parameters are set.
	 */
	private int mAttrTag = ATTR_AUTO_CLOSE;
	
	private static final int RESULT_SUCCESS = 0;
	
	private static final int RESULT_FAIL = 1;
	
	private static final int RESULT_CANCEL = 2;
	
	private SDKListener mListener;
	
	private PayParams mPayParams;
	
	/**
	 * Written by callback from the page's data string and read by closeDialog, so it holds
	 * whatever order the page reported last.
	 */
	private String mhtOrderNo;
	
	private Context mContext;
	
	private IpaynowPlugin mIpaynowplugin;
	
	private static XzzfPayClass mInstance;
	
	/**
	 * A new instance is built whenever the activity changes, so the plugin is initialised again
	 * against the current activity and earlier listener and params are dropped.
	 */
	public static synchronized XzzfPayClass getInstance( Activity activity ) {
		if( null == mInstance || mInstance.mActivity != activity ) {
			mInstance = new XzzfPayClass( activity );
		}
		return mInstance; 
	}
	
	public XzzfPayClass(Activity activity) {
		super(activity);
		mContext = activity;
		mIpaynowplugin = IpaynowPlugin.getInstance().init(mActivity);
		mIpaynowplugin.unCkeckEnvironment();
	}
	
	public void setListener( SDKListener listener ) {
		mListener = listener;
	}
	
	public void setPayParams( PayParams params ) {
		mPayParams = params;
	}
	
	public void setPayAttr( int attrTag ) {
		mAttrTag = attrTag;
	}
	
	/**
	 * Registers this object as the result receiver before starting, so the plugin's answer reaches
	 * onIpaynowTransResult.
	 */
	public void payRequest( String data ) {
		mIpaynowplugin.setCallResultReceiver(this);
		mIpaynowplugin.pay(data);
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String errorMsg = responseParams.respMsg;
		
		String respTag = "-1";
		// Only "00" counts as success; "03" becomes "2" and lands in the fail branch, and "01",
		// "02" or any other code becomes "-1" and is reported as a cancel.
		if (respCode.equals("00")) {
			respTag = "0";
		} else if (respCode.equals("02")) {
			respTag = "-1";
		} else if (respCode.equals("01")) {
			respTag = "-1";
		} else if (respCode.equals("03")) {
			respTag = "2";
		} else {
			respTag = "-1";
		}
		
		
		if( respTag.equals("0") || respTag.equals("1") ) {
			closeDialog(RESULT_SUCCESS,"");
			JLog.d(TAG, "pay success");
		} else if( respTag.equals("-1") ) {
			closeDialog(RESULT_CANCEL, "pay cancel");
		} else {
			closeDialog(RESULT_FAIL,"");
			JLog.e(TAG, "pay fail: " + errorMsg);
		}
	}
	
	/**
	 * mListener must be set before any result arrives, because every branch here calls it without
	 * a null check.
	 */
	private void closeDialog( int result, String data ) {
		JLog.d(TAG, "mhtOrderNo:"+mhtOrderNo);
		switch (result) {
		case RESULT_SUCCESS: {
			//send analytics
			if( mPayParams != null ) {
				HashMap<String, Object> map = new HashMap<String, Object>();
		        map.put("Amount", mPayParams.getPrice());
		        map.put("ProductID", mPayParams.getProductId());
		        map.put("ProductName", mPayParams.getProductName());
		        map.put("ProductDesc", mPayParams.getProductDesc());
		        map.put("GameServerId", mPayParams.getServerId());
		        map.put("GameServerName", mPayParams.getServerName());
		        map.put("RoleId",  mPayParams.getRoleId());
		        map.put("RoleName", mPayParams.getRoleName());
		        map.put("status",  1);
		        
		        if( !TextUtils.isEmpty( mhtOrderNo ) ) {
		        	map.put("mhtOrderNo", mhtOrderNo);
		        }
		        
		        JLog.d(TAG, "pay success now sumit analytics");
		        AnalyticsManager.pay(mContext, map);
		        
		        // With no pay parameters the success branch below notifies the listener but does
		        // not dismiss the dialog.
		        if( mAttrTag == ATTR_AUTO_CLOSE ) {
					mDialog.dismiss();
					
					mListener.onPaySuccess();
		        }
			} else {
				mListener.onPaySuccess();
			}
			
			// Runs after every success, whatever the close mode, so the user's record and the pay
			// popup request see the new order number.
			UserEntity userEntity = JZInfo.getInstance().getUserInfo();
	        if( null != userEntity ) {
	        	userEntity.setMhtOrderNo(mhtOrderNo);
	        }
	        
	        PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_PAY);
		}
			break;
		case RESULT_FAIL: {
			mListener.onPayFail(data);
			mDialog.dismiss();
		}
			break;
		case RESULT_CANCEL: {
			mListener.onPayCancel();
			mDialog.dismiss();
		}
			break;
		default:
			break;
		}
		
	}
	
	@JavascriptInterface
	public void callback( final String data ) {
		mActivity.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				// The page sends URL-encoded JSON with a numeric statusCode and a data string
				// holding name/value pairs.
				String deData = URLDecoder.decode( data );
				JLog.d(TAG, "pay url decode " + deData);
				
				HashMap<String, Object> map = mGson.fromJson(deData, new TypeToken<HashMap<String, Object>>() {}.getType());
				// A missing statusCode gives the string "null", and parseInt then throws.
				int code = Integer.parseInt("" + map.get("statusCode"));
				String data = "" + map.get("data");
				JLog.d(TAG, "" + map.get("statusCode"));
				mhtOrderNo = Utils.getValueByName(data, "mhtOrderNo");
				
				switch (code) {
					// 200 tells the dialog's own listener, not mListener, and closes only in
					// auto-close mode.
					case 200:
					{
						if( mDialog.isVisible() ) {
							JLog.d(TAG, "pay success,dismiss dialog");
							mDialog.getListener().onSuccess(data);
							if(mAttrTag == ATTR_AUTO_CLOSE){
								mDialog.dismiss();
							}
						}
					}
						break;
					// 201 reports success to mListener and closes at once, then runs the 301
					// block, which acts only if the dialog is still visible.
					case 201:
					{
						if( mDialog.isVisible() ) {
							JLog.d(TAG, "pay success,dismiss dialog");
							mListener.onPaySuccess();
							mDialog.dismiss();
						}
					}
						// falls through to the cancel check
					case 301:
					{
						if( mDialog.isVisible() ) {
							JLog.d(TAG, "pay cancel,dismiss dialog");
							mDialog.getListener().onCancel(data);
							mDialog.dismiss();
						}
					}
						break;
					default:
					{
						if( mDialog.isVisible() ) {
							JLog.e(TAG, "pay fail code:" + code);
							mDialog.getListener().onFail(data);
							mDialog.dismiss();
						}
					}
						break;
				} 
			}
		});
	}
}
