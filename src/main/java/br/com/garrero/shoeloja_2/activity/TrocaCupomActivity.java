/*
 * Lets the user look up the products of a fiscal receipt or a quote and pick which ones go into an
 * exchange, then hands them back to the calling screen. onCreate binds the views, fills the store
 * map and spinner, attaches the date mask and the field watchers, then wires the three buttons. A
 * search reads the fields, the chosen store code and the Venda/Defeito choice and passes them to
 * BuscarProdutosTask, whose callback either fills CupomProdutosAdapter or shows a message.
 * selectedLojaCode is state shared by the spinner, the date-hint check and the search. Confirmar
 * returns only what the adapter holds, which stays empty until a search succeeds.
 */
package br.com.garrero.shoeloja_2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.CupomProdutosAdapter;
import br.com.garrero.shoeloja_2.model.ProdutoCupom;
import br.com.garrero.shoeloja_2.service.TrocaService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only output is the RESULT_OK intent built in confirmarTroca; Cancelar finishes with no
 * result set.
 */
public class TrocaCupomActivity extends AppCompatActivity {

    private EditText etCupomFiscal, etOrcamento, etDataVenda;
    private Spinner spinnerLoja;
    private Button btnPesquisar, btnCancelar, btnConfirmar;
    private RecyclerView recyclerViewCupom;
    private ProgressBar progressBar;
    private TextView tvMensagem;
    private RadioGroup radioGroup;
    private RadioButton radioVenda, radioDefeito;
    private CupomProdutosAdapter adapter;
    /**
     * Same list instance handed to the adapter in onCreate; later searches go through
     * adapter.updateProdutos, and confirmarTroca reads adapter.getProdutos() rather than this
     * field.
     */
    private List<ProdutoCupom> produtos;
    /**
     * Numeric store code (a value of lojasMap, or the saved code from PrefsUtils), not the short
     * name shown in the spinner; this is what the search sends.
     */
    private String selectedLojaCode;
    private LinearLayout llLoading;
    private TextView tvStatus;

    private PrefsUtils prefsUtils;

    /**
     * Both helpers post to the UI thread so they can be called from any thread; while the overlay
     * is up the search button is disabled, so a second search cannot start until hideLoading runs.
     */
    private void showLoading(String message) {
        runOnUiThread(() -> {
            llLoading.setVisibility(View.VISIBLE);
            tvStatus.setText(message);
            btnPesquisar.setEnabled(false);
        });
    }

    private void hideLoading() {
        runOnUiThread(() -> {
            llLoading.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
        });
    }

    /**
     * Masks the sale date while typing: non-digits are dropped and slashes rebuilt from the digit
     * count, e.g. typing 1503 shows 15/03 and 12345678 shows 12/34/5678; digits past the eighth
     * are cut off.
     */
    private void setupDateTextWatcher() {
        etDataVenda.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; setText below fires onTextChanged again, and comparing
            // against this value stops that nested call from reformatting and recursing.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    String clean = s.toString().replaceAll("[^\\d]", "");
                    String formatted;

                    // A slash is added only once a digit follows it, so backspace can remove it.
                    if (clean.length() > 2) {
                        formatted = clean.substring(0, 2) + "/";
                        if (clean.length() > 4) {
                            formatted += clean.substring(2, 4) + "/";
                            if (clean.length() >= 8) {
                                formatted += clean.substring(4, 8); // AAAA
                            } else {
                                formatted += clean.substring(4); // parcial
                            }
                        } else {
                            formatted += clean.substring(2); // parcial MM
                        }
                    } else {
                        formatted = clean; // parcial DD
                    }

                    current = formatted;
                    etDataVenda.setText(formatted);
                    // setText leaves the cursor at the start, so it is moved to the end; an edit
                    // in the middle therefore continues from the end.
                    etDataVenda.setSelection(formatted.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Maps the short store name shown in the spinner to the numeric code that is sent to the
     * service and compared with the saved preference; as a HashMap, the spinner follows its
     * iteration order, not insertion order.
     */
    private Map<String, String> lojasMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troca_cupom);

        // Inicializar elementos
        etCupomFiscal = findViewById(R.id.etCupomFiscal);
        etOrcamento = findViewById(R.id.etOrcamento);
        etDataVenda = findViewById(R.id.etDataVenda);
        spinnerLoja = findViewById(R.id.spinnerLoja);
        btnPesquisar = findViewById(R.id.btnPesquisar);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnConfirmar = findViewById(R.id.btnConfirmar);
        recyclerViewCupom = findViewById(R.id.recyclerViewCupom);
        progressBar = findViewById(R.id.progressBar);
        tvMensagem = findViewById(R.id.tvMensagem);
        radioGroup = findViewById(R.id.radioGroup);
        radioVenda = findViewById(R.id.radioVenda);
        radioDefeito = findViewById(R.id.radioDefeito);
        llLoading = findViewById(R.id.llLoading);
        tvStatus = findViewById(R.id.tvStatus);

        // Must exist before setupLojaSpinner, which reads the saved store code from it.
        prefsUtils = new PrefsUtils(this);

        // Order matters: the spinner is built from the map's keys, so the map is filled first.
        setupLojasMap();
        setupLojaSpinner();

        // Empty until a search succeeds, so Confirmar on a fresh screen ends at the "no product
        // selected" toast.
        produtos = new ArrayList<>();
        adapter = new CupomProdutosAdapter(this, produtos);
        recyclerViewCupom.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCupom.setAdapter(adapter);

        setupDateTextWatcher();
        setupTextWatchers();

        btnPesquisar.setOnClickListener(v -> pesquisarCupom());
        btnCancelar.setOnClickListener(v -> finish());
        btnConfirmar.setOnClickListener(v -> confirmarTroca());
    }

    /**
     * Fixed store table; an entry added here appears in the spinner and is sent with its code.
     */
    private void setupLojasMap() {
        lojasMap.put("G2", "11");
        lojasMap.put("PI", "13");
        lojasMap.put("OS1", "21");
        lojasMap.put("AM2", "23");
        lojasMap.put("SV", "39");
        lojasMap.put("MC", "48");
        lojasMap.put("SM", "50");
        lojasMap.put("SO", "51");
        lojasMap.put("SB2", "52");
        lojasMap.put("JAC", "53");
        lojasMap.put("SJC", "54");
        lojasMap.put("CBT", "59");
        lojasMap.put("ITA", "60");
        lojasMap.put("GRA", "61");
        lojasMap.put("LP3", "62");
        lojasMap.put("OCI", "64");
        lojasMap.put("SH5", "65");
        lojasMap.put("SUZ", "68");
        lojasMap.put("TB", "70");
        lojasMap.put("SH1", "71");
        lojasMap.put("BUT", "72");
    }

    private void setupLojaSpinner() {
        // The same key list is used below to turn a map key into a spinner position, so both must
        // come from this one list.
        List<String> codigosLoja = new ArrayList<>(lojasMap.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, codigosLoja);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLoja.setAdapter(adapter);

        // Saved store code of this device; the loop finds the spinner entry whose code matches it,
        // and if none matches the spinner stays at position 0.
        String lojaAtual = prefsUtils.isCodLoja();
        int lojaAtualIndex = 0;

        for (Map.Entry<String, String> entry : lojasMap.entrySet()) {
            if (entry.getValue().equals(lojaAtual)) {
                lojaAtualIndex = codigosLoja.indexOf(entry.getKey());
                break;
            }
        }

        spinnerLoja.setSelection(lojaAtualIndex);
        // Seeded with the saved code so the date-hint check and a search have a value before the
        // spinner listener first runs.
        selectedLojaCode = lojaAtual;

        // Switching between Venda and Defeito can change whether the date is required, so the hint
        // is recomputed.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            validarDataObrigatoria();
        });

        spinnerLoja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String codigoLojaSelecionada = (String) parent.getItemAtPosition(position);
                // Turns the displayed name back into its code, e.g. choosing SV sets
                // selectedLojaCode to 39.
                selectedLojaCode = lojasMap.get(codigoLojaSelecionada);
                validarDataObrigatoria();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the search falls back to the device's own store.
                selectedLojaCode = prefsUtils.isCodLoja();
            }
        });
    }

    /**
     * Changes only the hint of the date field: Venda at the device's own store gets the plain
     * hint, while Defeito, or Venda at another store, gets the required hint.
     */
    private void validarDataObrigatoria() {
        boolean isVenda = radioVenda.isChecked();
        boolean isLojaSelecionada = isVenda && selectedLojaCode.equals(prefsUtils.isCodLoja());

        // A data só é dispensada em venda na própria loja
        boolean isDataObrigatoria = !(isVenda && isLojaSelecionada);

        if (isDataObrigatoria) {
            etDataVenda.setHint("DD/MM/AA (obrigatório)");
        } else {
            etDataVenda.setHint("DD/MM/AA");
        }
    }

    /**
     * One watcher serves both fields, so the date field is enabled as soon as either the receipt
     * or the quote holds non-blank text and disabled when both are blank again.
     */
    private void setupTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isCupomPreenchido = etCupomFiscal.getText().toString().trim().length() > 0;
                boolean isOrcamentoPreenchido = etOrcamento.getText().toString().trim().length() > 0;

                boolean isVenda = radioVenda.isChecked();
                boolean isLojaSelecionada = isVenda && selectedLojaCode.equals(prefsUtils.isCodLoja());

                // Atualização da habilitação do campo de data
                etDataVenda.setEnabled(isCupomPreenchido || isOrcamentoPreenchido);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        etCupomFiscal.addTextChangedListener(textWatcher);
        etOrcamento.addTextChangedListener(textWatcher);
    }

    private void pesquisarCupom() {
        String cupomFiscal = etCupomFiscal.getText().toString().trim();
        String orcamento = etOrcamento.getText().toString().trim();
        // Operation type sent to the service: V when Venda is checked, otherwise D.
        String tipoOperacao = radioVenda.isChecked() ? "V" : "D";
        String dataVenda = etDataVenda.getText().toString().trim();
        String loja = selectedLojaCode;

        // At least one of receipt and quote is required; date and store are sent as they are, even
        // when the date is blank.
        if (cupomFiscal.isEmpty() && orcamento.isEmpty()) {
            Toast.makeText(this, "Informe o Cupom Fiscal ou o Orçamento", Toast.LENGTH_SHORT).show();
            return;
        }

        // Old message and list are hidden before the task starts, so stale results are not shown
        // during a new search.
        showLoading("Buscando produtos...");
        tvMensagem.setVisibility(View.GONE);
        recyclerViewCupom.setVisibility(View.GONE);

        // The task calls back from onPostExecute on the main thread, so the callbacks may touch
        // views directly.
        new BuscarProdutosTask(cupomFiscal, orcamento, dataVenda, loja, tipoOperacao, new BuscarProdutosTask.Callback() {
            @Override
            public void onSuccess(List<ProdutoCupom> result) {
                hideLoading();
                fecharTeclado(etCupomFiscal);
                // A null or empty list counts as no match; only a non-empty result enables
                // Confirmar and hides the search card, and nothing here shows that card again.
                if (result != null && !result.isEmpty()) {
                    adapter.updateProdutos(result);
                    recyclerViewCupom.setVisibility(View.VISIBLE);
                    btnConfirmar.setEnabled(true);
                    findViewById(R.id.cvPesquisa).setVisibility(View.GONE);
                } else {
                    tvMensagem.setText("Nenhum produto encontrado");
                    tvMensagem.setVisibility(View.VISIBLE);
                    btnConfirmar.setEnabled(false);
                }
            }

            @Override
            public void onError(String error) {
                // Every failure in the task arrives here with the same fixed text, and Confirmar
                // is disabled.
                hideLoading();
                tvMensagem.setText(error);
                tvMensagem.setVisibility(View.VISIBLE);
                btnConfirmar.setEnabled(false);
            }
        }, this).execute();
    }

    /**
     * Hides the soft keyboard through the window token of the given view, so any view attached to
     * this window works.
     */
    private void fecharTeclado(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns only the checked products to the caller and closes; with none checked it shows a
     * toast and stays open.
     */
    private void confirmarTroca() {
        List<ProdutoCupom> produtos = adapter.getProdutos();

        // Verifica se há pelo menos um item selecionado
        boolean temItemSelecionado = false;
        for (ProdutoCupom produto : produtos) {
            if (produto.isSelecionado()) {
                temItemSelecionado = true;
                break;
            }
        }

        if (!temItemSelecionado) {
            Toast.makeText(this, "Nenhum produto selecionado para troca.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Filtra a lista para incluir apenas os itens selecionados
        ArrayList<ProdutoCupom> produtosSelecionados = new ArrayList<>();
        // Keeps the adapter's order; the first loop only decides between the toast and the result.
        for (ProdutoCupom produto : produtos) {
            if (produto.isSelecionado()) {
                produtosSelecionados.add(produto);
            }
        }

        // Retorna a lista filtrada como resultado da tela
        Intent resultIntent = new Intent();
        // The caller reads the list under the key produtosParaTroca; this call needs ProdutoCupom
        // to be Parcelable to compile.
        resultIntent.putParcelableArrayListExtra("produtosParaTroca", produtosSelecionados);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    // Classe AsyncTask para buscar os produtos
    private static class BuscarProdutosTask extends AsyncTask<Void, Void, List<ProdutoCupom>> {

        /**
         * Fields are set once by the constructor; an AsyncTask can be executed only once, so each
         * search builds a new task.
         */
        private final String cupom;
        private final String orcamento;
        private final String dataVenda;
        private final String loja;
        private final String tipoOperacao;
        private final Callback callback;
        private final Context context;

        /**
         * onSuccess receives the service's list, possibly empty; onError receives a fixed message,
         * never the exception text.
         */
        public interface Callback {
            void onSuccess(List<ProdutoCupom> result);
            void onError(String error);
        }

        public BuscarProdutosTask(String cupom, String orcamento, String dataVenda, String loja, String tipoOperacao, Callback callback, Context context) {
            this.cupom = cupom;
            this.orcamento = orcamento;
            this.dataVenda = dataVenda;
            this.loja = loja;
            this.tipoOperacao = tipoOperacao;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Runs off the main thread: waits one second, then calls TrocaService; any exception,
         * including an interrupted sleep, becomes a null result.
         */
        @Override
        protected List<ProdutoCupom> doInBackground(Void... voids) {
            try {
                // Aguarda 1 segundo antes da consulta
                Thread.sleep(1000);
                return TrocaService.getProdutosPorCupom(context, cupom, orcamento, dataVenda, loja, tipoOperacao);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Back on the main thread, null is the only error signal, so a service that returns null
         * is reported exactly like a thrown exception.
         */
        @Override
        protected void onPostExecute(List<ProdutoCupom> result) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError("Erro ao buscar produtos");
            }
        }
    }
}
