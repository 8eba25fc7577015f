/*
 * Retrofit endpoints for a test case's comments: paged listing by test case id, adding one
 * comment, and deleting one by id.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Comment;
import io.github.torbeno.tom.testops.dto.Page;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommentService {
    /**
     * Returns one page per call, so reading every comment takes one call for each page that
     * totalPages reports.
     */
    @GET("api/rs/comment")
    Call<Page<Comment>> findComments(@Query("testCaseId") Long testCaseId, @Query("page") int page, @Query("size") int size);

    @POST("api/rs/comment")
    Call<Comment> addComment(@Body Comment comment);

    @DELETE("api/rs/comment/{id}")
    Call<Void> deleteComment(@Path("id") Long id);
}
