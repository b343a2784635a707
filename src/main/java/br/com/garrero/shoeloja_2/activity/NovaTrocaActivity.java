/*
 * Builds a new product exchange for a customer. The user types a name and a CPF; once the CPF is
 * valid it is checked remotely, which sets the flag used by later product lookups and locks the
 * field. Products come from a coupon screen that returns a list, a dialog for typing a code, or a
 * CODE_128 barcode scan resolved in a background lookup. All of these go through incluiProduto,
 * which keeps the running total, the count and the grouped list the adapter displays. Confirming
 * from the menu validates the fields, fills the Troca with fixed values and sends it in a
 * background task, whose success logs an analytics event and closes the screen.
 */
package br.com.garrero.shoeloja_2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.NovaTrocaAdapter;
import br.com.garrero.shoeloja_2.dao.TrocaDao;
import br.com.garrero.shoeloja_2.fragment.dialog.ConsultarPrdTrocaDialog;
import br.com.garrero.shoeloja_2.model.Autorizador;
import br.com.garrero.shoeloja_2.model.Cliente;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ProdutoCupom;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.service.TrocaService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class NovaTrocaActivity extends BaseActivity {
    /**
     * Second request code onActivityResult accepts besides the scanner library's own code; results
     * under either code are parsed as scan results.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    private FloatingActionMenu floatingActionMenu;
    private TextView semProduto;
    private TextView tvValorTotal;
    private TextView tvQuantidadeProduto;
    private EditText etNomeCliente;
    private EditText etCpfCliente;
    private RecyclerView.Adapter adapter;
    private ActivityResultLauncher<Intent> trocaCupomLauncher;

    private Troca troca;
    /**
     * Formats the running total with the pattern from Utils.maskMoney.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());
    /**
     * Starts as "N" and is replaced only by a non-empty value from the CPF check. It is read at
     * the moment of each typed or scanned lookup, so products added before the check use "N".
     */
    private String isClienteCredsystem = "N";
    /**
     * Both totals only grow, in incluiProduto; nothing on this screen removes a product or lowers
     * them.
     */
    private double valorTotalProdutos = 0;
    private int quantidadeDeProdutos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alteraTema();
        alteraStatusBarColor();
        setContentView(R.layout.activity_nova_troca);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_nova_troca);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        etNomeCliente = findViewById(R.id.etNomeCliente);
        etCpfCliente = findViewById(R.id.etCpfCliente);

        // The callback gets the masked text. An invalid CPF shows a toast and clears the field so
        // it must be typed again; a valid one starts the remote check.
        etCpfCliente.addTextChangedListener(MaskUtils.insert(etCpfCliente, MaskUtils.MaskType.CPF, texto -> {
            if (Utils.validaCpf(texto)) {
                new ValidaClienteCredsystem(texto).execute();
            } else {
                Utils.toast(getContext(), "Cpf invalido!");
                etCpfCliente.setText("");
            }
        }));

        // The list must exist before the adapter and any incluiProduto call, which both use this
        // same instance.
        troca = new Troca();
        troca.produtos = new ArrayList<>();
        // The Activity Result API requires registering before the activity is started, which is
        // why this is done in onCreate rather than in the click handler.
        trocaCupomLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        if (data != null) {
                            ArrayList<ProdutoCupom> produtos =
                                    data.getParcelableArrayListExtra("produtosParaTroca");
                            if (produtos != null) {
                                // Each coupon item enters as quantity 1 through incluiProduto, so
                                // a code already on the list is merged into its line and the
                                // totals grow by its unit value.
                                for (ProdutoCupom produtoCupom : produtos) {
                                    Produto produto = new Produto();
                                    produto.codigo = produtoCupom.getCodigo();
                                    produto.descricao = produtoCupom.getDescricao();
                                    produto.valorUnitario = produtoCupom.getValorUnitario();
                                    produto.lojaOrigem = produtoCupom.getloja();
                                    produto.orcamentoOrigem = produtoCupom.getorcamento();
                                    produto.quantidade = 1;
                                    incluiProduto(produto);
                                }
                            }
                        }
                    }
                });
        TextView tvInformeCupom = findViewById(R.id.tvInformeCupom);
        tvInformeCupom.setVisibility(View.VISIBLE);
        // Opens the coupon screen; its chosen products come back through the launcher registered
        // above under the "produtosParaTroca" extra.
        tvInformeCupom.setOnClickListener(v->{
            Intent intent = new Intent(this, TrocaCupomActivity.class);
            trocaCupomLauncher.launch(intent);
        });

        tvValorTotal = findViewById(R.id.tvValorTotal);
        tvQuantidadeProduto = findViewById(R.id.tvQuantidadeProduto);
        tvValorTotal.setText(R.string.valor_zero);
        tvQuantidadeProduto.setText(String.valueOf(quantidadeDeProdutos));
        semProduto = findViewById(R.id.tvSemProduto);

        RecyclerView rvProdutos = findViewById(R.id.rvNovaTroca);
        rvProdutos.setHasFixedSize(true);
        rvProdutos.setLayoutManager(new LinearLayoutManager(this));
        rvProdutos.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps a reference to troca.produtos, so incluiProduto can change that list
        // in place and just call notifyDataSetChanged; replacing the list would detach it from the
        // view.
        adapter = new NovaTrocaAdapter(getContext(), troca.produtos);
        rvProdutos.setAdapter(adapter);

        floatingActionMenu = findViewById(R.id.fabMaisProduto);
        floatingActionMenu.setOnMenuButtonClickListener(v -> {
            floatingActionMenu.toggle(true);
        });

        FloatingActionButton fbDigitar = findViewById(R.id.fabMaisProdutoDigitar);
        FloatingActionButton fbScanner = findViewById(R.id.fabMaisProdutoScanner);

        // The dialog receives the flag's value at click time, and each chosen product is added and
        // the menu closed.
        fbDigitar.setOnClickListener(v -> ConsultarPrdTrocaDialog.show(getSupportFragmentManager(), isClienteCredsystem, produto -> {
            incluiProduto(produto);
            floatingActionMenu.close(true);
        }));

        fbScanner.setOnClickListener(v -> {
            // IntentIntegrator starts the capture screen for a result, so the scanned text arrives
            // in onActivityResult, not here.
            IntentIntegrator intentIntegrator = new IntentIntegrator(NovaTrocaActivity.this);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.CODE_128)
                    .setOrientationLocked(false)
                    .setCaptureActivity(CustomScannerActivity.class)
                    .setBeepEnabled(false)
                    .initiateScan();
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

        // Cancel leaves without saving anything.
        if (item.getItemId() == R.id.cancelar) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.confirma) {

            Cliente cliente = new Cliente();
            cliente.nome = etNomeCliente.getText().toString();
            cliente.telefone = "";
            cliente.cpf = etCpfCliente.getText().toString();
            try {
                // Checks run in order name, CPF, products, and only the first missing one is
                // reported; the troca is not sent.
                if (cliente.nome.isEmpty() || cliente.cpf.isEmpty() || troca.produtos.size() <= 0) {

                    if (cliente.nome.isEmpty()) {
                        Utils.toast(getContext(), "Favor preencher o nome do cliente");
                    } else if (cliente.cpf.isEmpty()) {
                        Utils.toast(getContext(), "Favor preencher o cpf do cliente");
                    } else {
                        Utils.toast(getContext(), "Sem produtos");
                    }
                    return false;
                } else {

                    // The authorizer and the orcamento get empty codes. The troca is sent with id
                    // 0, status "O", autorizado and integrado "N", the current seller and date,
                    // and valorTroca taken from the running total.
                    Autorizador autorizador = new Autorizador();
                    autorizador.codigo = "";
                    autorizador.nome = "";

                    Orcamento orcamento = new Orcamento();
                    orcamento.codigo = "";

                    troca.id = 0L;
                    troca.codigo = "";
                    troca.vendedor = Utils.getVendedor(getContext());
                    troca.status = "O";
                    troca.autorizado = "N";
                    troca.autorizador = autorizador;
                    troca.cliente = cliente;
                    troca.emissao = new Date();
                    troca.valorTroca = valorTotalProdutos;
                    troca.orcamento = orcamento;
                    troca.integrado = "N";

                    // The request runs off the main thread; the screen closes only when
                    // SetTrocaTask succeeds.
                    new SetTrocaTask(troca).execute();
                }
            } catch (Exception e) {
                String erro = "Erro na validação do cpf" + e.getMessage();
                Utils.toast(getContext(), erro);
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult intentResult = IntentIntegrator.parseActivityResult(resultCode, intent);

            // Empty contents come from a cancelled scan or a missing camera permission; only the
            // permission case is reported.
            if (intentResult.getContents() == null) {
                Intent originalIntent = intentResult.getOriginalIntent();
                if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Utils.toast(getContext(), "Sem permissão para o uso da camera!");
                }
            } else {
                try {
                    // The lookup runs off the main thread. The task returns null on any failure and
                    // its onPostExecute shows the error; otherwise it adds the product.
                    new GetProdutoTask().execute(intentResult.getContents());
                } catch (Exception e) {
                    Utils.toast(getContext(), e.getMessage());
                }
            }
        }
    }

    /**
     * An empty flag from the check keeps the current value. The CPF field is locked in both cases,
     * so the checked CPF cannot be edited afterwards.
     */
    private void clienteCredsystem(String cpf, String isClienteCredsystem) {
        if (!isClienteCredsystem.isEmpty())
            this.isClienteCredsystem = isClienteCredsystem;
        etCpfCliente.setFocusable(false);
        etCpfCliente.setEnabled(false);
    }

    private void incluiProduto(Produto produto) {
        // Hides the empty-list label before the first item; nothing on this screen shows it again.
        if (troca.produtos.size() == 0)
            semProduto.setVisibility(View.INVISIBLE);
        // Total and count grow per call by the incoming unit value. For example, adding code "abc
        // " at 10 and then "ABC" at 10 gives total 20, count 2, and a single line with quantity 2
        // and valorItem 20.
        valorTotalProdutos += produto.valorUnitario;
        quantidadeDeProdutos += 1;
        tvValorTotal.setText(DECIMALFORMAT.format(valorTotalProdutos));
        tvQuantidadeProduto.setText(String.valueOf(quantidadeDeProdutos));

        boolean newObject = true;

        // Codes are compared trimmed and upper-cased. Since a new line is added only when nothing
        // matches, at most one line can match.
        for (Produto p : troca.produtos) {
            if (p.codigo.toUpperCase().trim().equals(produto.codigo.toUpperCase().trim())) {
                p.valorItem += produto.valorUnitario;
                p.quantidade++;
                newObject = false;
            }
        }

        if (newObject) {
            // A fresh Produto is stored instead of the passed one, starting at quantity 1 and id
            // 0, with valorItem equal to the unit value.
            Produto produtoTroca = new Produto();
            produtoTroca.id = 0L;
            produtoTroca.codigo = produto.codigo;
            produtoTroca.descricao = produto.descricao;
            produtoTroca.valorUnitario = produto.valorUnitario;
            produtoTroca.valorItem = produto.valorUnitario;
            produtoTroca.orcamentoOrigem = produto.orcamentoOrigem;
            produtoTroca.lojaOrigem = produto.lojaOrigem;
            produtoTroca.quantidade = 1;


            troca.produtos.add(produtoTroca);

        }
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetProdutoTask extends AsyncTask<String, Void, Produto> {
        private String erro;
        private boolean appOk = true;

        @SuppressLint("StaticFieldLeak")
        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultado produto!");
        }

        @Override
        protected Produto doInBackground(String... s) {
            try {
                // Waits 500 ms before the lookup.
                Thread.sleep(500);
                // s[0] is the scanned text; the lookup also uses the CPF flag as it stands when
                // the task runs.
                return ProdutoService.getProdutoTroca(getContext(), s[0], isClienteCredsystem);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException bloq) {
                appOk = false;
                erro = bloq.getMessage();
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
                if (!appOk)
                    sairApp();
            } else if (produto != null) {
                incluiProduto(produto);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ValidaClienteCredsystem extends AsyncTask<String, Void, String[]> {
        private String erro;
        private final String cpf;

        ValidaClienteCredsystem(String cpf) {
            this.cpf = cpf;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Validando CPF...");
        }

        @Override
        protected String[] doInBackground(String... strings) {
            try {
                // Waits one second before the remote call.
                Thread.sleep(1000);
                return TrocaService.validaClienteCredsystem(getContext(), this.cpf);
            } catch (java.net.SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] resultado) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getContext(), erro);
            } else {
                // The third element of the service result is taken as the flag passed to
                // clienteCredsystem.
                clienteCredsystem(cpf, resultado[2]);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SetTrocaTask extends AsyncTask<Troca, Void, String> {
        private String erro;
        private boolean appOk = true;
        private final Troca troca;

        SetTrocaTask(Troca troca) {
            this.troca = troca;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Gravando troca");
        }

        @Override
        protected String doInBackground(Troca... trocas) {
            try {
                Thread.sleep(1000);
                return TrocaService.setTroca(getContext(), troca);
            } catch (java.net.SocketTimeoutException | UnknownHostException | ConnectException e) {
                // Network failures keep the exception text after a fixed prefix, unlike the other
                // two tasks.
                erro = "Falha ao acessar o servidor!"+"\nErro: "+e.getMessage();
            } catch (BloqAppException bloq) {
                // A block exception marks the app as not allowed to continue; onPostExecute then
                // removes the local record and exits.
                appOk = false;
                erro = bloq.getMessage();
            } catch (Exception e) {
                // An exception without a message still keeps the screen for a retry.
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultado) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getContext(), erro);
                if (!appOk) {
                    // Deletes the local record with this troca's id before leaving the app.
                    new TrocaDao(getContext()).deletarPorId(troca.id);
                    sairApp();
                }
            } else {
                // Records the store, seller, operation and server address under the "Troca" event
                // before showing the server's message and closing.
                Bundle dadosAnalytics = new Bundle();
                dadosAnalytics.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                dadosAnalytics.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                dadosAnalytics.putString("Operação", "Inclusão");
                dadosAnalytics.putString("Servidor", Utils.URLWSSRVLOJ);
                mFirebaseAnalytics.logEvent("Troca", dadosAnalytics);
                Utils.toast(getContext(), resultado);
                finish();
            }
        }
    }
}
