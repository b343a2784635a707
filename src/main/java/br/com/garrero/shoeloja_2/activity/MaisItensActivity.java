/*
 * Lets the user add products to an existing budget passed in the launching intent, either by
 * picking a product in a dialog or by scanning a CODE_128 barcode. Both paths end in
 * incluiProduto, which updates the running total, the unit count and the product list shown by the
 * adapter; scanned codes are first looked up by GetProdutoTask. Confirming copies the running
 * total into the budget and saves it through UpdateOrcamentoTask, which prints it on an "ok" reply
 * and closes the screen whatever the outcome. onCreate must run first, since it sets the budget,
 * views and adapter the other methods use.
 */
package br.com.garrero.shoeloja_2.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.NovoOrcamentoAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.ConsultarProdutoDialog;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.Print;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class MaisItensActivity extends BaseActivity {

    /**
     * Request code accepted by onActivityResult alongside the scanner library's own code; results
     * with any other code are ignored.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000FFFF;
    /**
     * Formats money values with the pattern from Utils.maskMoney for the total label.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    /**
     * Budget received from the intent; its product list is the one the adapter shows, so edits to
     * it appear after notifyDataSetChanged.
     */
    private Orcamento orcamento;

    private TextView tvValorTotal;
    private TextView tvQuantidadeProduto;
    private TextView semProduto;

    /**
     * Running gross and unit count, seeded in onCreate from the budget and raised by one unit for
     * each added product.
     */
    private double valorTotalProdutos = 0;
    private int quantidadeDeProdutos = 0;
    private RecyclerView.Adapter adapter;

    private FloatingActionMenu floatingActionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alteraTema();

        setContentView(R.layout.activity_mais_itens);

        setUpToolBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_mais_itens);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        Intent intent = getIntent();
        // The "orcamento" extra must be present, since the lines below dereference it directly.
        orcamento = intent.getParcelableExtra("orcamento");

        TextInputLayout tilNomeCliente = findViewById(R.id.tilNomeCliente);
        if (tilNomeCliente.getEditText() != null) {
            tilNomeCliente.getEditText().setText(orcamento.cliente);
            // The client name is shown read-only: the layout is disabled and the field accepts no
            // typed input.
            tilNomeCliente.setEnabled(false);
            tilNomeCliente.getEditText().setInputType(InputType.TYPE_NULL);
        }

        // Starts from the stored gross (the items' sum) and item count so that new products add to
        // what is already there.
        valorTotalProdutos = orcamento.valorBruto;
        tvValorTotal = findViewById(R.id.tvValorTotal);
        tvValorTotal.setText(DECIMALFORMAT.format(valorTotalProdutos));

        // The count is the sum of quantities, not the number of entries; e.g. entries with
        // quantities 2 and 3 show 5.
        for (Produto p : orcamento.produtos) {
            this.quantidadeDeProdutos += p.quantidade;
        }
        tvQuantidadeProduto = findViewById(R.id.tvQuantidadeProduto);
        tvQuantidadeProduto.setText(String.valueOf(quantidadeDeProdutos));
        semProduto = findViewById(R.id.tvSemProduto);

        RecyclerView rvMaisItens = findViewById(R.id.rvMaisItens);
        rvMaisItens.setHasFixedSize(true);
        rvMaisItens.setLayoutManager(new LinearLayoutManager(this));
        rvMaisItens.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built over orcamento.produtos, which incluiProduto edits in place before
        // notifying it.
        adapter = new NovoOrcamentoAdapter(getContext(), orcamento.produtos);
        rvMaisItens.setAdapter(adapter);
        floatingActionMenu = findViewById(R.id.fabMaisProduto);

        FloatingActionButton fabMaisProdutoDigitar = findViewById(R.id.fabMaisProdutoDigitar);
        FloatingActionButton fabMaisProdutoScanner = findViewById(R.id.fabMaisProdutoScanner);

        fabMaisProdutoDigitar.setOnClickListener(v -> {
            // A product picked in the dialog is added directly, with no server lookup, and the
            // menu is closed afterwards.
            ConsultarProdutoDialog.show(getSupportFragmentManager(), (Produto produto) -> {
                incluiProduto(produto);
                floatingActionMenu.close(true);
            });
        });

        fabMaisProdutoScanner.setOnClickListener(v -> {
            // Starts the scanner screen for a result, limited to CODE_128, with orientation
            // unlocked and the beep off; the scanned text comes back in onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(MaisItensActivity.this);
            integrator.setDesiredBarcodeFormats("CODE_128");
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CustomScannerActivity.class);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
            floatingActionMenu.close(true);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirma_cancela, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirm replaces gross and net with the running total and zeroes the discount, so any
        // discount the budget had is dropped; integrado is set to "N" before saving.
        if (item.getItemId() == R.id.confirma) {
            orcamento.valorBruto = valorTotalProdutos;
            orcamento.valorTotal = valorTotalProdutos;
            orcamento.desconto = 0;
            orcamento.integrado = "N";

            new UpdateOrcamentoTask(orcamento).execute();

            return true;
        }
        if (item.getItemId() == R.id.cancelar) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only scanner results are handled here; both request codes are accepted.
        if (requestCode != CUSTOMIZED_REQUEST_CODE && requestCode != IntentIntegrator.REQUEST_CODE) {
            return;
        }
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        // Null contents means the scan produced nothing; a toast appears only when the scanner
        // reports missing camera permission, otherwise the result is ignored silently.
        if (result.getContents() == null) {

            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Utils.toast(getContext(), "Sem permissão para o uso da camera!");
            }
        } else {
            try {
                // The lookup runs off the main thread. Its onPostExecute adds the product, or
                // shows the error when the lookup yields null.
                new GetProdutoTask().execute(result.getContents());
            } catch (Exception e) {
                Utils.toast(getContext(), e.getMessage());
            }
        }
    }

    /**
     * Adds one unit of the product. Entries match by code, compared in upper case and trimmed;
     * e.g. an existing " ab1 " with quantity 2 and valorItem 20, given "AB1" priced 10, becomes
     * quantity 3 and valorItem 30, and the total grows by 10. A code with no match becomes a new
     * entry with id 0 linked to this budget.
     */
    private void incluiProduto(Produto produto) {

        // Hides the empty-list label before the first product, since the list is about to get an
        // entry.
        if (orcamento.produtos.size() == 0) {
            semProduto.setVisibility(View.INVISIBLE);
        }

        valorTotalProdutos += produto.valorUnitario;
        quantidadeDeProdutos++;

        this.tvValorTotal.setText(DECIMALFORMAT.format(valorTotalProdutos));
        this.tvQuantidadeProduto.setText(String.valueOf(quantidadeDeProdutos));

        boolean incluiProduto = true;
        // The loop does not stop at a match, so every entry with that code is incremented.
        for (Produto p : orcamento.produtos) {
            if (p.codigo.toUpperCase().trim().equals(produto.codigo.toUpperCase().trim())) {
                p.valorItem += produto.valorUnitario;
                p.quantidade++;
                incluiProduto = false;
            }
        }
        if (incluiProduto) {
            Produto p = new Produto();
            p.id = 0L;
            p.orcamento_id = orcamento.id;
            p.codigo = produto.codigo;
            p.descricao = produto.descricao;
            p.valorUnitario = produto.valorUnitario;
            p.valorItem = produto.valorUnitario;
            p.quantidade = 1;
            orcamento.produtos.add(p);
        }

        // A full refresh is used because either an existing row changed or a new one was appended.
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up a scanned code on a background thread. doInBackground records failures in erro and
     * appOk, which onPostExecute reads on the main thread to choose between a toast, leaving the
     * app, or adding the product.
     */
    private class GetProdutoTask extends AsyncTask<String, Void, Produto> {

        private String erro;
        private boolean appOk = true;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultado produto!");
        }

        @Override
        protected Produto doInBackground(String... params) {

            try {
                // Waits half a second before querying, while the progress dialog is already
                // showing.
                Thread.sleep(500);
                return ProdutoService.consultaProduto(getContext(), params[0]);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException e) {
                appOk = false;
                erro = e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Produto produto) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getContext(), erro);
                if (!appOk) {
                    sairApp();
                }
            } else if (produto != null) {
                incluiProduto(produto);
            }
        }
    }

    /**
     * Saves the edited budget on a background thread and prints it on success. The varargs of
     * doInBackground are not read; the budget comes from the constructor.
     */
    private class UpdateOrcamentoTask extends AsyncTask<Orcamento, Void, Boolean> {

        private String erro;
        private final Orcamento orcamento;

        private UpdateOrcamentoTask(Orcamento orcamento) {
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Gravando orçamento");
        }

        @Override
        protected Boolean doInBackground(Orcamento... o) {

            try {
                Thread.sleep(1000);
                String[] response = OrcamentoService.updateOrcamento(getApplicationContext(), orcamento);
                // Printing happens only on an "ok" reply. Any other reply is reported with its
                // message.
                if (response != null && response[0].equals("ok")) {
                    Print print = new Print();
                    print.imprimeOrcamento(orcamento, getContext());
                    return true;
                }
                // On a reply other than "ok", response[1] holds the message shown; a null response
                // gets a fixed message instead.
                erro = response != null ? response[1] : "Servidor fora do ar. Contate o helpdesk.";
            } catch (ConnectException e) {
                erro = "Impressora indisponível";
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            Utils.closeProgress();
            if (ok) {
                Utils.toast(getContext(), "Orçamento incluído!");
            } else if (erro != null) {
                Utils.toast(getContext(), erro);
            }
            // The screen closes whether saving succeeded or failed.
            finish();
        }
    }
}
