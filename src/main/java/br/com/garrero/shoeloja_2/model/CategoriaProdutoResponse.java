/*
 * Gson fills categorias from the "categorias" array. The field has no initial value, so it stays
 * null when that key is missing, and callers must check before iterating.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The product categories offered by the label search's filter.
 */
public class CategoriaProdutoResponse {
    @SerializedName("categorias")
    private List<CategoriaProduto> categorias;

    public List<CategoriaProduto> getCategorias() {
        return categorias;
    }
}
