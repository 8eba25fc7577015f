/*
 * Retrofit endpoints that list test layers page by page and create a layer from a Layer body.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Layer;
import io.github.torbeno.tom.testops.dto.Page;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TestLayerService {
    @GET("api/rs/testlayer")
    Call<Page<Layer>> find(@Query("page") int page, @Query("size") int size);

    @POST("api/rs/testlayer")
    Call<Layer> create(@Body Layer layer);
}
