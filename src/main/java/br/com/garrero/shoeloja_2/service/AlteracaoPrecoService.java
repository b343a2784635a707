/*
 * Builds one Retrofit client per instance and turns each price-change query into an asynchronous
 * call whose outcome goes to an APIResponseAdapter. Every request passes an OkHttp interceptor
 * that adds the token and store code saved in PrefsUtils and a Basic Authorization header. The
 * base URL is Utils.getUrlRestEsc_3 followed by the alteracaoPreco path.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.HistoricoPreco;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.service.api.AlteracaoPrecoAPI;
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
 * Retrofit client for the price-change endpoints; results reach the adapter through a callback.
 */
public class AlteracaoPrecoService {

    private static final String ENDPOINT = "alteracaoPreco/";
    private final AlteracaoPrecoAPI alteracaoPrecoAPI;

    public AlteracaoPrecoService(final Context context) {
        // The interceptor reads the token and store code on every request, not once at
        // construction, so a change after sign-in reaches later calls of the same instance.
        // Connecting or reading may wait up to 20 seconds before the call fails.
        final OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("t", new PrefsUtils(context).isLibToken())
                        .addHeader("filial", new PrefsUtils(context).isCodLoja())
                        .addHeader("Authorization", Credentials.basic("app_user", "API_PASSWORD_PLACEHOLDER"))
                        .build()))
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        // Retrofit rejects a base URL that does not end with a slash. ENDPOINT supplies the
        // trailing slash, so the relative paths in AlteracaoPrecoAPI resolve below
        // alteracaoPreco/.
        this.alteracaoPrecoAPI = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(Utils.getUrlRestEsc_3() + ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AlteracaoPrecoAPI.class);
    }

    /**
     * The price changes of the store in a period (dates AAAAMMDD), of parent products ("P") and of
     * single colours ("C").
     */
    public void consultaAlteracoesAPI(String dataDe, String dataAte, final APIResponseAdapter<List<Produto>> apiResponseAdapter) {
        // enqueue returns at once. On Android, Retrofit delivers the callback on the main thread.
        alteracaoPrecoAPI.consultaAlteracoes(dataDe, dataAte).enqueue(new Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {
                // onResponse fires for every HTTP answer, including 4xx and 5xx, so the adapter
                // gets the raw Response and must check isSuccessful itself. Only transport errors
                // such as timeouts reach onFailure.
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {
                // Only the throwable's message is forwarded, and it may be null.
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }

    /**
     * The price history of a parent product (the first 9 characters of the code).
     */
    public void consultaHistoricoPrecoAPI(String codProdutoPai, final APIResponseAdapter<List<HistoricoPreco>> apiResponseAdapter) {
        // Uses the same callback shape as consultaAlteracoesAPI: every HTTP answer goes to
        // onSuccess and transport errors go to onFailure.
        alteracaoPrecoAPI.consultaHistoricoPreco(codProdutoPai).enqueue(new Callback<List<HistoricoPreco>>() {
            @Override
            public void onResponse(Call<List<HistoricoPreco>> call, Response<List<HistoricoPreco>> response) {
                apiResponseAdapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<List<HistoricoPreco>> call, Throwable t) {
                apiResponseAdapter.onFailure(t.getMessage());
            }
        });
    }
}
