/*
 * Shows a biometric receipt text received from the previous screen and offers three actions on it:
 * print it over a raw TCP socket, share it as plain text to WhatsApp, or hand it back to the
 * caller. The BiometriaDados extra read in onCreate is the state every action reads, so the extra
 * must be present; without it the first field access fails. Printing runs on an AsyncTask so the
 * socket work stays off the main thread while a non-cancelable progress dialog is up.
 */
package br.com.garrero.shoeloja_2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.BiometriaDados;

import java.io.PrintWriter;
import java.net.Socket;

public class ComprovanteBiometriaActivity extends AppCompatActivity {

    private BiometriaDados biometriaDados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprovante_biometria);

        // Recebe o objeto BiometriaDados compartilhado pela Activity anterior
        biometriaDados = (BiometriaDados) getIntent().getSerializableExtra("biometriaDados");

        TextView tvComprovante = findViewById(R.id.tvComprovante);
        tvComprovante.setText(biometriaDados.comprovante);

        Button btnImprimir = findViewById(R.id.btnImprimir);
        Button btnWhatsApp = findViewById(R.id.btnWhatsApp);
        Button btnConfirmar = findViewById(R.id.btnConfirmarFinalizar);

        btnImprimir.setOnClickListener(v -> imprimirComprovante());
        btnWhatsApp.setOnClickListener(v -> compartilharViaWhatsApp());
        btnConfirmar.setOnClickListener(v -> confirmarFinalizacao());
    }

    /**
     * Returns the same BiometriaDados under the same extra key with RESULT_OK, so the caller must
     * have started this screen for a result and reads the object back from the Intent after this
     * activity finishes.
     */
    private void confirmarFinalizacao() {
        Intent i = new Intent();
        i.putExtra("biometriaDados", biometriaDados);
        setResult(RESULT_OK, i);
        finish();
    }

    private void imprimirComprovante() {

        // TextUtils.isEmpty treats both null and "" as empty, so nothing is sent to the printer
        // when there is no receipt body.
        if (TextUtils.isEmpty(biometriaDados.comprovante)) {
            Toast.makeText(this, "Comprovante vazio", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Enviando para impressora...");
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it, on
        // success or on failure.
        pd.setCancelable(false);
        pd.show();

        // doInBackground runs the socket I/O on a worker thread, because Android rejects network
        // calls on the main thread; onPostExecute then runs back on the main thread to touch the
        // UI.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Conexão com a impressora via host:porta (RAW/TCP)
                    Socket socket = new Socket("impressora.example", 9100);
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

                    // Inicialização padrão
                    out.write(0x1B); out.write("@");

                    // Alinhamento central
                    out.write(0x1B); out.write("a"); out.write(0x01);

                    // Negrito
                    out.write(0x1B); out.write("E"); out.write(0x01);

                    // Texto do cabeçalho
                    out.write("COMPROVANTE DE BIOMETRIA\n");
                    out.write("ORÇAMENTO: " + biometriaDados.orcamento + "\n\n");

                    // Desliga negrito
                    out.write(0x1B); out.write("E"); out.write(0x00);

                    // Corpo do comprovante
                    out.write(biometriaDados.comprovante + "\n\n");

                    // Corte de papel
                    out.write(0x1B); out.write("m");

                    // The writer was built with auto-flush, but auto-flush only fires on println,
                    // printf and format, so the raw write calls above stay buffered until this
                    // explicit flush.
                    out.flush();
                    // PrintWriter swallows write errors; checkError reports them.
                    boolean falhou = out.checkError();
                    out.close();
                    socket.close();

                    // Success means no write error was recorded; any exception while connecting or
                    // writing lands in the catch and also yields false, which onPostExecute turns
                    // into the long failure toast.
                    return !falhou;

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sucesso) {
                pd.dismiss();

                if (sucesso) {
                    Toast.makeText(ComprovanteBiometriaActivity.this,
                            "Comprovante enviado para impressora",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ComprovanteBiometriaActivity.this,
                            "Falha ao imprimir. Verifique a conexão com a impressora",
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void compartilharViaWhatsApp() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, biometriaDados.comprovante);
            i.setType("text/plain");
            // Restricting the Intent to the WhatsApp package skips the app chooser; when that app
            // is missing, startActivity throws ActivityNotFoundException, caught below to show a
            // toast.
            i.setPackage("com.whatsapp");
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp não instalado", Toast.LENGTH_SHORT).show();
        }
    }
}
