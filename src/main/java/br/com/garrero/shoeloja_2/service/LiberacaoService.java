/*
 * Runs the sign-in steps against two servers with blocking Retrofit calls, so every method must
 * run off Android's main thread. getLiberacaoLocal settles which store server answers, recording
 * it in Utils.URLWSSRVLOJ and in preferences. getTipoAcesso then signs the user in at the office,
 * and getLiberacaoEscritorio reports the chosen store. All three turn a failed HTTP answer into an
 * Exception through corpo.
 */
package br.com.garrero.shoeloja_2.service;

import android.content.Context;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.model.Liberacao;
import br.com.garrero.shoeloja_2.service.api.LiberacaoAPI;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The sign-in (liberação): which store server answers, and what a CPF and password may do there.
 * The store server answers at its address + "/rest/"; the office (REST_URL_ESC_1) signs users in
 * and answers for the stores whose server is down (contingency).
 */
public class LiberacaoService {

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, with 15-second limits and
     * no extra headers. Retrofit throws IllegalArgumentException if baseUrl does not end with a
     * slash.
     */
    private static LiberacaoAPI api(String baseUrl) {
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .client(okClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LiberacaoAPI.class);
    }

    /**
     * Asks the store server whether it is up. A chosen store keeps the address getfil gave it;
     * otherwise the app talks to the store it stands in, and keeps that store's code and names.
     * When the server can't be reached the office's contingency answer points the app at the
     * REST address of the chosen store, or else of the store it names.
     */
    public static Liberacao getLiberacaoLocal(Context context) throws Exception {
        PrefsUtils prefsUtils = new PrefsUtils(context);
        // With no store chosen, the address is reset to the build's default store server on every
        // call. That drops any address a previous contingency set.
        if (!prefsUtils.isFilialSelecionada()) {
            Utils.URLWSSRVLOJ = BuildConfig.WS_URL_LOJ;
        }
        Liberacao liberacao;
        try {
            // execute blocks until the answer arrives. Only an IOException, such as an unreachable
            // server or a timeout, falls back to contingency. An HTTP error becomes an Exception
            // in corpo and leaves the method without trying the office.
            liberacao = corpo(api(Utils.URLWSSRVLOJ + "/rest/").getLibera().execute());
        } catch (IOException e) {
            // If the office cannot be reached either, that exception leaves this method.
            liberacao = corpo(api(BuildConfig.REST_URL_ESC_1).getContingencia().execute());
            if ("ok".equals(liberacao.status)) {
                // With a chosen store, its saved code feeds getfil; without one, the code in the
                // office's answer does. A status other than "ok" leaves the address untouched.
                Utils.URLWSSRVLOJ = Utils.getfil(prefsUtils.isFilialSelecionada() ? prefsUtils.isCodLoja() : liberacao.codigoLoja, true);
            }
        }
        // Runs after either path. With no chosen store, preferences take the code and names from
        // whichever server answered "ok"; a chosen store's saved values are never overwritten
        // here.
        if ("ok".equals(liberacao.status) && !prefsUtils.isFilialSelecionada()) {
            prefsUtils.setCodLoja(liberacao.codigoLoja);
            prefsUtils.setDescFil(liberacao.descricaoFilial);
            prefsUtils.setDescEmp(liberacao.descricaoEmpresa);
        }
        return liberacao;
    }

    /**
     * Signs the CPF and password in and fills the profile, the tokens and the seller. A refusal
     * throws with the server's message.
     */
    public static void getTipoAcesso(Context context, Liberacao liberacao) throws Exception {
        // The store code comes from preferences, so getLiberacaoLocal must have saved it first, or
        // a store must have been chosen. It replaces any codigoLoja the caller set.
        liberacao.codigoLoja = new PrefsUtils(context).isCodLoja();
        // A refusal arrives as a non-2xx answer, which corpo turns into an Exception, so none of
        // the copies below happen.
        Liberacao acesso = corpo(api(BuildConfig.REST_URL_ESC_1).getTipoAcesso(liberacao).execute());
        // A null profile becomes an empty string. The other fields are copied as they arrive,
        // nulls included.
        liberacao.perfilAcesso = acesso.perfilAcesso == null ? "" : acesso.perfilAcesso;
        liberacao.liberacaoCodigo = acesso.liberacaoCodigo;
        liberacao.liberacaoToken = acesso.liberacaoToken;
        liberacao.solicitacaoToken = acesso.solicitacaoToken;
        liberacao.ultimoAcesso = acesso.ultimoAcesso;
        liberacao.vendedor = acesso.vendedor;
        // Reached only when the sign-in succeeded, so preferences never take the last access of a
        // refused attempt.
        new PrefsUtils(context).setUltimoAcesso(acesso.ultimoAcesso);
    }

    /**
     * Tells the office which store this user signed in at.
     */
    public static void getLiberacaoEscritorio(Context context, String codLoja, String appName, String cpf, String senha) throws Exception {
        // Starts from the Liberacao saved in preferences, so it keeps the tokens of the earlier
        // sign-in. It then overrides the store code, the CPF and the password and puts the app
        // name in descricaoEmpresa. The answer is checked by corpo and then discarded.
        Liberacao liberacao = new PrefsUtils(context).getLiberacao();
        liberacao.codigoLoja = codLoja;
        liberacao.descricaoEmpresa = appName;
        liberacao.cpf = cpf;
        liberacao.senha = senha;
        corpo(api(BuildConfig.REST_URL_ESC_1).getLiberacaoEscritorio(liberacao).execute());
    }

    private static Liberacao corpo(Response<Liberacao> response) throws Exception {
        // A 2xx answer with an empty body also counts as a failure and falls through to the throw.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        }
        // Used when there is no error body or its JSON lacks errorMessage. For example,
        // {"errorMessage":"X"} gives X and {} gives this text. A body that is not JSON makes
        // JSONObject throw instead.
        String mensagem = "Servidor fora do ar. Contate o helpdesk.";
        if (response.errorBody() != null) {
            mensagem = new JSONObject(response.errorBody().string()).optString("errorMessage", mensagem);
        }
        throw new Exception(mensagem);
    }
}
