/*
 * Queries a customer's bonus by CPF through a Retrofit client built once in the constructor. An
 * OkHttp interceptor stamps every request with the stored token, the store code and a Basic
 * Authorization header, and consultaCashbizBonus hands the asynchronous outcome to an
 * APIResponseAdapter.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.CashbizBonus;
import br.com.garrero.shoeloja_2.service.api.CashbizAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CashbizService {

    /**
     * The trailing slash matters, because Retrofit requires a base URL that ends in a slash.
     */
    private static final String ENDPOINT = "cashbiz/";
    private final CashbizAPI cashbizAPI;

    public CashbizService(Context context) {
                final OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .addInterceptor(
                        chain -> {
                            // Preferences are read on every request, so a token or store change
                            // after construction is picked up by later calls.
                            Request original = chain.request();
                            Request request = original.newBuilder()
                                    .addHeader("t",new PrefsUtils(context).isLibToken())
                                    .addHeader("filial", new PrefsUtils(context).isCodLoja())
                                    .addHeader("Authorization", Credentials.basic("<USERNAME>", "<PASSWORD>"))
                                    .build();
                            return chain.proceed(request);
                        }
                )
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();


        // The base URL is fixed here, so an instance keeps the endpoint chosen when it was
        // constructed.
        final Retrofit retrofit = new Retrofit
                .Builder()
                .client(okHttpClient)
                .baseUrl(Utils.getUrlRestEsc_3()+ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        cashbizAPI = retrofit.create(CashbizAPI.class);
    }

    /**
     * Returns at once. onResponse fires for any HTTP reply, error codes included, so the adapter
     * must inspect the Response; only transport or body-conversion failures reach onFailure,
     * passing just the throwable's message.
     */
    public void consultaCashbizBonus(String cpf, APIResponseAdapter<CashbizBonus> adapter) {
        cashbizAPI.consultaBonus(cpf).enqueue(new Callback<CashbizBonus>() {
            @Override
            public void onResponse(Call<CashbizBonus> call, Response<CashbizBonus> response) {
                adapter.onSuccess(response);
            }

            @Override
            public void onFailure(Call<CashbizBonus> call, Throwable t) {
                adapter.onFailure(t.getMessage());
            }
        });

    }

}
