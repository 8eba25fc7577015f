/*
 * Retrofit endpoints that read one workflow by its id and list statuses page by page.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Page;
import io.github.torbeno.tom.testops.dto.Status;
import io.github.torbeno.tom.testops.dto.Workflow;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StatusService {
    @GET("api/rs/workflow/{id}")
    Call<Workflow> getWorkflow(@Path("id") Long id);

    /**
     * Takes no project or workflow filter, only the page and its size.
     */
    @GET("api/rs/status")
    Call<Page<Status>> find(@Query("page") int page, @Query("size") int size);
}
