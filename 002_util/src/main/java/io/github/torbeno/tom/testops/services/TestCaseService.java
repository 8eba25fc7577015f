/*
 * Retrofit endpoints for test cases: an RQL search within a project, creation, and POSTs that set
 * a case's relations, custom field values, issues and members by the id in the path. The stored
 * custom field values can also be read back.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.CustomFieldValue;
import io.github.torbeno.tom.testops.dto.Issue;
import io.github.torbeno.tom.testops.dto.Member;
import io.github.torbeno.tom.testops.dto.Page;
import io.github.torbeno.tom.testops.dto.TestCase;
import io.github.torbeno.tom.testops.dto.TestCaseRelation;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TestCaseService {
    /**
     * The rql string goes out as a query parameter, which Retrofit URL-encodes, and results come
     * back one page per call.
     */
    @GET("api/rs/testcase/__search")
    Call<Page<TestCase>> findByRql(@Query("projectId") Long projectId, @Query("rql") String rql,
                                   @Query("page") int page, @Query("size") int size);

    @POST("api/rs/testcase")
    Call<TestCase> create(@Body TestCase testCase);

    @POST("api/rs/testcase/{id}/relation")
    Call<Void> setRelations(@Path("id") Long id, @Body List<TestCaseRelation> relations);

    @GET("api/rs/testcase/{id}/cfv")
    Call<List<CustomFieldValue>> getCustomFields(@Path("id") Long id);

    /**
     * Posts the whole list of values in one request body.
     */
    @POST("api/rs/testcase/{id}/cfv")
    Call<Void> setCustomFields(@Path("id") Long id, @Body List<CustomFieldValue> values);

    @POST("api/rs/testcase/{id}/issue")
    Call<Void> setIssues(@Path("id") Long id, @Body List<Issue> issues);

    @POST("api/rs/testcase/{id}/members")
    Call<Void> setMembers(@Path("id") Long id, @Body List<Member> members);
}
