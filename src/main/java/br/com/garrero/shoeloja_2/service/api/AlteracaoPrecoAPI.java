/*
 * Retrofit endpoints on price changes: the products changed between two dates and a parent
 * product's price history, each path value placed into the relative URL.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.HistoricoPreco;
import br.com.garrero.shoeloja_2.model.Produto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AlteracaoPrecoAPI {

    @GET("lista/{dataDe}/{dataAte}")
    Call<List<Produto>> consultaAlteracoes(@Path("dataDe") String dataDe, @Path("dataAte") String dataAte);

    @GET("historico/{codProdutoPai}")
    Call<List<HistoricoPreco>> consultaHistoricoPreco(@Path("codProdutoPai") String codProdutoPai);
}
