/*
 * Retrofit interface for the liberacao endpoints: two GET status checks, isAlive and Contigencia,
 * and two POSTs that each send a Liberacao body and get a Liberacao back.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.Liberacao;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LiberacaoAPI {

    @GET("liberacao/isAlive")
    Call<Liberacao> getLibera();

    @GET("liberacao/Contigencia")
    Call<Liberacao> getContingencia();

    @POST("liberacao/acesso")
    Call<Liberacao> getTipoAcesso(@Body Liberacao liberacao);

    @POST("liberacao/escritorio")
    Call<Liberacao> getLiberacaoEscritorio(@Body Liberacao liberacao);
}
