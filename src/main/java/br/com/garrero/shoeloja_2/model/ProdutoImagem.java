/*
 * Holds one label-search result as Gson reads it: identifying strings, a photo string and a price.
 * Only codigo and nome have setters; the other fields are filled only by Gson.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A product found by the label search, with its photo address.
 */
public class ProdutoImagem {
    @SerializedName("CODIGO")
    private String codigo;
    @SerializedName("NOME")
    private String nome;
    @SerializedName("MARCA")
    private String marca;
    @SerializedName("REFERENCIA")
    private String referencia;
    @SerializedName("CATEGORIA")
    private String categoria;
    @SerializedName("FOTO")
    private String foto;
    /**
     * preco is a primitive double, so a missing PRECO key leaves it 0.0. A free product and one
     * with no price therefore look the same.
     */
    @SerializedName("PRECO")
    private double preco;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMarca() {
        return marca;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getFoto() {
        return foto;
    }

    public double getPreco() {
        return preco;
    }
}
