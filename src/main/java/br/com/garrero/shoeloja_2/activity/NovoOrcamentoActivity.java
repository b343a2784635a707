/*
 * Builds a new quote on screen from products the user picks by code in a dialog or reads with the
 * barcode scanner, then sends it to the server. Every product enters through incluiProduto, which
 * updates the running total and item count and merges repeated codes into one line of the list the
 * adapter shows. Scanner results come back through onActivityResult, and GetProdutoTask looks each
 * code up before it is added. The confirm menu item fills the remaining quote fields and passes
 * the quote to SetOrcamentoTask, which saves it in the background and then closes the screen.
 */
package br.com.garrero.shoeloja_2.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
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
import java.util.ArrayList;
import java.util.Date;

public class NovoOrcamentoActivity extends BaseActivity {

    /**
     * Request code accepted in onActivityResult next to IntentIntegrator.REQUEST_CODE.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());// Classe para tratamento da máscara dos valores (moeda).
    private FloatingActionMenu floatingActionMenu;
    private RecyclerView.Adapter adapter;
    private Orcamento orcamento;
    private TextInputLayout tilNomeCliente;
    private TextInputLayout tilEmailCliente;
    private TextInputLayout tilCpfCliente;
    private TextView tvValorTotal;
    /**
     * Running total and unit count are changed only in incluiProduto and only ever grow, because
     * nothing on this screen removes a product.
     */
    private double valorTotalProdutos = 0;
    private TextView tvQuantidadeProduto;
    private int quantidadeDeProdutos = 0;
    private TextView semProduto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            alteraTema();
        setContentView(R.layout.activity_novo_orcamento);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_novo_orcamento);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // The list created here is the same object passed to the adapter below, so additions made
        // in incluiProduto appear once notifyDataSetChanged is called.
        orcamento = new Orcamento();
        orcamento.produtos = new ArrayList<>();

        //Recuperando componentes do layout---------------------------------------------------------------------------------------------
        tilNomeCliente = findViewById(R.id.tilNomeCliente);
        tilCpfCliente = findViewById(R.id.tilCpfCliente);

        EditText editTextCpf = tilCpfCliente.getEditText();
        if (editTextCpf != null) {
            // The mask callback receives the CPF value; when Utils.validaCpf rejects it the field
            // is cleared, so the user has to type it again.
            editTextCpf.addTextChangedListener(MaskUtils.insert(editTextCpf, MaskUtils.MaskType.CPF, (String cpf) -> {
                //Verifica se o CPF informado é válido
                if (!Utils.validaCpf(cpf)) {
                    Utils.toast(getContext(), "CPF inválido!");
                    editTextCpf.getText().clear();
                }
            }));
        }

        tilEmailCliente = findViewById(R.id.tilEmailCliente);
        tvValorTotal = findViewById(R.id.tvValorTotal);
        tvQuantidadeProduto = findViewById(R.id.tvQuantidadeProduto);
        //ajustando valores iniciais dos componentes valor e quantidade
        tvValorTotal.setText(R.string.valor_zero);
        tvQuantidadeProduto.setText(String.valueOf(quantidadeDeProdutos));

        //TextView exibida quando o orçamento não possuir produtos.
        semProduto = findViewById(R.id.tvSemProduto);

        RecyclerView recyclerView = findViewById(R.id.rvNovoOrcamento);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds orcamento.produtos itself, not a copy, so it must not be given a new
        // list later.
        adapter = new NovoOrcamentoAdapter(getContext(), orcamento.produtos);
        recyclerView.setAdapter(adapter);

        floatingActionMenu = findViewById(R.id.fabMaisProduto);
        FloatingActionButton fabMaisDigitar = findViewById(R.id.fabMaisProdutoDigitar);
        FloatingActionButton fabMaisScanner = findViewById(R.id.fabMaisProdutoScanner);

        // After the dialog returns a product, it is added, the keyboard is hidden and the floating
        // menu is closed.
        fabMaisDigitar.setOnClickListener(view -> ConsultarProdutoDialog.show(getSupportFragmentManager(), prod -> {
            incluiProduto(prod);
            if (tilNomeCliente != null) {
                Utils.ocultarTeclado(getContext(), tilNomeCliente);
            }
            floatingActionMenu.close(true);
        }));

        // The scan accepts only CODE_128 barcodes and uses CustomScannerActivity; the result
        // arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
        fabMaisScanner.setOnClickListener(view -> {
            IntentIntegrator integrator = new IntentIntegrator(this);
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

        if (item.getItemId() == R.id.cancelar) {
            finish();
            return true;

        } else if (item.getItemId() == R.id.confirma) {
            // An empty string is used when a layout has no EditText, so the quote fields are never
            // null.
            String nome = tilNomeCliente.getEditText() != null ? tilNomeCliente.getEditText().getText().toString() : "";
            String cpf = tilCpfCliente.getEditText() != null ? tilCpfCliente.getEditText().getText().toString() : "";
            String email = tilEmailCliente.getEditText() != null ? tilEmailCliente.getEditText().getText().toString() : "";

            // Only a quote with at least one product is sent; otherwise a toast is shown, false is
            // returned and the screen stays open.
            if (orcamento.produtos.size() > 0) {
                // A new quote gets id 0, an empty codigo, status "A" and integrado "N"; valorBruto
                // and valorTotal are the same running sum because desconto is fixed at 0.
                orcamento.id = 0L;
                orcamento.codigo = "";
                orcamento.vendedor = new PrefsUtils(getContext()).isCodVendedor();
                orcamento.cliente = nome;
                orcamento.cpfCliente = cpf;
                orcamento.emailCliente = email;
                orcamento.status = "A";
                orcamento.dataHora = new Date();
                orcamento.valorBruto = this.valorTotalProdutos;
                orcamento.valorTotal = this.valorTotalProdutos;
                orcamento.desconto = 0;
                orcamento.integrado = "N";
                // The task runs asynchronously, so the analytics event below is logged right after
                // it starts, before it is known whether the save worked.
                new NovoOrcamentoActivity.SetOrcamentoTask(orcamento).execute();
                //Firebase analytics.
                Bundle bundle = new Bundle();
                bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                bundle.putString("Servidor", Utils.URLWSSRVLOJ);
                mFirebaseAnalytics.logEvent("Orçamento", bundle);
                return true;
            } else {
                Utils.toast(getContext(), "Sem produtos");
            }

            return false;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //-----------------------------------------------------------------------------------onActivityResult
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both request codes are treated as scanner results.
        if (requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);

            // Null contents mean the scan returned nothing; the original intent tells why, and if
            // it exists without the permission extra no message is shown.
            if (result.getContents() == null) {
                Intent originalIntent = result.getOriginalIntent();

                if (originalIntent == null) {
                    Utils.toast(getContext(), "Problema ao consultar produto!");
                } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Utils.toast(getContext(), "Cancelled due to missing camera permission");
                }

            } else {
                try {
                    // The lookup runs off the main thread; its onPostExecute adds the product.
                    new NovoOrcamentoActivity.GetProdutoTask().execute(result.getContents());
                } catch (Exception e) {
                    Utils.toast(getContext(), e.getMessage());
                }
            }

        }
    }

    /**
     * Each call adds one unit at produto.valorUnitario to the totals, whether or not the code is
     * already listed. Codes are compared in upper case after trimming, so " ab1" matches "AB1".
     * For example, adding a product priced 10.00 twice leaves one line with quantidade 2 and
     * valorItem 20.00, and the screen shows a total of 20.00 and a count of 2. A new line is a
     * fresh Produto copied from the argument, not the argument itself.
     */
    private void incluiProduto(Produto produto) {
        //Caso o orçamento esteja vazio, irá ocultar e exibir os valores padrão.
        if (orcamento.produtos.size() == 0) {
            // The empty-list message is hidden only on the first addition; it stays hidden because
            // nothing here removes products.
            semProduto.setVisibility(View.INVISIBLE);
        }

        //Atualiza os componentes do layout----------------------------------------------------------------
        this.valorTotalProdutos += produto.valorUnitario;
        this.quantidadeDeProdutos += 1;

        tvValorTotal.setText(DECIMALFORMAT.format(this.valorTotalProdutos));
        tvQuantidadeProduto.setText(String.valueOf(this.quantidadeDeProdutos));

        //Verifica se o produto já existe no orçamento e inclui o produto ou atualiza os campos valor e quantidade---------------
        boolean incluir = true;
        for (Produto itemProduto : this.orcamento.produtos) {
            if (itemProduto.codigo.toUpperCase().trim().equals(produto.codigo.toUpperCase().trim())) {
                incluir = false;
                itemProduto.valorItem += produto.valorUnitario;
                itemProduto.quantidade += 1;
            }
        }

        if (incluir) {
            Produto novoProduto = new Produto();
            novoProduto.id = 0L;
            novoProduto.codigo = produto.codigo;
            novoProduto.descricao = produto.descricao;
            novoProduto.valorUnitario = produto.valorUnitario;
            novoProduto.valorItem = produto.valorUnitario;
            novoProduto.quantidade = 1;

            this.orcamento.produtos.add(novoProduto);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the quote passed to its constructor. The result is true when the service returns null
     * or a first element of "ok". It is false with msgErro when the server answers with anything
     * else, and false with erro when an exception is thrown.
     */
    private class SetOrcamentoTask extends AsyncTask<Orcamento, Void, Boolean> {

        private final Orcamento orcamento;
        private String erro;
        private String[] msgErro;

        private SetOrcamentoTask(Orcamento orcamento) {
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute.
            Utils.showProgress(getContext(), "Aguarde...", "Gravando orçamento");
        }

        @Override
        protected Boolean doInBackground(Orcamento... orcamentos) {
            try {
                // An InterruptedException from this sleep falls into the generic catch and becomes
                // the error message.
                Thread.sleep(1000); // Delay para efeito visual.

                //SUCESSO - NULL | OK
                //ERRO    - INSERIR O ERRO
                String[] ret = OrcamentoService.setOrcamento(getApplicationContext(), orcamento);
                PrefsUtils pUtils = new PrefsUtils(getContext());
                if (ret != null) {
                    // The comparison is exact and case-sensitive, so "OK" would count as a
                    // rejection.
                    if (ret[0].equals("ok")) {
                        return true;
                    } else {
                        // On a rejection the second element of ret is the text shown to the user.
                        msgErro = new String[]{ret[1], "Código: " + pUtils.isLibCodigo()};
                        return false;
                    }
                } else {
                    return true;
                }

            } catch (ConnectException e) {
                erro = "Falha ao acessar o servidor!";
                return false;

            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
                return false;

            } catch (Exception e) {
                erro = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Utils.closeProgress();

            if (result) {
                Utils.toast(getContext(), "Orçamento incluído!");

            } else {
                // Exceptions, which set erro, are checked first. A server rejection clears the
                // stored seller code, seller name and last access, then opens
                // SplashScreenActivity.
                if (erro != null) {
                    Utils.toast(getContext(), erro);

                } else if (msgErro != null) {
                    //limpa o vendedor logado e volta para a tela inicial
                    Utils.toast(getContext(), msgErro[0]);
                    PrefsUtils prefs = new PrefsUtils(getContext());
                    prefs.setCodVendedor("");
                    prefs.setNomeVendedor("");
                    prefs.setUltimoAcesso("");
                    finish();
                    Intent intent = new Intent(getContext(), SplashScreenActivity.class);
                    startActivity(intent);
                }
            }
            // The activity closes in every outcome, so a failed save discards the quote that was
            // entered.
            NovoOrcamentoActivity.this.finish();
        }
    }

    //-Task---------------------------------------------------------------------------------------------------------------
    private class GetProdutoTask extends AsyncTask<String, Void, Produto> {

        /**
         * Set only when doInBackground catches an exception; onPostExecute checks it before the
         * returned product.
         */
        private String erro;
        /**
         * Becomes false only on BloqAppException, which makes onPostExecute call sairApp after
         * showing the message.
         */
        private boolean appOk = true;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultado produto!");
        }

        @Override
        protected Produto doInBackground(String... param) {
            try {
                Thread.sleep(500);// Delay para efeito visual.
                // param[0] is the scanned barcode content passed from onActivityResult.
                return ProdutoService.consultaProduto(getContext(), param[0]);

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";

            } catch (BloqAppException bEx) {
                //sistema intercepta a execeção, informa ao usuário e desloga
                appOk = false;
                erro = bEx.getMessage();

            } catch (Exception e) {
                erro = e.getMessage();
            }
            // Reached only after an exception, with erro already set.
            return null;
        }

        @Override
        protected void onPostExecute(Produto produto) {
            Utils.closeProgress();
            // When no error is set and the product is null, no message is shown and nothing is
            // added.
            if (erro != null) {
                Utils.toast(getContext(), erro);
                if (!appOk) {
                    sairApp();
                }
            } else if (produto != null && produto.codigo != null) {
                incluiProduto(produto);
            } else if (produto != null) {
                // A product with a null codigo is treated as not found.
                Utils.toast(getContext(), "Produto não encontrado!");
            }
        }
    }
}
