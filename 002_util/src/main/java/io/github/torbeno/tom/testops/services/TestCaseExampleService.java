/*
 * Retrofit endpoints for test case examples: the server expands parameter values into examples,
 * and a separate call stores a list of examples on a test case.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.TestCaseExample;
import io.github.torbeno.tom.testops.dto.TestCaseParameterValues;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TestCaseExampleService {
    /**
     * Every combination of the parameter values, one example each.
     */
    @POST("api/rs/testcase/{testCaseId}/example/generate")
    Call<List<TestCaseExample>> generate(@Path("testCaseId") long testCaseId, @Body List<TestCaseParameterValues> parameters);

    /**
     * Each map holds the parameter name to value pairs of one example.
     */
    @POST("api/rs/testcase/{testCaseId}/example")
    Call<Void> setExamples(@Path("testCaseId") Long testCaseId, @Body List<Map<String, String>> examples);
}
