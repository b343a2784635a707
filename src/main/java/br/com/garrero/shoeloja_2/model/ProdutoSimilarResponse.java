/*
 * Gson fills produtos from the "produtos" array; the list stays null when that key is missing.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProdutoSimilarResponse {
    @SerializedName("produtos")
    public List<ProdutoSimilar> produtos;
}
