/*
 * A Gson mapping target for a JSON object with a "cores" array whose items each carry a "desc"
 * string.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoresProdutoResponse {

    @SerializedName("cores")
    public List<CoresProdutoResponse.CorProduto> cores;

    public static class CorProduto {
        /**
         * The JSON key "desc" is stored in the field descricao.
         */
        @SerializedName("desc")
        public String descricao;
    }
}
