/*
 * Sends requests to a sale pre-authorization service through OkHttp and keeps no state between
 * calls. obterToken gets a client-credentials token. preAutorizacao, Captura and Cancelamento each
 * POST a JSON body to a path under PRE_AUTH_URL with a Bearer token; Captura fetches its own token
 * through obterToken. Every method builds its own OkHttpClient and blocks on execute(), so on
 * Android callers must run it off the main thread. On a non-2xx reply the three POST methods turn
 * the error body into an IOException; on success they return the raw body as a String.
 */
package br.com.garrero.shoeloja_2.service.api;

import android.os.Build;

import java.io.IOException;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometriaAPI {

    private static final String TOKEN_URL = "https://idcs-YOUR_TENANT_ID.identity.oraclecloud.com/oauth2/v1/token";
    /**
     * Ends in a slash, so each method appends only its last segment: biometria, captura or
     * desfazimento.
     */
    private static final String PRE_AUTH_URL = "https://api.credsystem.com.br/venda-loja/api/v1/pre-autorizacoes/";
    /**
     * Posts grant_type and scope as form fields with HTTP Basic credentials and returns the whole
     * reply body unparsed, whatever its status; Captura parses it as JSON and reads access_token
     * from it.
     */
    public static String obterToken() throws IOException {
        OkHttpClient client = new OkHttpClient();

        String encodedCredentials = null;
        // java.util.Base64 exists only from API level 26 (O), so the encoding runs only there, and
        // below it encodedCredentials keeps its null value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String credentials = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
            encodedCredentials = Base64.getEncoder().encodeToString(credentials.getBytes());
        }

        RequestBody body = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("scope", "YOUR_SCOPE")
                .build();

        Request request = new Request.Builder()
                .url(TOKEN_URL)
                .header("Authorization", "Basic " + encodedCredentials)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts the cpf, estabelecimento and codigoMaquina, with the sale's valor, installment count
     * and type nested under a venda object, to the biometria endpoint using the caller's token.
     */
    public static String preAutorizacao(String token, String estabelecimento, String codigoMaquina, String cpf,
                                        double valor, int quantidadeParcelas, String tipoParcelamento) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient();

        JSONObject vendaObj = new JSONObject();
        vendaObj.put("valor", valor);
        vendaObj.put("quantidadeParcelas", quantidadeParcelas);
        vendaObj.put("tipoParcelamento", tipoParcelamento);

        JSONObject bodyObj = new JSONObject();
        bodyObj.put("estabelecimento", estabelecimento);
        bodyObj.put("codigoMaquina", codigoMaquina);
        bodyObj.put("cpf", cpf);
        bodyObj.put("nsu", "123456");
        bodyObj.put("venda", vendaObj);

        RequestBody body = RequestBody.create(MediaType.get("application/json"), bodyObj.toString());

        Request request = new Request.Builder()
                .url(PRE_AUTH_URL + "biometria")
                .header("Authorization", "Bearer " + token)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            // Tenta extrair motivo da negação
            String errorBody = response.body().string();
            // The IOException thrown inside the try is not a JSONException, so it escapes the
            // catch. JSON such as {"motivoNegacao":"recusado"} yields the message recusado, and a
            // body that is not JSON becomes the message itself.
            try {
                JSONObject errorJson = new JSONObject(errorBody);
                if (errorJson.has("motivoNegacao")) {
                    throw new IOException(errorJson.getString("motivoNegacao"));
                }
            } catch (JSONException ignored) {
                throw new IOException(errorBody);
            }
            // Reached only when the error body parsed as JSON but had no motivoNegacao; for
            // example, {} on a 404 gives Erro na requisição: 404.
            throw new IOException("Erro na requisição: " + response.code());
        }


        return response.body().string();
    }
    /**
     * Captures a pre-authorization by its numeric id, numeroPedido and valor on the captura
     * endpoint. It fetches a fresh token through obterToken, so each capture makes two HTTP round
     * trips.
     */
    public static String Captura(String token, String estabelecimento, int preAutorizacao, String numeroPedido, double valor) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient();

        // Corpo da requisição
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("estabelecimento", estabelecimento);
        bodyObj.put("preAutorizacao", preAutorizacao);
        bodyObj.put("numeroPedido", numeroPedido);
        bodyObj.put("valor", valor);

        RequestBody body = RequestBody.create(MediaType.get("application/json"), bodyObj.toString());

        // If the token reply lacks access_token, getString throws JSONException and the capture
        // request is never sent.
        String tokenJson = obterToken();
        JSONObject jsonObject = new JSONObject(tokenJson);
        String accessToken = jsonObject.getString("access_token");

        Request request = new Request.Builder()
                .url(PRE_AUTH_URL + "captura")
                .header("Authorization", "Bearer " + accessToken)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            String errorBody = response.body().string();
            try {
                JSONObject errorJson = new JSONObject(errorBody);
                if (errorJson.has("motivoNegacao")) {
                    throw new IOException(errorJson.getString("motivoNegacao"));
                }
            } catch (JSONException ignored) {
                throw new IOException(errorBody);
            }
            throw new IOException("Erro na requisição: " + response.code());
        }
        return response.body().string();
    }

    /**
     * Undoes a sale on the desfazimento endpoint, identifying it by estabelecimento, cpf, valor
     * and codigoMaquina.
     */
    public static String Cancelamento(String token, String estabelecimento, String codigoMaquina, String cpf,
                                       double valor) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient();
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("estabelecimento", estabelecimento);
        bodyObj.put("cpf", cpf);
        bodyObj.put("valor", valor);
        bodyObj.put("codigoMaquina", codigoMaquina);

        RequestBody body = RequestBody.create(MediaType.get("application/json"), bodyObj.toString());

        Request request = new Request.Builder()
                .url(PRE_AUTH_URL + "desfazimento")
                .header("Authorization", "Bearer " + token)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            String errorBody = response.body().string();
            // Only a 400 is searched for motivoNegacao, which gets the Regra de negócio prefix. A
            // 500 gets a fixed message that ignores errorBody. Any other status, or a 400 JSON
            // body without the key, ends at the generic status-code message.
            if (response.code() == 400) { // Bad Request
                try {
                    JSONObject errorJson = new JSONObject(errorBody);

                    if (errorJson.has("motivoNegacao")) {
                        throw new IOException("Regra de negócio: " + errorJson.getString("motivoNegacao"));
                    }
                } catch (JSONException ignored) {
                    throw new IOException("Erro na regra de negócio: " + errorBody);
                }
            } else if (response.code() == 500) { // Internal Server Error
                throw new IOException("Erro interno do servidor (500)");
            }
            throw new IOException("Erro na requisição: " + response.code());
        }

        return response.body().string();
    }

}
