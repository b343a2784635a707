/*
 * Holds one category description, which Gson reads from the JSON key "desc"; there is no setter.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

public class CategoriaProduto {
    @SerializedName("desc")
    private String desc;

    public String getDesc() {
        return desc;
    }
}
