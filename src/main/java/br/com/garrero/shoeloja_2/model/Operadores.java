/*
 * Holds five strings for one entry. Two of its getters trim their values to a fixed length for
 * display, and the other three return their fields unchanged.
 */
package br.com.garrero.shoeloja_2.model;

public class Operadores {

    private String numero;
    private String nome;
    private String hora;
    private String codBag;
    private String bag;

    public Operadores(String numero, String nome, String hora, String codBag, String bag) {
        this.numero = numero;
        this.nome = nome;
        this.hora = hora;
        this.codBag = codBag;
        this.bag = bag;
    }

    /**
     * This returns at most the first 6 characters, so "1234567" becomes "123456", while shorter
     * values come back unchanged. numero must not be null.
     */
    public String getNumero() {
        if (numero.length() > 6)
            return numero.substring(0, 6);
        else
            return numero;
    }

    public String getNome() {
        return nome;
    }

    /**
     * This keeps at most 5 characters, so "08:30:15" becomes "08:30". hora must be non-null, or
     * length() throws.
     */
    public String getHora() {
        if (hora.length() > 5)
            return hora.substring(0, 5);
        else
            return hora;
    }

    public String getCodBag() {
        return codBag;
    }

    public String getBag() {
        return bag;
    }
}
