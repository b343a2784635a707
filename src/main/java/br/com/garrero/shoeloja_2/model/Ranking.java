/*
 * Holds the product ranking as two independent lists: category names as plain strings and product
 * rows as ProdutoRank.
 */
package br.com.garrero.shoeloja_2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The product sales ranking: its categories and products, both empty until set.
 */
public class Ranking {
    /**
     * Both getters return the live lists, so adding to them changes this Ranking. Passing null to
     * a setter replaces the empty default with null.
     */
    private List<String> categorias = new ArrayList<>();
    private List<ProdutoRank> produtos = new ArrayList<>();

    public List<String> getCategorias() {
        return categorias;
    }

    public void setCategorias(List<String> categorias) {
        this.categorias = categorias;
    }

    public List<ProdutoRank> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoRank> produtos) {
        this.produtos = produtos;
    }
}
