/*
 * Serializable bundle for a biometric request tied to a budget, holding the pre-authorization,
 * amount, installments, installment type, CPF and machine code.
 */
package br.com.garrero.shoeloja_2.model;

import java.io.Serializable;

public class BiometriaDados implements Serializable {

    public String orcamento;
    public int preAutorizacao;
    public double valor;
    public int parcelas;
    public String tipoParcelamento;
    public String cpf;
    /**
     * The constructor does not set imagemBiometria or comprovante, so they stay null until
     * assigned.
     */
    public String imagemBiometria;
    public String comprovante;
    public String codigoMaquina;

    public BiometriaDados(String orcamento, int preAutorizacao, double valor,
                          int parcelas, String tipoParcelamento, String cpf, String codigoMaquina) {
        this.orcamento = orcamento;
        this.preAutorizacao = preAutorizacao;
        this.valor = valor;
        this.parcelas = parcelas;
        this.tipoParcelamento = tipoParcelamento;
        this.cpf = cpf;
        this.codigoMaquina = codigoMaquina;
    }
}
