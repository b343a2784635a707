/*
 * Holds a sales campaign as a plain mutable bean: the period, rules and metric are kept as raw
 * strings with no parsing, next to an active flag and the list of participants.
 */
package br.com.garrero.shoeloja_2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sales campaign with its period, rules, metric and the ranking of its participants.
 */
public class Campanha {
    private String titulo;
    private String dataInicio;
    private String dataFim;
    private String regras;
    private String tipoMetrica;
    private boolean ativa;
    /**
     * ranking starts as an empty list, so getRanking gives a non-null list until setRanking is
     * passed null. The getter returns the live list, so adding to it changes this campaign.
     */
    private List<Participante> ranking = new ArrayList<>();

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }

    public String getRegras() {
        return regras;
    }

    public void setRegras(String regras) {
        this.regras = regras;
    }

    public String getTipoMetrica() {
        return tipoMetrica;
    }

    public void setTipoMetrica(String tipoMetrica) {
        this.tipoMetrica = tipoMetrica;
    }

    public boolean getAtiva() {
        return ativa;
    }

    public void setAtiva(boolean ativa) {
        this.ativa = ativa;
    }

    public List<Participante> getRanking() {
        return ranking;
    }

    public void setRanking(List<Participante> ranking) {
        this.ranking = ranking;
    }
}
