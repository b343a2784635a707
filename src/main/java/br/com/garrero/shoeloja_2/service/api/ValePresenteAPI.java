/*
 * Retrofit interface that looks up a ValePresente by card code through GET
 * consulta/{codigoCartao}.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.ValePresente;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ValePresenteAPI {

    @GET("consulta/{codigoCartao}")
    Call<ValePresente> consultaVale(@Path("codigoCartao") String codigoCartao);

}
