/*
 * Builds a new Retrofit for each base URL that reads bodies as plain strings and returns calls as
 * RxJava 2 types such as Observable; Retrofit rejects a base URL whose path lacks a trailing
 * slash.
 */
package com.sollanor.aistest.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitUtils {

    public static Retrofit newInstance(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
