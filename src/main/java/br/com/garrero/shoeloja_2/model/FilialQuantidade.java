/*
 * A Gson target that maps the JSON keys "FILIAL" and "QUANTIDADE". It has getters and no setters.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

public class FilialQuantidade {

    @SerializedName("FILIAL")
    private String filial;
    @SerializedName("QUANTIDADE")
    private int quantidade;

    /**
     * Gson needs no setters here. It fills the private fields directly by reflection, and the
     * shown code assigns them nowhere else.
     */
    public FilialQuantidade() {
    }

    public String getFilial() {
        return filial;
    }

    public int getQuantidade() {
        return quantidade;
    }
}
