/*
 * Formats biometric receipt data as plain text for a 32-column thermal printer: a header with the
 * quote number, body lines hard-wrapped at 32 characters, then a dashed footer.
 */
package br.com.garrero.shoeloja_2.adapter;

import br.com.garrero.shoeloja_2.model.BiometriaDados;

public class ComprovantePrintAdapter {

    public static String formatForThermalPrinter(BiometriaDados dados) {
        StringBuilder sb = new StringBuilder();

        // Cabeçalho
        sb.append("=== COMPROVANTE BIOMETRIA ===\n");
        sb.append("ORCAMENTO: ").append(dados.orcamento).append("\n\n");

        // Corpo do comprovante com quebra de linha a cada 32 caracteres
        String[] linhas = dados.comprovante.split("\n");

        for (String linha : linhas) {
            // Cuts by position, not at spaces: a 70-character line prints as 32, 32 and 6
            // characters.
            if (linha.length() > 32) {
                int start = 0;

                while (start < linha.length()) {
                    int end = Math.min(start + 32, linha.length());
                    sb.append(linha.substring(start, end)).append("\n");
                    start = end;
                }
            } else {
                sb.append(linha).append("\n");
            }
        }

        // Rodapé
        sb.append("\n\n------------------------\n");

        return sb.toString();
    }
}
