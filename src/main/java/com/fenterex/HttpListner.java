package com.fenterex;

/**
 * Receives a finished HttpHandler; implementers here pass its response on to Unity.
 */
public interface HttpListner 
{

	/**
	 * 通知调用者http响应的东西
	 * @param http
	 */
	void notifyHTTPRespons(HttpHandler http);
	
	
}
