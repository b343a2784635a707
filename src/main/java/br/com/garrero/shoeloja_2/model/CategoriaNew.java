/*
 * Holds a summary result: a mensagem, three totals, pMeta and a list of per-category rows
 * (RetCategoria). It is a plain getter and setter bean, with no parceling and no computation.
 * Callers fill it through the setters or by reflection-based mapping, and read it through the
 * getters.
 */
package br.com.garrero.shoeloja_2.model;

import java.util.List;

public class CategoriaNew {

    private String mensagem;
    private double totalMeta;
    private double totalVenda;
    private int totalQuantidade;
    private double pMeta;
    /**
     * This stays null until setListaCategorias is called or a mapper assigns it, so readers should
     * check for null before iterating.
     */
    private List<RetCategoria> listaCategorias;

    /**
     * This static nested class needs no outer CategoriaNew instance, so it can be created and
     * filled on its own as one row of listaCategorias.
     */
    public static class RetCategoria {

        private String categoria;
        private double meta;
        /**
         * The field name is all lower case (percparcial), but its accessors are getPercParcial and
         * setPercParcial. Anything that maps by field name sees percparcial, and anything that
         * maps by accessor sees PercParcial.
         */
        private double percparcial;
        private double percMeta;
        private int quantidade;
        private double venda;

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        public double getMeta() {
            return meta;
        }

        public void setMeta(double meta) {
            this.meta = meta;
        }

        public double getPercMeta() {
            return percMeta;
        }

        public void setPercMeta(double percMeta) {
            this.percMeta = percMeta;
        }

        /**
         * This returns the percparcial field, not percMeta, so do not mix it up with getPercMeta.
         */
        public double getPercParcial() {
            return percparcial;
        }

        public void setPercParcial(double percparcial) {
            this.percparcial = percparcial;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(int quantidade) {
            this.quantidade = quantidade;
        }

        public double getVenda() {
            return venda;
        }

        public void setVenda(double venda) {
            this.venda = venda;
        }
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public double getTotalMeta() {
        return totalMeta;
    }

    public void setTotalMeta(double totalMeta) {
        this.totalMeta = totalMeta;
    }

    public double getTotalVenda() {
        return totalVenda;
    }

    public void setTotalVenda(double totalVenda) {
        this.totalVenda = totalVenda;
    }

    public int getTotalQuantidade() {
        return totalQuantidade;
    }

    public void setTotalQuantidade(int totalQuantidade) {
        this.totalQuantidade = totalQuantidade;
    }

    /**
     * The accessor names keep a lowercase p after get/set (getpMeta), so bean-style property
     * lookup sees the name pMeta.
     */
    public double getpMeta() {
        return pMeta;
    }

    public void setpMeta(double pMeta) {
        this.pMeta = pMeta;
    }

    public List<RetCategoria> getListaCategorias() {
        // This returns the stored list reference itself, so changes made through it change this
        // object's list.
        return listaCategorias;
    }

    public void setListaCategorias(List<RetCategoria> listaCategorias) {
        this.listaCategorias = listaCategorias;
    }
}
