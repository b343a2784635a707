/*
 * Plain mutable bean for one row of the product ranking. It has no Gson annotations, so a default
 * Gson would map it by the Java field names.
 */
package br.com.garrero.shoeloja_2.model;

/**
 * A product of the sales ranking: category, description, code, quantity and value sold.
 */
public class ProdutoRank {
    private String categoria;
    private String descricao;
    private String codigo;
    private int quantidade;
    private double valor;

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Callers read the code through getcodigo, spelled with a lower-case c, while the matching
     * setter is setCodigo. Code that looks the getter up by bean naming will not find it.
     */
    public String getcodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
}
