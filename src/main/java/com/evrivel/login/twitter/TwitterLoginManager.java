/*
 * Signs a user in through the Twitter SDK, then fetches that user's profile and hands it to a
 * caller-supplied callback along with the session's token and secret. init must run first, because
 * it configures the SDK with the consumer key and secret from string resources. loginTwitter
 * starts authorization. On success, getTwitterUserInfo reads the active session, builds an API
 * client signed with it and requests users/show for the authorized id. Failures from either step
 * reach the same onFailure.
 */
package com.evrivel.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evrivel.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class TwitterLoginManager {



    public static void init(Context context){
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        context.getString(R.string.twitter_consumer_key),
                        context.getString(R.string.twitter_consumer_secret)))//pass the created app Consumer KEY and Secret also called API Key and Secret
                .debug(false)
                .build();

        //finally initialize twitter with created configs
        Twitter.initialize(config);
    }


    public static void loginTwitter(Activity activity, final LoginCallback callback) {
        TwitterAuthClient authClient = new TwitterAuthClient();
        // With a null callback the authorization still runs, but its outcome is dropped and the
        // profile request is skipped.
        authClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (callback != null) {
                    long userId = result.data.getUserId();
                    getTwitterUserInfo(userId, callback);
                }
            }
            @Override
            public void failure(TwitterException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private static void getTwitterUserInfo(long userId, LoginCallback callback){
        // The session comes from the session manager, not from the authorization result; with no
        // active session this is null and the next line throws.
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Token and secret are captured here so the asynchronous callback below can pass them on.
        String twitterSecret = twitterSession.getAuthToken().secret;
        String twitterToken = twitterSession.getAuthToken().token;
        MyTwitterApiClient client = new MyTwitterApiClient(twitterSession);
        client.getCustomService().show(userId).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                User user = userResult.data;
                // There is no null check here because loginTwitter only calls this method with a
                // non-null callback.
                callback.onSuccess(user, twitterSecret, twitterToken);
            }
            @Override
            public void failure(TwitterException error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * onSuccess receives the profile plus the OAuth secret and token; onFailure receives whatever
     * exception stopped the flow.
     */
    public interface LoginCallback {
        void onSuccess(User user, String secret, String token);
        void onFailure(Exception e);
    }


    //Create Custom Twitter API Client
    static class MyTwitterApiClient extends TwitterApiClient {
        public MyTwitterApiClient(TwitterSession session) {
            super(session);
        }

        /**
         * getService builds a Retrofit implementation of the interface whose requests are signed
         * with the session given to the constructor.
         */
        public CustomService getCustomService() {
            return getService(CustomService.class);
        }

        //Custom Retrofit GET Request
        interface CustomService {
            /**
             * Sends GET /1.1/users/show.json?user_id=<id>, so show(12) requests user_id=12.
             */
            @GET("/1.1/users/show.json")
            Call<User> show(@Query("user_id") long id);
        }
    }
}
