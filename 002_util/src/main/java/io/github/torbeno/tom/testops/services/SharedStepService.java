/*
 * Retrofit endpoints for shared steps: a paged search within a project, with or without archived
 * steps, and creation from a project id and a name that returns the new step.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Page;
import io.github.torbeno.tom.testops.dto.SharedStep;
import io.github.torbeno.tom.testops.dto.SharedStepCreate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SharedStepService {
    @GET("api/rs/sharedstep")
    Call<Page<SharedStep>> findAll(@Query("projectId") Long projectId, @Query("search") String search,
                                   @Query("archived") boolean archived, @Query("page") int page, @Query("size") int size);

    @POST("api/rs/sharedstep")
    Call<SharedStep> createStep(@Body SharedStepCreate sharedStep);
}
