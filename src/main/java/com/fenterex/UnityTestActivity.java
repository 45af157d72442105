/*
 * Connects a Unity player activity to HTTP requests and to a web view screen. Request turns
 * ampersand-joined query and header strings into a pair list and a table. It then starts a worker
 * thread that builds an HttpHandler, registers this activity as its listener and sends.
 * notifyHTTPRespons posts back through the Handler made in onCreate and passes the response to the
 * "ARCamera" Unity object, choosing the method by request id. onCreate must run before any other
 * call, because mContext and handler start as null.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnityTestActivity extends UnityPlayerActivity implements HttpListner {

	Context mContext = null;
	Handler handler  = null;
	String TAG       = "UnitTestActivity";
	
    @Override public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
    	mContext = this;   	
    	handler = new Handler();
    }	
 
    public void StartWebView(String url)
    {
    	// The URL travels in the intent extras under the key "url".
    	Intent intent = new Intent(mContext,WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
    	startActivity(intent);
    }
    
	/**
	 * 发送http请求
	 * 
	 * @param url
	 *            http地址
	 * @param query
	 *            查询的东西
	 * @param header
	 *            请求头
	 * @param regid
	 *            请求id
	 */
	public void Request(String url, String query, String header, String regid) {

		// Passes an empty fileName and leaves all the work to the five-argument overload.
		Request(url, query, header, regid, "");

	}
	
	public void Request(final String url, final String query, final String header, String regid, final String fileName) 
	{

		Log.d(TAG, url);
		Log.d(TAG, query);
		Log.d(TAG, header);

		// 获取请求id
		int reg = 0;

		try {
			// A non-numeric regid leaves reg at 0. For example, "abc" gives 0, which matches no
			// case in notifyHTTPRespons, so that response never reaches Unity.
			reg = Integer.valueOf(regid);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		final int regID = reg ;

		final List<NameValuePair> queryPairList = new ArrayList<NameValuePair>();

		// 查询的格式 q=你好&a=1
		if (query.length() > 0) {
			// Only pieces with exactly one key and one value are kept, in order and with
			// duplicates. "q=a&b&c=1=2&d=" keeps only q=a: "b" has one part, "c=1=2" has three,
			// and split drops the empty tail of "d=", which leaves one part.
			String[] queryArray = query.split("&");
			for (int i = 0; i < queryArray.length; i++) {
				Log.d(TAG, queryArray[i]);
				String[] queryPair = queryArray[i].split("=");
				if (queryPair.length == 2) {
					queryPairList.add(new BasicNameValuePair(queryPair[0],
							queryPair[1]));
				} else {
					Log.d(TAG, "length != 2 wrong");
				}
			}
		}

		final Hashtable<String, String> htHeader = new Hashtable<String, String>();
		
		// 请求头的格式 content-type=plain&name=谁谁谁
		if (header.length() > 0) {

			String[] headerArray = header.split("&");

			for (int i = 0; i < headerArray.length; i++) {

				Log.d(TAG, headerArray[i]);

				String[] headerPair = headerArray[i].split("=");

				if (headerPair.length == 2) {

					htHeader.put(headerPair[0], headerPair[1]);
				}
			}
		}

		if (url.length() > 0 && url.startsWith("http")) 
		{
			// Inside run, the local HttpHandler named handler hides the Handler field.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpHandler handler = new HttpHandler(url.trim(),
					queryPairList, htHeader, regID,fileName);
					handler.addHttpLisner(UnityTestActivity.this);
					handler.sendRequest(mContext);
				}
			}).start();
		

		}else
		{
			Log.d(TAG, "Please enter valid url");
		}

	}

	
	@Override
	public void notifyHTTPRespons(final HttpHandler http) 
	{

		Log.d("Log", "reqid:" + http.getReqId());

		Log.i("Log", "responce ==  " + http.getResCode());

		// Posting to the Handler created in onCreate runs the Unity dispatch on that thread,
		// whichever thread calls this method.
		handler.post(new Runnable() {

			@Override
			public void run() {

				// Only ids 100, 200 and 300 are forwarded, and each one picks a different Unity
				// method.
				switch (http.getReqId()) {
				case 100:
				{
					UnityPlayer.UnitySendMessage("ARCamera","responseOfAccessToken", http.getResponse());
				}	
					break;

				case 200:
				{
					UnityPlayer.UnitySendMessage("ARCamera","responseOfShareResult", http.getResponse());
				}	
					break;
					
				case 300:	
				{	
					UnityPlayer.UnitySendMessage("ARCamera","responseOfKunLun",http.getResponse());
					Log.d(TAG, "kunlun:"+http.getResponse());
				}	
				break;	
				default:

					break;
				}
			}
		});
	}	
}
