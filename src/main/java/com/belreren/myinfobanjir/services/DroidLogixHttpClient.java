/*
 * Static wrapper around one shared AsyncHttpClient. It prefixes each relative path with a fixed
 * service base URL and forwards GET and POST requests with their params and response handler.
 */
package com.belreren.myinfobanjir.services;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DroidLogixHttpClient {
    private static final String BASE_URL = "http://publicinfobanjir.water.gov.my:81/MobileDataService/MobileDataService.svc/";

    /**
     * A single client instance is shared by every call, so its settings apply to all requests.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        asyncHttpClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        asyncHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation: the base already ends with a slash, so a relative path starting with a
     * slash would give a double slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
