/*
 * Gson fills quantOtAberta from QUANTOTABERTA; a missing key leaves it 0.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

/**
 * The store's count of open transfer orders.
 */
public class TransfStatus {
    @SerializedName("QUANTOTABERTA")
    public int quantOtAberta;
}
