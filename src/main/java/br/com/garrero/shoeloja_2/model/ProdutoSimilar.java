/*
 * Holds one similar product as Gson reads it. Its groups come from "GRUPO" and its colours from
 * "SHOE_COR", and each Cor carries its own prices and ProdutoFilho list.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product similar to the one looked up, in the size asked for.
 */
public class ProdutoSimilar {
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("NOME")
    public String nome;
    @SerializedName("CODRESUMIDO")
    public String codResumido;
    @SerializedName("MARCA")
    public String marca;
    @SerializedName("GRUPO")
    public List<Grupo> grupo;
    @SerializedName("SHOE_COR")
    public List<Cor> cores;
}
