/*
 * Declares the Retrofit call that posts the push client id as a form body of client_id and agent,
 * with the caller's Authorization header; the reply arrives as a raw string.
 */
package com.sollanor.aistest.http;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 上传推送ClientId
     */
    @FormUrlEncoded
    @POST("api/app/update_client_id")
    Observable<String> updateClientId(@Header("Authorization") String authorization,
                                      @Field("client_id") String clientId,
                                      @Field("agent") int agent);
}
