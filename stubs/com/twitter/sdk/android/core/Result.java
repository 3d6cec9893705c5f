/* Stand-in for the Twitter kit (not served): only the members this app calls. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final retrofit2.Response<T> response;

    public Result(T data, retrofit2.Response<T> response) {
        this.data = data;
        this.response = response;
    }
}
