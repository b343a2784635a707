/*
 * Lets Retrofit callers see only an APIResponseCallback result: a body, or an error message.
 */
package br.com.garrero.shoeloja_2.model;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Turns a Retrofit reply into the callback's result: a 2xx reply hands on its body (which may be
 * null), any other reply the "errorMessage" of its error body, or a generic text.
 */
public class APIResponseAdapter<T> {
    private final APIResponseCallback<T> callback;

    public APIResponseAdapter(APIResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void onSuccess(Response<T> response) {
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
            return;
        }
        String errorMessage = "Erro na resposta da API";
        try {
            if (response.errorBody() != null) {
                // string() reads the error body. A missing errorMessage key keeps the generic
                // text, and a body that is not JSON throws, is caught, and also leaves the generic
                // text.
                errorMessage = new JSONObject(response.errorBody().string()).optString("errorMessage", errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onFailure(errorMessage);
    }

    public void onFailure(String error) {
        // Failures with no reply, such as network errors, pass their message on unchanged.
        callback.onFailure(error);
    }
}
