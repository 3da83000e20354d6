/*
 * Declares Retrofit requests that each take a full URL through @Url and return the raw response
 * body as a String. GET sends the map as query parameters, POST form-encodes it as fields, and PUT
 * sends a prebuilt body. Every request adds the given header map, and the Observable variants need
 * an RxJava call adapter.
 */
package com.privetor.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, String> requestMap,
                     @HeaderMap Map<String, String> headerMap);

    @GET
    Observable<String> getObservable(@Url String url, @QueryMap Map<String, String> requestMap,
                                     @HeaderMap Map<String, String> headerMap);

    /**
     * Form encoding means every map entry becomes a body field, not a query parameter.
     */
    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> requestMap,
                      @HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST
    Observable<String> postObservable(@Url String url, @FieldMap Map<String, String> requestMap,
                                      @HeaderMap Map<String, String> headerMap);

    @PUT
    Call<String> put(@Url String url, @Body RequestBody request, @HeaderMap Map<String, String> headerMap);

}
