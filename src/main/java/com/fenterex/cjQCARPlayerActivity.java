/*
 * Acts as the AR player activity that Unity-side code can call for the device id, a web view, or
 * HTTP requests. Request parses "key=value&key=value" query and header strings, then sends on a
 * worker thread through an HttpHandler with this activity as listener. notifyHTTPRespons hands the
 * response back through the Handler made in onCreate and sends it to the "ARCamera" object,
 * choosing the method by request id. mContext and handler are null until onCreate, so every other
 * method depends on that call having run first.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.QCARUnityPlayer.QCARPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class cjQCARPlayerActivity extends QCARPlayerActivity implements HttpListner {
	
	Context             mContext = null;
	Handler             handler = null;
	
	/**
	 * The name of the Unity object that receives every message sent from this activity.
	 */
	String   ARCamera = "ARCamera";
	String   TAG      = "cjQCARPlayerActivity";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		mContext = this;
		// A Handler built with no arguments is bound to the looper of the thread running onCreate,
		// and later posts run there.
		handler = new Handler();
		Log.d(TAG, "i am start cjQCARPlayerActivity");
	}
	
	// *** cycle activity ***
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Each lifecycle override here only calls through to the superclass.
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
		
		// The platform requires phone-state permission for getDeviceId, and the value is sent to
		// Unity as is, even when it is null.
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		Log.d(TAG, "IMEI:"+IMEI);
	    UnityPlayer.UnitySendMessage(ARCamera,"responseOfUUID", IMEI);
	    
	}
	
	/*
	 * 启动浏览器
	 * **/
	public void StartWebView(String url)
    {
    	// The target URL is placed in the extras under the key "url".
    	Intent intent = new Intent(mContext,WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
    	startActivity(intent);
    }
    
	
	
	/*发起请求
	 * regid 请求消息码
	 * query 内容 q=你好&a=1 q为key 你好为内容
	 * **/
	public void Request(String url, String query, String header, String regid) 
	{
		// Sends a request with no file by passing an empty fileName.
		Request(url, query, header, regid, "");
	}
	
	/*发起文件请求
	 * regid 请求消息码
	 * fileName 文件路径内容
	 * **/
	public void Request(final String url, final String query, final String header, String regid, final String fileName) 
	{
	
		// url, query and header must not be null, because they are dereferenced through length()
		// below.
		Log.d(TAG, url);
		Log.d(TAG, query);
		Log.d(TAG, header);
	
		int reg = 0;
		
		try 
		{
			// If parsing fails, reg stays 0. That id falls to the default case of the callback, so
			// the response is dropped.
			reg = Integer.valueOf(regid);
		} catch (Exception e) 
		{
			Log.d(TAG, e.getMessage());
		}
	
		final int regID = reg;
		final List<NameValuePair> queryPairList = new ArrayList<NameValuePair>();
	
		if (query.length() > 0) 
		{
			// Keeps only pieces that split into exactly two parts. "a=1&b&c=2=3" yields just a=1,
			// and "d=" is lost as well, because split discards its trailing empty part.
			String[] queryArray = query.split("&");
			for (int i = 0; i < queryArray.length; i++) 
			{
				Log.d(TAG, queryArray[i]);
				String[] queryPair = queryArray[i].split("=");
				if (queryPair.length == 2) 
				{
					queryPairList.add(new BasicNameValuePair(queryPair[0],queryPair[1]));
				} else 
				{
					Log.d(TAG, "length != 2 wrong");
				}
			}
		}
	
		final Hashtable<String, String> htHeader = new Hashtable<String, String>();
		
		if (header.length() > 0) 
		{
			// Malformed header pieces are skipped without a log, and a repeated name keeps the
			// value of its last occurrence.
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
	
		// The url is tested before trimming, so leading spaces make it fail.
		if (url.length() > 0 && url.startsWith("http")) 
		{
			// The request runs on a fresh thread so the caller never blocks on the network.
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					HttpHandler handler = new HttpHandler(url.trim(),queryPairList, htHeader, regID,fileName);
					handler.addHttpLisner(cjQCARPlayerActivity.this);
					handler.sendRequest(mContext);
				}
			}).start();
		}else
			Log.d(TAG, "Please enter valid url");
	}
	
	// *** click ***
	
	/*请求回调*/
	@Override
	public void notifyHTTPRespons(final HttpHandler http) 
	{
		Log.i(TAG, "responce ==  " + http.getResCode());
	
		// The switch runs on the onCreate thread's looper, whichever thread delivers the callback.
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
	
				// Ids 100, 200 and 300 map to the access-token, share-result and responseOfKunLun
				// methods; all other ids are ignored.
				switch (http.getReqId()) 
				{
				case 100:
					UnityPlayer.UnitySendMessage(ARCamera,"responseOfAccessToken", http.getResponse());
					break;
				case 200:
					UnityPlayer.UnitySendMessage(ARCamera,"responseOfShareResult", http.getResponse());
					break;
				case 300:
					UnityPlayer.UnitySendMessage(ARCamera,"responseOfKunLun", http.getResponse());
					break;
				default:
					break;
				}
			}
		});
	}
	
}
