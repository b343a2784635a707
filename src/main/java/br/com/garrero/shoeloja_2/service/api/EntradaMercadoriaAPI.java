/*
 * Retrofit endpoints on goods receipts: the status summary, and the notes in one status, whose
 * value is placed into the path.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.EntradaMercadoriaStatus;
import br.com.garrero.shoeloja_2.model.Nota;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EntradaMercadoriaAPI {

    @GET("status")
    Call<EntradaMercadoriaStatus> consultaStatus();

    @GET("lista/{status}")
    Call<List<Nota>> consultaNotas(@Path("status") String status);
}
