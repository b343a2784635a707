/*
 * Retrofit endpoints on transfers: the status summary, the transfers in one status and one
 * transfer by number; each returns a Call that the caller executes or enqueues.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.TransfNota;
import br.com.garrero.shoeloja_2.model.TransfStatus;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TransfMercadoriaAPI {

    @GET("status")
    Call<TransfStatus> consultaStatus();

    @GET("lista/{status}")
    Call<List<TransfNota>> consultaOts(@Path("status") String status);

    @GET("consulta/{numero}")
    Call<TransfNota> consultaOt(@Path("numero") String numero);
}
