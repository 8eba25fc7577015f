/*
 * Retrofit endpoints for accounts: an admin lookup that passes the username as a query parameter,
 * and registration that posts an account and returns one.
 */
package io.github.torbeno.tom.testops.services;

import io.github.torbeno.tom.testops.dto.Account;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountService {
    @GET("api/uaa/admin/account")
    Call<Account> findByUsernameWithAdminAuth(@Query("username") String username);

    @POST("api/uaa/account/register")
    Call<Account> register(@Body Account account);
}
