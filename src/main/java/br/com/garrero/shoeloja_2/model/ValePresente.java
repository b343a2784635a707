/*
 * Holds one gift card as Gson reads it. Every field is a string: the due date in AAAAMMDD form,
 * the value as text, and the status code.
 */
package br.com.garrero.shoeloja_2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A gift card: code, due date (AAAAMMDD), value and status ("1" not sold, "2" sold, "3" used).
 */
public class ValePresente {
    @SerializedName("CODIGO")
    private String codigo;
    @SerializedName("DATAVENCIMENTO")
    private String dataVencimento;
    /**
     * valor is a String, so callers must parse it before any arithmetic. A JSON number under VALOR
     * is still stored here as its text.
     */
    @SerializedName("VALOR")
    private String valor;
    @SerializedName("STATUS")
    private String status;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
