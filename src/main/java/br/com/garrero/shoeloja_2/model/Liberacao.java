/*
 * Carries the sign-in state between the app and the servers. Gson fills it from LiberacaoService's
 * responses, and the same object is passed to LiberacaoAPI's getTipoAcesso and
 * getLiberacaoEscritorio. A status of "ok" marks an accepted answer, and the store code and names
 * are copied into preferences only when no store was chosen.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in (liberação) of a user: the store, the access profile, the tokens and the seller.
 */
public class Liberacao {
    @SerializedName("STATUS")
    public String status;
    @SerializedName("CODIGOLOJA")
    public String codigoLoja;
    @SerializedName("DESCRICAOEMPRESA")
    public String descricaoEmpresa;
    @SerializedName("DESCRICAOFILIAL")
    public String descricaoFilial;
    @SerializedName("SOLICITACAOTOKEN")
    public String solicitacaoToken;
    @SerializedName("LIBERACAOCODIGO")
    public String liberacaoCodigo;
    @SerializedName("LIBERACAOTOKEN")
    public String liberacaoToken;
    @SerializedName("PERFILACESSO")
    public String perfilAcesso;
    @SerializedName("ULTIMOACESSO")
    public String ultimoAcesso;
    @SerializedName("CPF")
    public String cpf;
    @SerializedName("SENHA")
    public String senha;
    @SerializedName("VENDEDOR")
    public Vendedor vendedor;
}
