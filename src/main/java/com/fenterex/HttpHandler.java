/*
 * Sends one POST request and keeps its outcome in resCode and response, which the listener reads
 * back through the getters. The pairs and the optional file path decide the body, and the
 * Content-Type header comes from that body. Call sendRequest once after addHttpLisner, because the
 * listener is read only when sendRequest finishes. Any failure, including null pairs or headers,
 * leaves -1 and an empty string.
 */
package com.fenterex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

/**
 * One POST request: the pairs go as a form body, or, with a file, as a multipart body whose file
 * part is named "pic". The bodies are Apache HttpClient's; the platform's HttpURLConnection sends
 * them, since Android's own older org.apache.http classes clash with HttpClient's connection code.
 * The caller runs sendRequest off the main thread; the listener then hears once, with -1 and an
 * empty response when the request could not be made.
 */
public class HttpHandler 
{
	String                    TAG = "HttpHandler";
	
	String                    url;
	List<NameValuePair>       pairs;
	Hashtable<String, String> headers;
	int                       reqId;
	String                    fileName;
	/**
	 * Left null, sendRequest still runs and only the getters show the outcome.
	 */
	HttpListner               listener = null;
	
	/**
	 * These start equal to the failure values, so reading them before sendRequest looks like a
	 * failed request.
	 */
	int                       resCode  = -1;
	String                    response = "";

	/**
	 * fileName must not be null, since sendRequest calls length() on it; an empty string selects
	 * the form body.
	 */
	public HttpHandler(String url, List<NameValuePair> pairs, Hashtable<String, String> headers, int reqId, String fileName) 
	{
		this.url      = url;
		this.pairs    = pairs;
		this.headers  = headers;
		this.reqId    = reqId;
		this.fileName = fileName;
	}
	
	public void addHttpLisner(HttpListner listener) 
	{
		this.listener = listener;
	}
	
	/*发起请求, 在调用的线程上*/
	public void sendRequest(Context context) 
	{
		try 
		{
			HttpEntity entity;
			// With fileName "", the pairs are URL-encoded as UTF-8 bytes, so q=你好 is sent as
			// q=%E4%BD%A0%E5%A5%BD.
			if (fileName.length() > 0) 
			{
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				for (NameValuePair pair : pairs) 
				{
					builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", Consts.UTF_8));
				}
				// The file is read only when the body is written, so a missing file fails inside
				// the try and yields -1.
				builder.addBinaryBody("pic", new File(fileName));
				entity = builder.build();
			} else 
			{
				entity = new UrlEncodedFormEntity(pairs, Consts.UTF_8);
			}
			
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try 
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// For multipart, this value carries the boundary that separates the parts. A
				// caller header named Content-Type, set afterwards, replaces it.
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				for (Map.Entry<String, String> header : headers.entrySet()) 
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
				
				resCode = connection.getResponseCode();
				// For 4xx and 5xx statuses the body comes from the error stream, so a 500 still
				// yields the server's text.
				InputStream in = resCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
				response = in == null ? "" : EntityUtils.toString(new InputStreamEntity(in), Consts.UTF_8);
			} finally 
			{
				// Runs whether reading succeeds or throws, before the catch below resets the
				// fields.
				connection.disconnect();
			}
		} catch (Exception e) 
		{
			Log.d(TAG, "request failed: " + e);
			// This also overwrites a status already read, so a failure while reading the body
			// still reports -1.
			resCode  = -1;
			response = "";
		}
		
		// Called on the same thread that ran sendRequest, once for either outcome.
		if (listener != null) 
		{
			listener.notifyHTTPRespons(this);
		}
	}
	
	public int getReqId() 
	{
		return reqId;
	}
	
	public int getResCode() 
	{
		return resCode;
	}
	
	public String getResponse() 
	{
		return response;
	}
}
