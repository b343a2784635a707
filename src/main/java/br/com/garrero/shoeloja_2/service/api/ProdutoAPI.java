/*
 * Retrofit interface for read-only product lookups: stock, uti searches, product and
 * similar-product details, colors, sizes, categories, image searches, the produtoNegativo list and
 * count, and carteira entries. Each method is a GET whose relative path is resolved against the
 * Retrofit base URL, with its @Path values URL-encoded into the segments. A returned Call sends
 * nothing until execute() or enqueue() is called, and it can run only once.
 */
package br.com.garrero.shoeloja_2.service.api;

import br.com.garrero.shoeloja_2.model.Carteira;
import br.com.garrero.shoeloja_2.model.CategoriaProdutoResponse;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.CoresProdutoResponse;
import br.com.garrero.shoeloja_2.model.FilialQuantidade;
import br.com.garrero.shoeloja_2.model.ProdutoImagemResponse;
import br.com.garrero.shoeloja_2.model.ProdutoNegativo;
import br.com.garrero.shoeloja_2.model.ProdutoNegativoStatus;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.model.ProdutoSimilarResponse;
import br.com.garrero.shoeloja_2.model.TamanhoProdutoResponse;
import br.com.garrero.shoeloja_2.model.Uti;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ProdutoAPI {

    /**
     * The Java parameter codMercador fills the {codigoProduto} segment, and the reply is a list of
     * FilialQuantidade.
     */
    @GET("estoque/consulta/{codigoProduto}")
    Call<List<FilialQuantidade>> consultaEstoqueLojas(@Path("codigoProduto") String codMercador);

    @GET("uti/{filtro}")
    Call<List<Uti>> consultaUti(@Path("filtro") String filtro);

    /**
     * Runs the same uti search as consultaUti, narrowed by a categoria segment; both values are
     * required, since Retrofit rejects a null path value.
     */
    @GET("uti/categoria/{filtro}/{categoria}")
    Call<List<Uti>> consultaUtiCategoria(@Path("filtro") String filtro, @Path("categoria") String categoria);

    @GET("uti/produto/{codProdutoPai}/{cor}")
    Call<ProdutoPai> consultaUtiProduto(@Path("codProdutoPai") String codProdutoPai, @Path("cor") String cor);

    @GET("uti/produtoSimilar/{codProdutoPai}/{tamanhoProduto}")
    Call<ProdutoSimilarResponse> consultaProdutosSimilares(@Path("codProdutoPai") String codProdutoPai, @Path("tamanhoProduto") String tamanho);

    @GET("consulta/{codigo}")
    Call<ProdutoPai> consultaProduto(@Path("codigo") String codProdutoPai);

    /**
     * Returns the same ProdutoPai type as consultaProduto, fetched from the path with the v2/
     * prefix.
     */
    @GET("v2/consulta/{codigo}")
    Call<ProdutoPai> consultaProdutoV2(@Path("codigo") String codigo);

    @GET("consulta/cltcores/{codigo}")
    Call<CoresProdutoResponse> getCoresProduto(@Path("codigo") String codigo);

    @GET("consulta/cltprod/categoria")
    Call<CategoriaProdutoResponse> getCategoriasProduto();

    @GET("consulta/cltprod/{pesquisa}/{categoria}")
    Call<ProdutoImagemResponse> consultaProdImagem(@Path("pesquisa") String pesquisa, @Path("categoria") String categoria);

    @GET("consulta/clttamanho/{codigo}")
    Call<TamanhoProdutoResponse> getTamanhosProduto(@Path("codigo") String codigo);

    @GET("produtoNegativo/lista")
    Call<List<ProdutoNegativo>> consultaListaProdutoNegativo();

    /**
     * Overloads the no-argument consultaCarteira below: this one returns Cor entries for one
     * pedido and produto, while the other lists Carteira entries from carteira/.
     */
    @GET("carteira/{pedido}/{produto}")
    Call<List<Cor>> consultaCarteira(@Path("pedido") String pedido, @Path("produto") String produto);

    @GET("carteira/")
    Call<List<Carteira>> consultaCarteira();

    @GET("produtoNegativo/quantidade")
    Call<ProdutoNegativoStatus> consultaQntProdutoNegativo();

}
