/*
 * Immutable payload with seven values fixed by the constructor. It has no getters, so its values
 * can only be read through reflection, such as a JSON serializer that uses the field names as
 * keys.
 */
package br.com.garrero.shoeloja_2.model;

public class PreAutorizacaoRequest {
    private final String cEstabelecimento;
    private final String cCPF;
    private final String cCodigoMaquina;
    private final String cNsu;
    private final double nValor;
    private final int nParcelas;
    private final String cTipoParcelamento;

    public PreAutorizacaoRequest(String cEstabelecimento, String cCPF, String cCodigoMaquina, String cNsu, double nValor, int nParcelas, String cTipoParcelamento) {
        this.cEstabelecimento = cEstabelecimento;
        this.cCPF = cCPF;
        this.cCodigoMaquina = cCodigoMaquina;
        this.cNsu = cNsu;
        this.nValor = nValor;
        this.nParcelas = nParcelas;
        this.cTipoParcelamento = cTipoParcelamento;
    }
}
