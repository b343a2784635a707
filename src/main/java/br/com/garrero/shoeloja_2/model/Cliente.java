/*
 * Plain client record with public name, CPF and phone fields and no behaviour.
 */
package br.com.garrero.shoeloja_2.model;

public class Cliente {
    public String nome;
    public String cpf;
    public String telefone;
}
