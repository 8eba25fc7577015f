/*
 * Retrofit endpoints for custom fields: paged suggestions that match a query, creation of a field,
 * and attaching a set of fields to a project.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.CustomField;
import io.github.torbeno.tom.testops.dto.ListSelection;
import io.github.torbeno.tom.testops.dto.Page;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomFieldService {
    @GET("api/rs/cf/suggest")
    Call<Page<CustomField>> suggest(@Query("query") String query, @Query("page") int page, @Query("size") int size);

    @POST("api/rs/cf")
    Call<CustomField> create(@Body CustomField customField);

    /**
     * Sends the field ids in a ListSelection body and returns no content.
     */
    @POST("api/rs/project/{projectId}/cf")
    Call<Void> addToProject(@Path("projectId") Long projectId, @Body ListSelection customFields);
}
