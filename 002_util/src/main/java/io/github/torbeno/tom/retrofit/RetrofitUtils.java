package io.github.torbeno.tom.retrofit;

import io.github.torbeno.tom.generic.exception.MigrationException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public final class RetrofitUtils {

    private RetrofitUtils() {
    }

    /**
     * Returns the body of a successful response. An unsuccessful one, or a call that fails, is
     * thrown as MigrationException with the status and the error body.
     */
    public static <T> T doCall(Call<T> call) {
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) return response.body();
            String error = response.errorBody() == null ? "" : response.errorBody().string();
            throw new MigrationException(String.format("%s %s answered %d: %s",
                    call.request().method(), call.request().url(), response.code(), error), null);
        } catch (IOException e) {
            throw new MigrationException(String.format("%s %s failed", call.request().method(), call.request().url()), e);
        }
    }

    public static void doCallVoid(Call<?> call) {
        doCall(call);
    }
}
