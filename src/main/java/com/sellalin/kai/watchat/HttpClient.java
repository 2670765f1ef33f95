/*
 * Wraps one GET request to a fixed URL with a 20-second connect timeout; connect runs it and
 * returns the body text.
 */
package com.sellalin.kai.watchat;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	private OkHttpClient client;
	private Request request;
	private Response response;
	private boolean permissions = true;

	public HttpClient( String URL) {
		super();
		client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).build();
		request = new Request.Builder()
				.url(URL).build();
	}

	/**
	 * Blocks until the response arrives, so callers must run it off the main thread. When
	 * permissions is false it returns a canned success JSON without touching the network; a
	 * non-2xx reply is closed and turned into an IOException.
	 */
	public String connect() throws IOException{
		if (!permissions){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Status", "successed");
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		response = client.newCall(request).execute();
		if(!response.isSuccessful()){
			response.close();
			throw new IOException("Httpresponse"+ response);
		}
		return response.body().string();
	}
	/**
	 * Reads the response kept by the last connect, so connect must have run first.
	 */
	public boolean isSuccessful(){
		return response.isSuccessful();
	}
}
