/*
 * Ranking entry with a position, a name, a store text and a numeric metric, plus helpers for
 * display. The store text may carry a title in square brackets, which getLojaTitulo and
 * getLojaConteudo split apart. The metric has only a setter and is read back only as formatted
 * text.
 */
package br.com.garrero.shoeloja_2.model;

import java.util.Locale;

public class Participante {
    private int posicao;
    private String nome;
    private String loja;
    private double metrica;

    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLoja() {
        return loja;
    }

    /**
     * Returns the text between the first '[' and the first ']'; for example "Centro [Matriz]"
     * gives "Matriz". With null, or without both brackets, it returns "LOJA".
     */
    public String getLojaTitulo() {
        if (loja != null && loja.contains("[") && loja.contains("]")) {
            int inicio = loja.indexOf("[");
            int fim = loja.indexOf("]");
            return loja.substring(inicio + 1, fim);
        }
        return "LOJA";
    }

    /**
     * Returns the trimmed text before the first '['; for example "Centro [Matriz]" gives "Centro".
     * Without both brackets it returns loja unchanged, even when that is null.
     */
    public String getLojaConteudo() {
        if (loja != null && loja.contains("[") && loja.contains("]")) {
            return loja.substring(0, loja.indexOf("[")).trim();
        }
        return loja;
    }


    public void setLoja(String loja) {
        this.loja = loja;
    }



    public void setMetrica(double metrica) {
        this.metrica = metrica;
    }


    /**
     * metrica % 1 is zero only for whole values: 12.0 gives "12" and 12.5 gives "12.50". The
     * decimal separator follows the device locale, so a pt-BR device shows "12,50".
     */
    public String getMetricaFormatada() {
        if (metrica % 1 == 0) {
            // números inteiros -> sem casas decimais
            return String.format(Locale.getDefault(), "%.0f", metrica);
        } else {
            // números com vírgula -> 2 casas decimais normais
            return String.format(Locale.getDefault(), "%.2f", metrica);
        }
    }
}
