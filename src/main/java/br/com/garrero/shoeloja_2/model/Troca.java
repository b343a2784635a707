/*
 * Plain exchange record with public fields and no Gson annotations or Parcelable support, so a
 * default Gson would map it by the Java field names.
 */
package br.com.garrero.shoeloja_2.model;

import java.util.Date;
import java.util.List;

/**
 * An exchange (troca) with its client, seller, authoriser and products.
 */
public class Troca {
    public long id;
    public String codigo;
    public String status;
    public String autorizado;
    public String integrado;
    public Vendedor vendedor;
    public Autorizador autorizador;
    public Cliente cliente;
    public Date emissao;
    public double valorTroca;
    public Orcamento orcamento;
    public List<Produto> produtos;
}
