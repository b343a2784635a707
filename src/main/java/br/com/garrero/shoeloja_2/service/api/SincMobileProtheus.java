/*
 * Retrofit interface for sync endpoints under the SincMobileProtheus/ prefix: product categories
 * and image search, seller data, extract and ranking, product data and ranking, sales by category,
 * and Orcamento listing, creation and payment.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.CategoriaNew;
import br.com.garrero.shoeloja_2.model.CategoriaProdutoResponse;
import br.com.garrero.shoeloja_2.model.MetricasProduto;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.OrcamentoResponse;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ProdutoImagemResponse;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.model.VendedorResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SincMobileProtheus {

    @GET("SincMobileProtheus/cltprod/categoria")
    Call<CategoriaProdutoResponse> getCategoriasProduto();

    /**
     * Uses the same path shape as ProdutoAPI's consultaProdImagem, but under the
     * SincMobileProtheus/ prefix.
     */
    @GET("SincMobileProtheus/cltprod/{pesquisa}/{categoria}")
    Call<ProdutoImagemResponse> consultaProdImagem(@Path("pesquisa") String pesquisa, @Path("categoria") String categoria);

    @GET("SincMobileProtheus/Vendedor/Consulta")
    Call<Vendedor> getVendedor();

    @GET("SincMobileProtheus/Produto/Consulta")
    Call<Produto> getProduto();

    @GET("SincMobileProtheus/Produto/Ranking")
    Call<Produto> RankProduto();

    @GET("SincMobileProtheus/Vendedor/Extrato")
    Call<Vendedor> getExtrato();

    @GET("SincMobileProtheus/Orcamento/Lista")
    Call<OrcamentoResponse> getOrcLista();

    /**
     * Despite their Put names, both Orcamento calls are POSTs, and the Orcamento object is sent as
     * the request body through the Retrofit converter in use.
     */
    @POST("SincMobileProtheus/Orcamento/Inclui")
    Call<OrcamentoResponse> PutOrcamento(@Body Orcamento requestBody);

    @POST("SincMobileProtheus/Orcamento/Pagamento")
    Call<OrcamentoResponse> PutPagamento(@Body Orcamento requestBody);

    /**
     * This is the only path in this interface without the SincMobileProtheus/ prefix.
     */
    @GET("metricasproduto")
    Call<MetricasProduto> getMetricasProduto();

    @GET("SincMobileProtheus/Vendedor/Ranking")
    Call<VendedorResponse> getRankAtendentes();

    @GET("SincMobileProtheus/Categoria/Vendas")
    Call<CategoriaNew> getVendaCategoria();

}
