/*
 * Holds the list of sizes; each entry takes its description from the JSON key "desc".
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson maps the "tamanhos" array to this list.
 */
public class TamanhoProdutoResponse {
    @SerializedName("tamanhos")
    public List<TamanhoProduto> tamanhos;

    /**
     * Declared static so Gson can create entries without an outer TamanhoProdutoResponse instance.
     */
    public static class TamanhoProduto {
        @SerializedName("desc")
        public String descricao;
    }
}
