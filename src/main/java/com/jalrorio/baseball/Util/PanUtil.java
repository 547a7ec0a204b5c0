/*
 * Static helpers for an Android community app: device and package facts, login and settings values
 * kept through SharedPreferenceUtil, a capped search history, and one method per server call.
 * Every server call has the same shape: build a string map of parameters, create an
 * HttpPostCommAsyncTask with a URL and request method, attach the caller's listener, then execute
 * it, so each result arrives later through that listener rather than as a return value. The login
 * variants all go through getLogin, which adds device and push-token fields. clearUserInfo undoes
 * a stored login and signs out of the Facebook, Naver, Kakao and Google SDKs.
 */
package com.jalrorio.baseball.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonObject;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.jalrorio.baseball.Http.HttpPostCommAsyncTask;
import com.jalrorio.baseball.Http.HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener;
import com.jalrorio.baseball.Info.UserInfo;
import com.jalrorio.baseball.R;
import com.jalrorio.baseball.Static.StaticValue;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PanUtil {
	
	/**
	 * Asks the package manager for this app's own MAIN/LAUNCHER activities and returns the class
	 * name of the first match. If nothing resolves, it returns an empty string, so the badge
	 * broadcast still carries a class-name extra.
	 */
	protected static String getLauncherClassName(Context context) {
	    PackageManager pm = context.getPackageManager();
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setPackage(context.getPackageName());
	    List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
	    if(infos != null && infos.size() > 0) {
	        return infos.get(0).activityInfo.name;
	    } else
	        return "";
	}
	
	/**
	 * Broadcasts the badge-count intent only for counts of zero or more, but stores the count in
	 * preferences in every case. For example, -1 sends nothing, yet "badge" is stored as -1.
	 */
	public static void setBadge(int count, Context context) {
		if(count>=0) {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", PanUtil.getLauncherClassName(context));
			context.sendBroadcast(intent);
		}
		// This runs outside the if, so a negative count still replaces the stored value.
		SharedPreferenceUtil.putInt(context,"badge",count);
	}

	/**
	 * Returns true if any of the mobile, Wi-Fi or WiMAX networks reports connected, and false only
	 * when all three are missing or disconnected.
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		// devices without a mobile or wifi radio return null here
		return (mobileInfo != null && mobileInfo.isConnected())
				|| (wifiInfo != null && wifiInfo.isConnected())
				|| (wimaxInfo != null && wimaxInfo.isConnected());
	}
	
	/**
	 * Lists every installed app's launcher activities, not just this app's, and looks for one
	 * whose package matches packageId. An app with no launcher activity counts as not installed.
	 */
	public static boolean getIsHaveApp( Context context, String packageId)
	{
	    final PackageManager pm = context.getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);
	    for (ResolveInfo info : pkgAppsList) 
	    {
	       // The first matching package ends the search.
	       if ( packageId.equals( info.activityInfo.packageName ) ){
	           return true;
	       }
	    }
	    
	    return false;
	}
	
	/**
	 * Looks up this app's own PackageInfo by its own package name, so the result normally equals
	 * context.getPackageName(). It returns null only if the lookup throws NameNotFoundException.
	 */
	public static String getPackageName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();	
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Returns the platform ANDROID_ID string. getLogin, getLogout, getUpdateCheck,
	 * getCrossPopupCheck and the push calls send it as the device identifier.
	 */
	public static String getDeviceId(Context context){		
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Appends a fixed salt to str, hashes the result with MD5 and returns the digest as 32
	 * lowercase hex characters. getCrossPopupCheck uses this to build its "check" value.
	 */
	public static String getCheckSum(String str) {
		String salt = "tjralsthsqkqh";
		String val = str + salt;
		String digest = null;
	        try {
	            MessageDigest m = MessageDigest.getInstance("MD5");
	            m.update(val.getBytes(),0,val.length());
	            // The leading 1 makes BigInteger read the 16 digest bytes as a positive number.
	            // toString(16) then drops leading zero nibbles: a digest whose first byte is 0x00
	            // gives only 30 hex characters, and the loop below prepends two '0's.
	            digest = new BigInteger(1,m.digest()).toString(16);
	        } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        }
		// left-pad the hex digest to 32 characters
		while(digest.length() < 32 ) { digest = "0"+digest; }
	        return digest;
	}
	   
	/**
	 * Returns the installed versionName. The "2.0.0" default is returned only when the package
	 * lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "2.0.0";
		try {
			
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Returns the integer versionCode as a string, for example 57 becomes "57". It falls back to
	 * "10" only when the package lookup fails.
	 */
	public static String getVersionCode(Context context) {
		String versionCode = "10";
		try {
			
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Sent as "Os" in the update-check header.
	 */
	public static String getOSVersion() {
	    return Build.VERSION.RELEASE;
	}
	
	public static String getPhoneModel() {
	    return Build.MODEL;
	}
	
	
	/**
	 * Returns 0 when no login type has been stored or after clearUserInfo has removed it.
	 */
	public static int getLoginType(Context context) {
		return SharedPreferenceUtil.getInt(context, "login_type", 0);
	}
	public static void setLoginType(Context context,int type) {
		SharedPreferenceUtil.putInt(context, "login_type", type);
	}
	
	/**
	 * Returns an empty string when no id is stored. getIsLogin treats that as logged out, and
	 * getUpdateCheck sends it as "Loginid".
	 */
	public static String getId(Context context) {
		return SharedPreferenceUtil.getString(context, "id", "");
	}
	public static void setId(Context context,String id) {
		SharedPreferenceUtil.putString(context, "id", id);
	}
	
	public static String getPassword(Context context) {
		return SharedPreferenceUtil.getString(context, "password", "");		
	}
	
	public static void setPassword(Context context,String password) {
		SharedPreferenceUtil.putString(context, "password", password);
	}
	
	/**
	 * Unlike the other string getters, this defaults to null. clearUserInfo does not remove
	 * "ajax_guid", so the value survives a logout.
	 */
	public static String getGuid(Context context) {
		return SharedPreferenceUtil.getString(context, "ajax_guid", null);
	}
	
	public static void setGuid(Context context, String ajax_guid) {
		SharedPreferenceUtil.putString(context, "ajax_guid", ajax_guid);
	}
	
	/**
	 * Defaults to false. clearUserInfo removes the "is_auth" key.
	 */
	public static boolean getIsAuth(Context context) {		
		return SharedPreferenceUtil.getBoolean(context, "is_auth", false);
	}
	
	public static void setIsAuth(Context context,boolean is_auth) {
		SharedPreferenceUtil.putBoolean(context, "is_auth", is_auth);
	}
	
	/**
	 * Shared path for all login variants. It adds device fields to the caller's params map (the
	 * map is changed in place) and POSTs it to api_url. The device fields are added only when both
	 * the push token and the device id are non-null, so otherwise the server gets only the
	 * caller's own keys.
	 */
	public static void getLogin(
		final Context context,
		final String api_url,final Map<String,String> params,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		String push_token = PanFirebaseGetToken.getToken();
		String device_id = PanUtil.getDeviceId(context);
		if(push_token!=null && device_id!=null) {
			params.put("devicetoken", push_token);
			params.put("deviceid",device_id);
			// The "ostype" and "mtype" values are fixed at "2". getLogout, getUpdateCheck and
			// getCrossPopupCheck send the same constant.
			params.put("ostype","2");
			params.put("mtype","2");	
			// Only the login request carries the app version. Logout sends the same device fields
			// without "appvr".
			params.put("appvr",PanUtil.getVersionName(context));			
		}
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			api_url, 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);		
		// The listener is attached before execute(), so it is in place before the task starts.
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	/**
	 * Builds its own parameter map with the same device fields as login, minus the app version,
	 * and POSTs it to the logout endpoint. It does not touch local preferences; clearUserInfo does
	 * that separately.
	 */
	public static void getLogout(
		final Context context,
		final OnHttpPostCommAsyncTaskListener listener
	) {		
		Map<String,String> params = new HashMap<String,String>();
		
		String push_token = PanFirebaseGetToken.getToken();
		String device_id = PanUtil.getDeviceId(context);
		if(push_token!=null && device_id!=null) {
			params.put("devicetoken", push_token);
			params.put("deviceid",device_id);
			params.put("ostype","2");
			params.put("mtype","2");
		}
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/mobile/user/logout", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	/**
	 * Removes the stored cookie, id, password, login type and auth flag, then asks each social SDK
	 * to sign out. Keys such as "ajax_guid", "badge", the ad flags and the search history are left
	 * in place.
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferenceUtil.removeKey(context, "cookie");
		SharedPreferenceUtil.removeKey(context, "id");
		SharedPreferenceUtil.removeKey(context, "password");
		SharedPreferenceUtil.removeKey(context, "login_type");
		SharedPreferenceUtil.removeKey(context, "is_auth");

		// Facebook SDK sign-out of the current session.
		LoginManager.getInstance().logOut();
		
		//NAVER 로그아웃 init을 해줘야함. 
		OAuthLogin.getInstance().init(context, context.getString(R.string.naver_client_id), context.getString(R.string.naver_client_secret), context.getString(R.string.app_name));
		OAuthLogin.getInstance().logout(context);
		
		//kakao 로그아웃
		UserApiClient.getInstance().logout(error -> {
			// The Kakao sign-out result arrives here asynchronously and is only logged, so a
			// failed sign-out does not stop the local clear above.
			if (error != null) {
				Log.d("######", "kakaoLogout error", error);
			}
			else {
				Log.d("######", "kakaoLogout success");
			}
			// The Kakao callback type must return a value, and from Java null is returned to
			// satisfy it.
			return null;
		});
		
		//google 로그아웃
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_server_client_id))
                .requestServerAuthCode(context.getString(R.string.google_server_client_id))
                .requestEmail() // 사용자의 이메일 정보를 가져오겠다고 설정
				.requestProfile()
                .build();		
		
		// Builds a Google client from the options above and requests sign-out. The returned task
		// is not observed, so the result is not checked.
		GoogleSignInClient signInClient = GoogleSignIn.getClient(context, gso);
		signInClient .signOut();
	}
	
	/**
	 * Flag stored under "attach_ads"; it reads as false until it is set.
	 */
	public static void setAttachAds(Context context,boolean attach_ads) {
		SharedPreferenceUtil.putBoolean(context, "attach_ads", attach_ads);
	}
	
	public static boolean getAttachAds(Context context) {
		return SharedPreferenceUtil.getBoolean(context, "attach_ads", false);
	}
	
	/**
	 * Kept under its own key "attach_DOWNLOAD_ads", separate from the general ad flag.
	 */
	public static void setAttachDownloadAds(Context context,boolean attach_ads) {
		SharedPreferenceUtil.putBoolean(context, "attach_DOWNLOAD_ads", attach_ads);
	}
	
	public static boolean getAttachDownloadAds(Context context) {
		return SharedPreferenceUtil.getBoolean(context, "attach_DOWNLOAD_ads", false);
	}
	
	/**
	 * Stored as an int that defaults to 0; setNoticePopupCloseTime keeps its value as a long.
	 */
	public static void setNoticePopupShowTime(Context context,int show_time) {
		SharedPreferenceUtil.putInt(context, "notice_popup_show_time", show_time);
	}
	
	public static int getNoticePopupShowTime(Context context) {
		return SharedPreferenceUtil.getInt(context, "notice_popup_show_time", 0);
	}
	
	/**
	 * Despite the "time" in its name, this stores a boolean that defaults to false.
	 */
	public static void setNoticeTutorialShowTime(Context context,boolean show_tutorial) {
		SharedPreferenceUtil.putBoolean(context, "notice_tutorial_show_time", show_tutorial);
	}
	
	public static boolean getNoticeTutorialShowTime(Context context) {
		return SharedPreferenceUtil.getBoolean(context, "notice_tutorial_show_time", false);
	}
	
	/**
	 * Stored as a long that defaults to 0 when never set.
	 */
	public static void setNoticePopupCloseTime(Context context,long notice_popup_close_time) {
		SharedPreferenceUtil.putLong(context, "notice_popup_close_time", notice_popup_close_time);
	}
	
	public static long getNoticePopupCloseTime(Context context) {
		return SharedPreferenceUtil.getLong(context, "notice_popup_close_time", 0);
	}
	
	/**
	 * Reads the history stored as a JSON array string, newest entry first, and returns it as a new
	 * list.
	 */
	public static ArrayList<String> getSearchHistoryList(Context context) {
		String str_data = SharedPreferenceUtil.getString(context, "search_history", "");		
		JSONArray arr =null;
		try {
			// When nothing is stored, or the stored text is not a JSON array, this throws. The
			// catch below then uses an empty array, so the method returns an empty list instead of
			// failing.
			arr = new JSONArray(str_data);
		} catch (JSONException e) {
			e.printStackTrace();
			arr = new JSONArray();
		}		
		ArrayList<String> list = new ArrayList<String>();
			
		try {
			// If one element fails to convert, the loop stops there and the list keeps only the
			// entries read before it.
			for(int i=0;i<arr.length();i++) {
				list.add(arr.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Trims the list passed in (in place) to at most 10 entries by dropping from the end, where
	 * the oldest entries sit, then stores it as a JSON array string.
	 */
	public static void setSearchHistoryList(Context context,ArrayList<String> list) {
		JSONArray arr = new JSONArray();
		// Example: 11 entries lose index 10, the oldest, so the stored array never holds more than
		// 10.
		while(list.size() > 10) {
			list.remove(list.size()-1);
		}
		for(String data : list) {
			arr.put(data);
		}
		SharedPreferenceUtil.putString(context, "search_history", arr.toString());
	}
	
	/**
	 * Moves keyword to the front of the history. Any existing copies are removed first, so the
	 * history holds no duplicates; setSearchHistoryList then caps it at 10 entries.
	 */
	public static void insertSearchHistory(Context context,String keyword) {
		ArrayList<String> list = getSearchHistoryList(context);		
		// Removing through the iterator avoids the ConcurrentModificationException that
		// list.remove would cause inside this loop.
		for(Iterator<String> it=list.iterator();it.hasNext();) {
			String data = it.next();
			if(data.equals(keyword)) {
				it.remove();
			}
		}
		// Index 0 is the newest slot, so the 10-entry cap drops the oldest keyword. Example:
		// history [b, a], insert a, gives [a, b].
		list.add(0,keyword);
		setSearchHistoryList(context, list);		
	}
	
	
	/**
	 * POSTs an empty parameter map to the notification endpoint; the result is delivered only
	 * through the listener.
	 */
	public static void getNotificationCheckCount(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/mobile/notification", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}	
	
	/**
	 * POSTs an empty parameter map to the message-check endpoint.
	 */
	public static void getMessageSetView(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/mobile/messagecheck", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	/**
	 * Sends the update-check request to StaticValue.HTTP_URL.CONNECT. The form fields are "mode",
	 * "head" (a JSON string describing the device, app and login id) and "body".
	 */
	public static void getUpdateCheck(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		Map<String,String> params = new HashMap<String,String>(3);
		params.put("mode", "GetConData");
		
		String deviceId = PanUtil.getDeviceId(context);
		String deviceToken = PanFirebaseGetToken.getToken();
		String osType = "2";
		String mType = "2";
		String serviceName = StaticValue.APP_SERVICE_CODE;
		String loginId = PanUtil.getId(context);
		String language = "Korean";
		String osVersion = PanUtil.getOSVersion();
		String model = PanUtil.getPhoneModel();
		String appVersion = PanUtil.getVersionName(context);
		// Gson's addProperty accepts null, so a missing push token or device id still leaves the
		// key in the header.
		JsonObject dataJson = new JsonObject();
		dataJson.addProperty("deviceToken", deviceToken);
		dataJson.addProperty("Deviceid", deviceId);
		dataJson.addProperty("Ostype", osType);
		dataJson.addProperty("Service", serviceName);
		dataJson.addProperty("Mtype", mType);
		dataJson.addProperty("Loginid", loginId);
		dataJson.addProperty("Os", osVersion);
		dataJson.addProperty("Language", language);
		dataJson.addProperty("Model", model);
		dataJson.addProperty("AppVersion", appVersion);
		// The header is sent as one serialized JSON string inside a single form field, not as
		// separate fields.
		params.put("head", dataJson.toString()); 
		params.put("body", "N/A");
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			StaticValue.HTTP_URL.CONNECT, 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	/**
	 * POSTs a JSON description of the device and app as "data", with its salted MD5 as "check", to
	 * the cross-promotion popup endpoint.
	 */
	public static void getCrossPopupCheck(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		Map<String,String> params = new HashMap<String,String>(5);
		
		String deviceId = PanUtil.getDeviceId(context);
		String serviceType = StaticValue.APP_SERVICE_CODE;
		String appversion = PanUtil.getVersionName(context);
		
		JsonObject jo = new JsonObject();
		jo.addProperty("Deviceid", deviceId);
		// The cast to String picks the String overload of addProperty, so "ADID" is added with a
		// null value.
		jo.addProperty("ADID", (String) null);
		jo.addProperty("Ostype", "2");
		jo.addProperty("Service", serviceType);
		jo.addProperty("Mtype", "2");
		jo.addProperty("Language", "ko");
		jo.addProperty("Country", "kr");		
		jo.addProperty("AppVersion", appversion);
		
		String pre_data = jo.toString();	
		// The digest is taken over the exact string sent as "data" below. Serializing the JSON
		// again, with a different key order or spacing, would give a different checksum.
		String check = PanUtil.getCheckSum(pre_data);
		
		params.put("data", pre_data);
		params.put("check", check);
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"http://crosspromo.example/cross_popup/popup_info.php", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	/**
	 * Local check only: true when a non-empty id is stored, for example after setId. No server
	 * call is made.
	 */
	public static boolean getIsLogin(final Context context) {
		String id = PanUtil.getId(context);
		// getId defaults to an empty string, so after clearUserInfo this returns false.
		return id!=null && !id.equals("");
	}
	
	/**
	 * Server-side overload: POSTs an empty map to the login-check URL, and the answer comes
	 * through the listener, not the return value.
	 */
	public static void getIsLogin(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		HashMap<String,String> params = new HashMap<String,String>();

		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			StaticValue.HTTP_URL.MOBILE_CHECK_LOGIN, 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);

		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	/**
	 * Username/password login; the credentials go into a new map that getLogin then adds device
	 * fields to.
	 */
	public static void getNormalLogin(
		final Context context, 
		final String userId, final String userPassword,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		Map<String,String> params = new HashMap<String,String>(5);
		params.put("username", userId);
		params.put("password", userPassword);
		getLogin(
			context, 
			"https://sports-community.example/action/mobile/user/login", 
			params, 
			listener
		);
	}
	
	/**
	 * Passes the Naver access token and its token type to the Naver callback endpoint through
	 * getLogin.
	 */
	public static void getNaverLogin(
		final Context context,
		final String access_token,final String token_type,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		Map<String,String> params = new HashMap<String,String>(5);		
		params.put("access_token", access_token);
		params.put("token_type", token_type);		
		getLogin(
			context, 
			"https://sports-community.example/action/mobile/naver/callback", 
			params, 
			listener
		);	
	}
	
	/**
	 * Only the Kakao access token is sent, with the device fields getLogin adds.
	 */
	public static void getKakaoLogin(
		final Context context, 
		final String access_token,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		Map<String,String> params = new HashMap<String,String>(5);
		params.put("access_token", access_token);		
		getLogin(
			context, 
			"https://sports-community.example/action/mobile/kakaotalk/callback", 
			params, 
			listener
		);
	}
	
	/**
	 * Sends the Facebook access token to its callback endpoint through the shared login path.
	 */
	public static void getFacebookLogin(
		final Context context, 
		final String access_token,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		Map<String,String> params = new HashMap<String,String>(5);
		params.put("access_token", access_token);
		getLogin(
				context, 
				"https://sports-community.example/action/mobile/facebook/callback", 
				params, 
				listener
		);
	}
	
	/**
	 * Sends the Google token as "access_token" to the Google callback endpoint through getLogin.
	 */
	public static void getGoogleLogin(
		final Context context, 
		final String access_token,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		Map<String,String> params = new HashMap<String,String>(5);
		params.put("access_token", access_token);
		getLogin(
			context, 
			"https://sports-community.example/google/fetchedmobilecallback", 
			params, 
			listener
		);	
	}
	
	/**
	 * Sends the other user's guid as "to" to the message-delete endpoint. When user_info or its
	 * guid is null, no request is made and the listener is never called.
	 */
	public static void exitMessageRoom(
		final Context context,
		final UserInfo user_info,
		final OnHttpPostCommAsyncTaskListener listener
	) {		
		
		if(user_info!=null && user_info.getGuid()!=null) {
			Map<String,String> params = new HashMap<String,String>(1);
			params.put("to", user_info.getGuid());			
			HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
				context, 
				"https://sports-community.example/action/message/delete", 
				params, 
				HttpPostCommAsyncTask.RequestMethod.POST
			);			
			http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
			http_get_comm_task.execute();			
		}				
	}
	
	/**
	 * The only GET call here: the user id is built into the URL by
	 * StaticValue.HTTP_URL.MOBILE_ACTION_GET_USER, and the parameter map stays empty.
	 */
	public static void getMessageUser(
		final Context context,
		final String id,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			StaticValue.HTTP_URL.MOBILE_ACTION_GET_USER(id), 
			params, 
			HttpPostCommAsyncTask.RequestMethod.GET
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();		
	}
	
	/********* push 활성화  ********/
	public static void getPushInfo(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		// Asks the server for this device's push setting, keyed only by the ANDROID_ID.
		Map<String,String> params = new HashMap<String,String>();
		String deviceId = PanUtil.getDeviceId(context);
		params.put("deviceid", deviceId);
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/mobile/checkpush", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	/**
	 * Sends onOff as its decimal text, for example 1 becomes "1", together with the device id.
	 */
	public static void updatePushInfo(final Context context, final int onOff, final OnHttpPostCommAsyncTaskListener listener) {
		Map<String,String> params = new HashMap<String,String>();
		String deviceId = PanUtil.getDeviceId(context);
		
		
		params.put("deviceid", deviceId);
		params.put("onoff",String.valueOf(onOff));
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/mobile/push", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	
	/***************** sign up *************************/
	public static void getSignUp(
		final Context context, 
		final String user_id,final String nickname,final String email,final String password,
		final String profile_text,
		final OnHttpPostCommAsyncTaskListener listener
	) {	
		
		// Sign-up sends the five values as given and no device fields, unlike the login path.
		Map<String,String> params = new HashMap<String,String>();
		params.put("username",user_id);
		params.put("nickname",nickname);
		params.put("email",email);
		params.put("password",password);		
		params.put("profile_text",profile_text);
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/mobile/user/register", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	/************* UPDATE INFO ******************************/
	public static void updateNickname(
		final Context context,
		final String nickname,
		final UserInfo user_info,		
		final OnHttpPostCommAsyncTaskListener listener
	) {
		// The three profile updates POST to the same edit endpoint with the full profile,
		// replacing one field. This one takes the nickname from its argument and the other fields
		// from user_info, which must be non-null. "language" is fixed to "ko".
		Map<String,String> params = new HashMap<String,String>();
		params.put("nickname",nickname);
		params.put("email",user_info.getEmail());		
		params.put("language","ko");
		params.put("username",user_info.getUsername());
		params.put("profile_text",user_info.getProfileText());		
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/profile/edit", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	public static void updatePassword(
		final Context context,
		final String password,
		final UserInfo user_info,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		// Same as updateNickname but also sends "password". This is the only edit call that
		// includes it.
		Map<String,String> params = new HashMap<String,String>();
		params.put("nickname",user_info.getNickname());
		params.put("email",user_info.getEmail());		
		params.put("language","ko");
		params.put("username",user_info.getUsername());
		params.put("password",password);
		params.put("profile_text",user_info.getProfileText());		
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/profile/edit", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	public static void updateProfileText(
		final Context context,
		final String profile_text,
		final UserInfo user_info,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		// Replaces only profile_text and copies nickname, email and username from user_info.
		Map<String,String> params = new HashMap<String,String>();
		params.put("nickname",user_info.getNickname());
		params.put("email",user_info.getEmail());		
		params.put("language","ko");
		params.put("username",user_info.getUsername());
		params.put("profile_text",profile_text);		
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/profile/edit", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();	
	}
	
	
	
	/**
	 * POSTs an empty parameter map to the mobile profile endpoint.
	 */
	public static void getProfileInfo(final Context context, final OnHttpPostCommAsyncTaskListener listener) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/mobile/profile", 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	/**
	 * The post id is built into the URL by StaticValue.HTTP_URL.MOBILE_POST; the request still
	 * goes out as POST with an empty map.
	 */
	public static void getPostInfo(
		final Context context,
		final String postId,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			StaticValue.HTTP_URL.MOBILE_POST(postId), 
			params, 
			HttpPostCommAsyncTask.RequestMethod.POST
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	public static void updateProfilePhoto(
		final Context context,
		final Uri image_uri,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		// The multipart constructor uploads the image at image_uri under the form field
		// "userphoto", next to the empty parameter map.
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/profile/photo/upload", 
			params,
			image_uri,
			"userphoto",
			HttpPostCommAsyncTask.RequestMethod.MULTIPART
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	public static void updateProfileCover(
		final Context context,
		final Uri image_uri,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		HashMap<String,String> params = new HashMap<String,String>();
		
		// Same upload as updateProfilePhoto, but to the cover endpoint under the field name
		// "coverphoto".
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/profile/cover/upload", 
			params,
			image_uri,
			"coverphoto",
			HttpPostCommAsyncTask.RequestMethod.MULTIPART
		);
		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
	
	/**
	 * The caller builds the whole parameter map; nothing is added here.
	 */
	public static void chargePoint(
		final Context context,
		final Map<String,String> params,
		final OnHttpPostCommAsyncTaskListener listener
	) {
		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
			context, 
			"https://sports-community.example/action/points/create", 
			params,
			HttpPostCommAsyncTask.RequestMethod.POST
		);		
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();			
	}

	/**
	 * Rewrites a URL whose authority is exactly the current host to https, keeping its path, query
	 * and fragment. Example: an http URL on that host with path /board/7 and query page=2 comes
	 * back as https with the same path and query.
	 */
	public static URL convertLegacyURLToCurrentURL(URL legacyURL){
		String currentHost = "sports-community.example";
		// The authority includes any port, so a URL with an explicit port does not match and is
		// returned unchanged.
		if(legacyURL.getAuthority().equals(currentHost)){
			try {
				URI legacyURI = legacyURL.toURI();
				// The multi-argument URI constructor quotes illegal characters in the path, query
				// and fragment.
				URI currentURI = new URI("https", currentHost, legacyURI.getPath(), legacyURI.getQuery(), legacyURI.getFragment());
				return currentURI.toURL();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		// Reached for other hosts and when either conversion throws, so the input URL is returned
		// as it was.
		return legacyURL;
	}

	/**
	 * POSTs an empty map to the withdrawal endpoint. Local preferences are not cleared here;
	 * clearUserInfo is separate.
	 */
	public static void postWithdrawal(
			final Context context,
			final OnHttpPostCommAsyncTaskListener listener
	) {
		HashMap<String,String> params = new HashMap<String,String>();

		HttpPostCommAsyncTask http_get_comm_task = new HttpPostCommAsyncTask(
				context,
				"https://sports-community.example/action/mobile/user/withdrawal",
				params,
				HttpPostCommAsyncTask.RequestMethod.POST
		);
		http_get_comm_task.setOnHttpPostCommAsyncTaskListener(listener);
		http_get_comm_task.execute();
	}
}
