/* Stand-in for the Twitter kit (not served): only the members this app calls. */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Builds Retrofit services on the API host, set by the system property twitter.api.url. */
public class TwitterApiClient {
    private final Retrofit retrofit;

    public TwitterApiClient(TwitterSession session) {
        // The kit signs each request with OAuth 1.0a, using the consumer and token secrets; this
        // stub sends only the token, unsigned.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "OAuth oauth_token=\"" + session.getAuthToken().token + "\"").build())).build();
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("twitter.api.url", "https://api.twitter.com/"))
                .client(client).addConverterFactory(GsonConverterFactory.create()).build();
    }

    protected <T> T getService(Class<T> cls) {
        return retrofit.create(cls);
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }

    public interface AccountService {
        @GET("/1.1/account/verify_credentials.json")
        Call<User> verifyCredentials(@Query("include_entities") Boolean includeEntities, @Query("skip_status") Boolean skipStatus,
                                     @Query("include_email") Boolean includeEmail);
    }
}
