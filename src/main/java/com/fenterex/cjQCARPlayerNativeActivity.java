/*
 * Acts as the native-variant AR player activity that offers Unity the device id, a web view and
 * HTTP requests. Request splits ampersand-joined query and header strings into pairs and starts a
 * thread that sends them through an HttpHandler registered with this activity as its listener.
 * notifyHTTPRespons posts to the Handler made in onCreate and passes the response body to the
 * "ARCamera" Unity object, with the request id choosing the receiving method. onCreate has to run
 * first, since mContext and handler start as null and later calls dereference them.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class cjQCARPlayerNativeActivity extends QCARPlayerNativeActivity implements HttpListner {
	
	Context mContext = null;
	Handler handler = null;
	
	/**
	 * Every UnitySendMessage call in this activity targets this object name.
	 */
	String   ARCamera = "ARCamera"; 
	String   TAG      = "cjQCARPlayerNativeActivity";
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		mContext = this;   	
	    // This Handler belongs to the looper of the onCreate thread, which is where
	    // notifyHTTPRespons later posts its work.
	    handler = new Handler();
	    Log.d(TAG, "i am start cjQCARPlayerNativeActivity");
	}
	
	// *** cycle activity ***
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// This and the other lifecycle overrides only delegate to the superclass.
		return super.onCreateDialog(id);
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	// *** cycle activity ***
	
	// *** click ***
	
    /*获取uuid*/
	public void GetUUID(){
			    
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs phone-state permission on the platform, and its result, null included,
		// is forwarded unchanged to "responseOfUUID".
		String IMEI = telephonyManager.getDeviceId();
		Log.d(TAG, "IMEI:"+IMEI);
	    UnityPlayer.UnitySendMessage(ARCamera,"responseOfUUID", IMEI);
	    
	}
	
    /*启动浏览器
     * */
    public void StartWebView(String url)
    {
    	// The extras bundle carries the address under the key "url".
    	Intent intent = new Intent(mContext,WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
    	startActivity(intent);
    }
    
   
   
    
	/*http请求
   	 * regid 请求消息码
   	 * query 内容 q=你好&a=1 q为key 你好为内容
   	 * **/
	public void Request(String url, String query, String header, String regid) 
	{		
		// Forwards to the five-argument overload with an empty fileName.
		Request(url, query, header, regid, "");
	}
	
	/*http请求
   	 * regid 请求消息码
   	 * fileName 文件路径内容
   	 * **/
	public void Request(final String url, final String query, final String header, String regid, final String fileName) 
	{

		// Each of url, query and header must be non-null, because length() is called on them
		// below.
		Log.d(TAG, url);
		Log.d(TAG, query);
		Log.d(TAG, header);
		
		int reg = 0;

		try {
			// On a parse failure, for example "", "x" or null, reg remains 0, and the callback's
			// switch then ignores the response.
			reg = Integer.valueOf(regid);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
		final int regID = reg;
		final List<NameValuePair> queryPairList = new ArrayList<NameValuePair>();

		if (query.length() > 0) 
		{
			// A piece is kept only if splitting on "=" gives exactly two parts. "k=v=w" gives
			// three and "k=" gives one, because split drops a trailing empty string, and both are
			// logged as wrong. Duplicate keys stay, in order.
			String[] queryArray = query.split("&");
			for (int i = 0; i < queryArray.length; i++) 
			{
				Log.d(TAG, queryArray[i]);
				String[] queryPair = queryArray[i].split("=");
				if (queryPair.length == 2) {
					queryPairList.add(new BasicNameValuePair(queryPair[0],
							queryPair[1]));
				} else 
				{
					Log.d(TAG, "length != 2 wrong");
				}
			}
		}

		final Hashtable<String, String> htHeader = new Hashtable<String, String>();
	
		if (header.length() > 0) 
		{
			// Headers follow the same two-part rule, but bad pieces vanish without a log, and a
			// later piece with the same name overwrites an earlier one.
			String[] headerArray = header.split("&");
			for (int i = 0; i < headerArray.length; i++) 
			{
				Log.d(TAG, headerArray[i]);
				String[] headerPair = headerArray[i].split("=");
				if (headerPair.length == 2) 
				{
					htHeader.put(headerPair[0], headerPair[1]);
				}
			}
		}

		if (url.length() > 0 && url.startsWith("http")) 
		{
			// The network work happens off the calling thread, and the result comes back later
			// through notifyHTTPRespons.
			new Thread(new Runnable() 
			{
			@Override
			public void run() 
			{
				HttpHandler handler = new HttpHandler(url.trim(),queryPairList, htHeader, regID,fileName);
				handler.addHttpLisner(cjQCARPlayerNativeActivity.this);
				handler.sendRequest(mContext);
			}
			}).start();		
		}
		else
		{
			Log.d(TAG, "Please enter valid url");	
		}
	}
     
	// *** click ***
	
	/*请求回调*/
	@Override
	public void notifyHTTPRespons(final HttpHandler http) 
	{
		Log.i(TAG, "responce ==  " + http.getResCode());
		
		// Posting moves the Unity call onto the thread that ran onCreate, whichever thread calls
		// this method.
		handler.post(new Runnable() 
		{		
			@Override
			public void run() 
			{
		
				// Only ids 100, 200 and 300 reach Unity; the default branch discards every other
				// response, including those with the fallback id 0.
				switch (http.getReqId()) 
				{	
					case 100:
						UnityPlayer.UnitySendMessage(ARCamera,"responseOfAccessToken", http.getResponse());
						break;
					case 200:
						UnityPlayer.UnitySendMessage(ARCamera,"responseOfShareResult", http.getResponse());
						break;
					case 300:
						UnityPlayer.UnitySendMessage(ARCamera,"responseOfKunLun",http.getResponse());
						break;
					default:
						break;
				}
				
			}
				
		});
	}
	
}
