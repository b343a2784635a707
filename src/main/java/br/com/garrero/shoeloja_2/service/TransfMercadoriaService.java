/*
 * Wraps a Retrofit REST interface for goods-transfer queries, built once per instance on an OkHttp
 * client with 20 s read and connect timeouts. Every request passes through an interceptor that
 * adds token and branch headers, read from PrefsUtils on each request, plus a Basic Authorization
 * header. Each query method enqueues its call asynchronously. It hands the raw Retrofit Response
 * to the adapter's onSuccess, or the failure message to onFailure.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.TransfNota;
import br.com.garrero.shoeloja_2.model.TransfStatus;
import br.com.garrero.shoeloja_2.service.api.TransfMercadoriaAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransfMercadoriaService {

    /**
     * Appended to the REST base URL; Retrofit requires the resulting base URL to end with "/",
     * which this suffix provides.
     */
    private static final String ENDPOINT = "transferenciaMercadoria/";
    private final TransfMercadoriaAPI transfMercadoriaAPI;

    public TransfMercadoriaService(final Context context){
        final OkHttpClient okClient = new OkHttpClient
                .Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Headers are read from preferences inside the interceptor, so a token or
                        // branch changed after construction is picked up on the next request.
                        Request.Builder builder = original.newBuilder()
                                .addHeader("t", new PrefsUtils(context).isLibToken())
                                .addHeader("filial", new PrefsUtils(context).isCodLoja())
                                .addHeader("Authorization", Credentials.basic("usuario.exemplo", "<SENHA_API>"));

                        Request request = builder.build();

                        return chain.proceed(request);
                    }
                }).readTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .build();

        // The base URL is read once here; a later change in Utils needs a new service instance.
        final Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_2() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.transfMercadoriaAPI = retrofit.create(TransfMercadoriaAPI.class);

    }

    public void consultaStatus(final APIResponseAdapter<TransfStatus> apiResponseAdapter){
        Call<TransfStatus> status = transfMercadoriaAPI.consultaStatus();
        status.enqueue(new Callback<TransfStatus>() {
            @Override
            public void onResponse(Call<TransfStatus> call, Response<TransfStatus> response) {
                // Retrofit calls onResponse for HTTP error codes too, so the adapter receives
                // 4xx/5xx responses here and must check response.isSuccessful() and the body
                // itself.
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<TransfStatus> call, Throwable t) {
                // Only the message is forwarded, which can be null for some exceptions; network
                // errors and conversion failures both land here.
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }

    public void consultaOtsAPI(String filial, final APIResponseAdapter<List<TransfNota>> apiResponseAdapter){
        // The branch is sent as an explicit argument to the API call, independently of the branch
        // header added by the interceptor.
        Call<List<TransfNota>> lista = transfMercadoriaAPI.consultaOts(filial);
        lista.enqueue(new Callback<List<TransfNota>>() {
            @Override
            public void onResponse(Call<List<TransfNota>> call, Response<List<TransfNota>> response) {
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<TransfNota>> call, Throwable t) {
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }

    public void consultaOtAPI(String numero, final APIResponseAdapter<TransfNota> apiResponseAdapter){
        // Fetches a single transfer by its number; the result handling matches the other two query
        // methods.
        Call<TransfNota> object = transfMercadoriaAPI.consultaOt(numero);
        object.enqueue(new Callback<TransfNota>() {
            @Override
            public void onResponse(Call<TransfNota> call, Response<TransfNota> response) {
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<TransfNota> call, Throwable t) {
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }
}
