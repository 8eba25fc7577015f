/*
 * Retrofit endpoint that reads one integration by the id placed in the path.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Integration;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IntegrationService {
    @GET("api/rs/integration/{id}")
    Call<Integration> findById(@Path("id") Long id);
}
