/*
 * Stand-in for the networking library the app was written against, which no registry serves.
 * Only the members the app calls, doing real HTTP through OkHttp 3.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
