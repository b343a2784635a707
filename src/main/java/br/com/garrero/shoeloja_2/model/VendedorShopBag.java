/*
 * Keeps a seller's code next to the name. toString returns only nome, so a null name gives a null
 * label.
 */
package br.com.garrero.shoeloja_2.model;

/**
 * A seller offered in the shop bag screen's spinner, which shows toString().
 */
public class VendedorShopBag {
    public String codigo;
    public String nome;

    @Override
    public String toString() {
        return nome;
    }
}
