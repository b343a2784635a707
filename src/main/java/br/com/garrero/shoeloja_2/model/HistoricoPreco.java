/*
 * Holds one price-history row. The default Gson that AlteracaoPrecoService uses turns
 * DATAALTERACAO into a Date with its default date format, and a missing price stays 0.0.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One price change of a product: revision, date, and the prices before and after.
 */
public class HistoricoPreco {
    @SerializedName("REVISAO")
    public String revisao;
    @SerializedName("DATAALTERACAO")
    public Date dataAlteracao;
    @SerializedName("PRECOANT")
    public double precoAnterior;
    @SerializedName("PRECOATU")
    public double precoAtual;
}
