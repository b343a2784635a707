/*
 * Builds one Retrofit client per instance for the goods-receipt queries, with the same per-request
 * headers and 20-second limits as the other store services. The base URL is Utils.getUrlRestEsc_2
 * followed by entradaMercadoria/. Each method enqueues its call and returns at once, and the
 * adapter is called later with the raw Response or the failure message.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.EntradaMercadoriaStatus;
import br.com.garrero.shoeloja_2.model.Nota;
import br.com.garrero.shoeloja_2.service.api.EntradaMercadoriaAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the goods-receipt (notas de entrada) endpoints; results reach the adapter
 * through a callback.
 */
public class EntradaMercadoriaService {

    private static final String ENDPOINT = "entradaMercadoria/";
    private final EntradaMercadoriaAPI entradaMercadoriaAPI;

    public EntradaMercadoriaService(final Context context) {
        // The token and store code come from PrefsUtils on every request, so they follow the
        // latest sign-in.
        final OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("t", new PrefsUtils(context).isLibToken())
                        .addHeader("filial", new PrefsUtils(context).isCodLoja())
                        .addHeader("Authorization", Credentials.basic("usuario.exemplo", "<SENHA_API>"))
                        .build()))
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        // The trailing slash in ENDPOINT keeps the base URL valid for Retrofit. It also places the
        // API's relative paths under entradaMercadoria/.
        this.entradaMercadoriaAPI = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_2() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EntradaMercadoriaAPI.class);
    }

    /**
     * Fetches the goods-receipt status. An HTTP error still reaches onSuccess with the raw
     * Response; only a transport error goes to onFailure.
     */
    public void consultaStatus(final APIResponseAdapter<EntradaMercadoriaStatus> apiResponseAdapter) {
        entradaMercadoriaAPI.consultaStatus().enqueue(new Callback<EntradaMercadoriaStatus>() {
            @Override
            public void onResponse(Call<EntradaMercadoriaStatus> call, Response<EntradaMercadoriaStatus> response) {
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<EntradaMercadoriaStatus> call, Throwable t) {
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }

    /**
     * status is handed unchanged to EntradaMercadoriaAPI.consultaNotas.
     */
    public void consultaNotas(String status, final APIResponseAdapter<List<Nota>> apiResponseAdapter) {
        entradaMercadoriaAPI.consultaNotas(status).enqueue(new Callback<List<Nota>>() {
            @Override
            public void onResponse(Call<List<Nota>> call, Response<List<Nota>> response) {
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Nota>> call, Throwable t) {
                // Only the message is forwarded, and it may be null.
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }
}
