/*
 * Retrofit interface declaring two JSON POST endpoints relative to PackInitHttp's base URL; both
 * send the same PackInitBean body but parse different response types.
 */
package com.evrivel.http;

import com.evrivel.bean.InitBean;
import com.evrivel.bean.PackInitBean;
import com.evrivel.bean.QueryPackageConfigRespBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PackService {

    @Headers({"Content-Type:application/json"})
    @POST("pack/init")
    Call<InitBean> packInit(@Body PackInitBean queryBean);

    @Headers({"Content-Type:application/json"})
    @POST("pack/queryPackageConfig")
    Call<QueryPackageConfigRespBean> queryPackageConfig(@Body PackInitBean queryBean);

}
