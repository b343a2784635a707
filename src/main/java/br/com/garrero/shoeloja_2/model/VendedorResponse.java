/*
 * Gson fills vendedores from the "vendedores" array. There is no setter, and the list stays null
 * when the key is missing.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sellers ranking of the REST contingency service.
 */
public class VendedorResponse {
    @SerializedName("vendedores")
    private List<Vendedor> vendedores;

    public List<Vendedor> getVendedores() {
        return vendedores;
    }
}
