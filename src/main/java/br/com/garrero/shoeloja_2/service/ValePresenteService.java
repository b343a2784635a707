/*
 * Looks up a gift voucher by code over REST and hands the caller a copy that is ready to display.
 * The constructor builds an OkHttp client whose interceptor adds token, store and Basic auth
 * headers to every request. It then binds the Retrofit API interface to a base URL that ends in
 * the endpoint path. consultaValePresente enqueues the call asynchronously and, on success, passes
 * on a new object with formatted date, value and status text. HTTP errors, empty bodies and
 * transport failures all reach the caller through onFailure.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.model.ValePresente;
import br.com.garrero.shoeloja_2.service.api.ValePresenteAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ValePresenteService {

    private final ValePresenteAPI valepresenteAPI;
    private static final String ENDPOINT = "valePresente/";

    public ValePresenteService(Context context) {

        // Preferences are read inside the interceptor on each request, so a changed token or store
        // code applies without rebuilding the service. Read and connect timeouts are both 120
        // seconds.
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(
                chain -> {
                    Request origin = chain.request();
                    Request modificado = origin.newBuilder()
                        .addHeader("t", new PrefsUtils(context).isLibToken())
                        .addHeader("filial", new PrefsUtils(context).isCodLoja())
                        .addHeader("Authorization", Credentials.basic("usuario", "YOUR_PASSWORD"))
                        .build();
                    return chain.proceed(modificado);
            }).readTimeout(120,  TimeUnit.SECONDS).connectTimeout(120,  TimeUnit.SECONDS).build();

            // Retrofit needs the base URL to end in "/", and the trailing slash of ENDPOINT gives
            // that, so the relative paths in ValePresenteAPI resolve under "valePresente/".
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(Utils.getUrlRestEsc_3()+ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        this.valepresenteAPI = retrofit.create(ValePresenteAPI.class);
    }

    public void consultaValePresente(String codigo, Callback<ValePresente> callback) {
        Call<ValePresente> call = valepresenteAPI.consultaVale(codigo);
        call.enqueue(new Callback<ValePresente>() {
            @Override
            public void onResponse(Call<ValePresente> call, Response<ValePresente> response) {
                if (response.isSuccessful()) {
                    ValePresente originalObject = response.body();
                    if (originalObject != null) {
                        // Only codigo, dataVencimento, valor and status are carried over; every
                        // other field of the new object keeps its default value.
                        ValePresente newObject = new ValePresente();

                        // Copiar apenas a variável "codigo"
                        newObject.setCodigo(originalObject.getCodigo());

                        // Formatar a data de vencimento
                        newObject.setDataVencimento(formatDate(originalObject.getDataVencimento()));

                        // Formatar o valor para "###.###.###,## R$"
                        double valor = Double.parseDouble(originalObject.getValor());
                        // DecimalFormat uses the default locale's separators, so 1234.5 becomes
                        // "1,234.50 R$" under an English locale and "1.234,50 R$" under a
                        // Brazilian one.
                        DecimalFormat formatoValor = new DecimalFormat("#,##0.00");
                        String valorFormatado = formatoValor.format(valor) + " R$";
                        newObject.setValor(valorFormatado);

                        // Substituir o status
                        String status = originalObject.getStatus();
                        // Codes "1" to "3" map to sale-state text; any other code, such as "4" or
                        // "", becomes "Desconhecido".
                        switch (status) {
                            case "1":
                                status = "Não vendido";
                                break;
                            case "2":
                                status = "Vendido";
                                break;
                            case "3":
                                status = "Utilizado";
                                break;
                            default:
                                status = "Desconhecido";
                                break;
                        }
                        newObject.setStatus(status);

                        // Retornar o novo objeto no callback
                        callback.onResponse(call, Response.success(newObject));
                    } else {
                        // A successful HTTP status with no body is reported as a failure, so
                        // callers only need to handle onFailure for every non-usable result.
                        callback.onFailure(call, new Throwable("Resposta vazia"));
                    }
                } else {
                    String errorMessage = "Erro na resposta da API";

                    // The error body is parsed as JSON. If it is not JSON or has no errorMessage
                    // key, the default text stays; {"errorMessage":"x"} yields "x".
                    if(response.errorBody() != null ) {
                        try {
                            String jsonError = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(jsonError);
                            errorMessage = jsonObject.optString("errorMessage", "Erro na resposta da API");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    callback.onFailure(call, new Throwable(errorMessage));
                }
            }

            @Override
            public void onFailure(Call<ValePresente> call, Throwable t) {
                // Network and conversion failures are passed to the caller unchanged.
                callback.onFailure(call, t);
            }
        });
    }

    // converte data no formato AAAAMMDD para DD/MM/AAAA
    private String formatDate(String dataVencimento) {
        // Only strings of exactly 8 characters are rearranged: characters 0–3 are the year, 4–5
        // the month and 6–7 the day, so "YYYYMMDD" becomes "DD/MM/YYYY". Null or any other length
        // is returned as given.
        if (dataVencimento != null && dataVencimento.length() == 8) {
            String ano = dataVencimento.substring(0, 4);
            String mes = dataVencimento.substring(4, 6);
            String dia = dataVencimento.substring(6, 8);
            dataVencimento = dia + "/" + mes + "/" + ano;
        }
        return dataVencimento;
    }

}
