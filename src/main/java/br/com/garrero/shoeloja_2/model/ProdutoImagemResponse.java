/*
 * Gson target for a reply whose "produto" key holds a list of ProdutoImagem; if the key is
 * missing, getProdutos returns null.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProdutoImagemResponse {
    @SerializedName("produto")
    private List<ProdutoImagem> produtos;

    public List<ProdutoImagem> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoImagem> produtos) {
        this.produtos = produtos;
    }
}
