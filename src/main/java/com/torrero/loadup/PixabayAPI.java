/*
 * Declares three Retrofit GET calls on the relative path api. Each method turns its arguments into
 * query parameters and returns a Call that yields PixaData.
 */
package com.torrero.loadup;

import com.torrero.loadup.models.PixaData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface PixabayAPI {
    /**
     * Only this call sends Cache-Control with a max-age of 640000 seconds, so an HTTP cache may
     * reuse its response for that long.
     */
    @GET("api")
    @Headers("Cache-Control: max-age=640000")
    Call<PixaData> getImages(@Query("key") String key,
                             @Query("orientation") String orientation,
                             @Query("per_page") String per_page,
                             @Query("safesearch") Boolean safeSearch);
    @GET("api")
    Call<PixaData> getSearchImages(@Query("key") String key,
                                   @Query("q") String query,
                                   @Query("orientation") String orientation,
                                   @Query("per_page") String per_page,
                                   @Query("safesearch") Boolean safeSearch);
    @GET("api")
    Call<PixaData> getLatestImages(@Query("key") String key,
                             @Query("orientation") String orientation,
                             @Query("per_page") String per_page,
                             @Query("order") String order,
                             @Query("safesearch") Boolean safeSearch);
}
