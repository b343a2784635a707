/*
 * Sends receipts as plain text to a network printer over a raw TCP socket on port 9100.
 * Cancellation slips go through PrintCancelamentoOrcamentoTask. That task shows a progress dialog
 * on the UI thread, writes the text on a background thread through imprimeComprovante, and shows a
 * toast on failure. imprimeOrcamento builds a full budget slip itself and wraps its lines in
 * ESC/POS command bytes for reset, centring, bold and paper cut. Each print opens and closes its
 * own socket, so print jobs share nothing except the money format.
 */
package br.com.garrero.shoeloja_2.utils;

import android.content.Context;
import android.os.AsyncTask;

import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Print {
    /**
     * Formats item and total values on the slip, using the pattern from Utils.maskMoney and the
     * default locale's separators.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    /**
     * Returns at once; the socket work runs on AsyncTask's background thread.
     */
    public void imprimirCancelamento(Context context, String texto) {
        new PrintCancelamentoOrcamentoTask(context, texto).execute();
    }

    /**
     * Does nothing when context is null. Connection or write errors reach the calling task as
     * IOException, and the text is sent as UTF-8 followed by a line break.
     */
    private void imprimeComprovante(String texto, Context context) throws IOException {
        if (context != null) {
            String serverAddress = "printer.example";
            int port = 9100;
            Socket socket = new Socket(serverAddress, port);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(texto);
            out.close();
            socket.close();
        }
    }

    /**
     * Does blocking network I/O, so it must run off the main thread. The finally block closes the
     * writer and the socket even when building a line throws.
     */
    public void imprimeOrcamento(Orcamento orcamento, Context context) throws IOException {
        String serverAddress = "printer.example";
        int port = 9100;
        Socket socket = new Socket(serverAddress, port);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        try {
            // Inicializa a impressora
            out.write(27);
            out.write("@");
            out.write(27);
            out.write("a");
            out.write(1);
            out.write(27);
            out.write("E");
            out.write(1);
            out.println("                   LOJA                   ");
            out.println("    CONTROLE INTERNO  SEM VALOR FISCAL    ");
            // Bold off and left alignment for the body.
            out.write(27);
            out.write("E");
            out.write(0);
            out.write(27);
            out.write("a");
            out.write(0);

            out.println("==========================================");

            // The date pattern comes from Utils.formatoDataHoraM. The store code is read from
            // preferences at print time and is "" if none is stored.
            out.println(new SimpleDateFormat(Utils.formatoDataHoraM()).format(orcamento.dataHora) + "                 LOJA --> " + new PrefsUtils(context).isCodLoja());
            out.println("==========================================");

            // Descrição dos produtos
            out.println("Qtd.  Descricao          Tam.  Vlr.Total  ");
            int totalItens = 0;
            for (Produto produto : orcamento.produtos) {
                // Descriptions are cut to 16 characters. codigo must have at least 13 characters,
                // because characters 11 and 12 are printed as the size, otherwise substring
                // throws. Quantity fills 3 columns and value 10, both right-aligned.
                out.printf("%3d   %s    %s  %10s\n", produto.quantidade, (produto.descricao.length() >= 16 ? produto.descricao.substring(0, 16) : produto.descricao), produto.codigo.substring(11, 13), DECIMALFORMAT.format(produto.valorItem));
                // Sums quantities, not lines, so lines of 2 and 3 pairs print a total of 5.
                totalItens += produto.quantidade;
            }
            out.println("  Tot. Itens : " + totalItens);

            out.println("");
            out.println("  T O T A L --> R$ " + DECIMALFORMAT.format(orcamento.valorTotal));

            out.println("------------------------------------------");
            // Informações do operador
            out.println("ORCAMENTO -> " + orcamento.codigo);
            out.println("OPERADOR: " + orcamento.vendedor + " - SHOELOJA");
            out.println("------------------------------------------");

            // The blank lines feed the paper past the cutter before ESC m cuts it.
            out.println("\n\n\n\n");
            // Corte do papel
            out.write(27);
            out.write("m");
            out.flush();
        } finally {
            out.close();
            socket.close();
        }
    }

    /**
     * Follows the same flow as the other tasks: a progress dialog, then imprimeComprovante in the
     * background, then a toast if an IOException occurred.
     */
    private class PrintTrocaTask extends AsyncTask<Context, Void, Void> {
        /**
         * erro is set on the worker thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground has finished.
         */
        private String erro = null;
        private final Context context;
        private final String comprovante;

        PrintTrocaTask(Context context, String comprovante) {
            this.context = context;
            this.comprovante = comprovante;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(context, "Aguarde...", "Imprimindo comprovante...");
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            try {
                imprimeComprovante(this.comprovante, this.context);
            } catch (IOException e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utils.closeProgress();
            if (erro != null) Utils.toast(context, "Impressora indisponível!");
        }
    }

    /**
     * Prints a whole budget through imprimeOrcamento instead of a ready-made text.
     */
    private class PrintOrcamentoTask extends AsyncTask<Context, Void, Void> {
        private String erro = null;
        private final Context context;
        private final Orcamento orcamento;

        PrintOrcamentoTask(Context context, Orcamento orcamento) {
            this.context = context;
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(context, "Aguarde...", "Imprimindo comprovante...");
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            try {
                imprimeOrcamento(this.orcamento, this.context);
            } catch (IOException e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utils.closeProgress();
            if (erro != null) Utils.toast(context, "Impressora indisponível!");
        }
    }

    /**
     * This is the task started by imprimirCancelamento, one new instance per call.
     */
    private class PrintCancelamentoOrcamentoTask extends AsyncTask<Context, Void, Void> {
        private String erro = null;
        private final Context context;
        private final String comprovante;

        PrintCancelamentoOrcamentoTask(Context context, String comprovante) {
            this.context = context;
            this.comprovante = comprovante;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(context, "Aguarde...", "Imprimindo comprovante...");
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            try {
                imprimeComprovante(this.comprovante, this.context);
            } catch (IOException e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utils.closeProgress();
            // Only an IOException is recorded. The user sees a fixed message, not the exception
            // text.
            if (erro != null) Utils.toast(context, "Impressora indisponível!");
        }
    }
}
