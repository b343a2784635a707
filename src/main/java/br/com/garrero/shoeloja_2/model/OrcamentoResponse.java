/*
 * Gson target for a reply that carries a message, a code and a status under uppercase keys, plus a
 * list of Orcamento under the key "orcamento". The first three fields are public, so callers may
 * read them directly or through the getters.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrcamentoResponse {

    public String getStatus() {
        return status;
    }

    @SerializedName("MENSAGEM")
    public String mensagem;
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("STATUS")
    public String status;
    /**
     * The JSON key is singular but holds the whole list; if the key is absent, getOrcamentos
     * returns null.
     */
    @SerializedName("orcamento")
    private List<Orcamento> orcamentos;

    public List<Orcamento> getOrcamentos() {
        return orcamentos;
    }
    public void setOrcamentos(List<Orcamento> orcamentos) {
        this.orcamentos = orcamentos;
    }
    public String getMensagem() {
        return mensagem;
    }
    public String getCodigo() {
        return codigo;
    }


}
