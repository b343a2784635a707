/*
 * Collects one or more partial payments for a budget received as the "orcamento" Parcelable extra,
 * then submits them and prints the receipt. The amount field is reformatted as Brazilian currency
 * while typing, and each payment button checks the amount against valorRestante. Cash and Pix add
 * a payment at once, while the card buttons open a dialog that captures an NSU and, for credit, an
 * installment count. adicionarPagamento reads the shared selection fields, appends a Pagamento,
 * subtracts it from the balance and resets those fields. Confirm is enabled only when the balance
 * is exactly zero; PutPagamentoTask then sends the budget off the UI thread and, on success, hands
 * it back to the caller with RESULT_OK.
 */
package br.com.garrero.shoeloja_2.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.PagamentoAdapter;
import br.com.garrero.shoeloja_2.adapter.ParcelasAdapter;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Pagamento;
import br.com.garrero.shoeloja_2.model.ResultadoPagamento;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Print;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PagamentoActivity extends AppCompatActivity {

    private TextView tvValorTotalPagamento, tvValorRestante;
    private EditText etValorPago;
    private Spinner spinnerParcelaPagamento;
    private Button btnConfirmarPagamento, btnCancelarPagamento;
    private ImageButton btnDinheiro, btnCartaoCC, btnCartaoCD, btnPix;

    private RecyclerView rvPagamento;
    private PagamentoAdapter pagamentoAdapter;
    /**
     * Backs the adapter directly, so each add must be followed by a notify call for the list to
     * redraw.
     */
    private final List<Pagamento> listaPagamentos = new ArrayList<>();

    /**
     * valorRestante stays null until onCreate reads the budget; every validation and the confirm
     * button compare against it.
     */
    private BigDecimal valorPago, valorRestante;
    /**
     * Selection state shared by the button handlers, the card dialog and adicionarPagamento, which
     * resets all of it after each accepted payment.
     */
    private String formaPagamentoSelecionada = "";
    private String nsuGlobal = "";
    private final String cpfGlobal = "";
    private int parcelasSelecionadas = 1;
    private boolean isCartao = false;
    private Orcamento orcamento;

    /**
     * Gives valorPago a non-null value before the user types anything.
     */
    public PagamentoActivity() {
        valorPago = BigDecimal.ZERO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento);

        tvValorTotalPagamento = findViewById(R.id.tvValorTotalPagamento);
        tvValorRestante = findViewById(R.id.tvValorRestante);
        etValorPago = findViewById(R.id.etValorPago);
        spinnerParcelaPagamento = findViewById(R.id.spinnerParcelaPagamento);
        btnConfirmarPagamento = findViewById(R.id.btnConfirmarPagamento);
        btnCancelarPagamento = findViewById(R.id.btnCancelarPagamento);
        btnDinheiro = findViewById(R.id.btnDinheiro);
        btnCartaoCC = findViewById(R.id.btnCartaoCC);
        btnCartaoCD = findViewById(R.id.btnCartaoCD);
        btnPix = findViewById(R.id.btnPix);

        rvPagamento = findViewById(R.id.rvPagamento);
        rvPagamento.setLayoutManager(new LinearLayoutManager(this));
        pagamentoAdapter = new PagamentoAdapter(listaPagamentos);
        rvPagamento.setAdapter(pagamentoAdapter);

        // Treats every digit as cents: typing "1234" becomes 12.34 and the field shows it in pt-BR
        // currency (R$ 12,34). The current field and the temporary listener removal stop the
        // watcher's own setText from re-triggering it.
        etValorPago.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    etValorPago.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[^\\d]", "");
                    // When every digit is deleted the field is left as typed and valorPago keeps
                    // its previous value.
                    if (!cleanString.isEmpty()) {
                        valorPago = new BigDecimal(cleanString).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                        String formatted = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valorPago);
                        current = formatted;
                        etValorPago.setText(formatted);
                        // Moves the cursor to the end so the next digit is appended to the cents.
                        etValorPago.setSelection(formatted.length());
                    }
                    etValorPago.addTextChangedListener(this);
                }
            }
        });

        Intent intent = getIntent();
        // Without a non-null budget there is nothing to pay, so the screen shows an error and
        // finishes.
        if (intent != null && intent.hasExtra("orcamento")) {
            orcamento = intent.getParcelableExtra("orcamento");
            if (orcamento != null) {
                // new BigDecimal(double) keeps the full binary expansion of valorTotal (0.1
                // becomes 0.1000000000000000055...). Rounding to cents here lets the balance later
                // reach exactly zero.
                valorRestante = new BigDecimal(orcamento.valorTotal).setScale(2, RoundingMode.HALF_UP);
                tvValorTotalPagamento.setText(String.format("Valor Total: R$ %.2f", orcamento.valorTotal));
                atualizarValorRestante();
            } else {
                Toast.makeText(this, "Erro ao receber o orçamento.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Erro ao receber o orçamento.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Installments are chosen in the card dialog, so the screen's spinner stays hidden.
        spinnerParcelaPagamento.setVisibility(View.GONE);

        // Cash and Pix carry no NSU and one installment, so they go straight to adicionarPagamento
        // after validation.
        btnDinheiro.setOnClickListener(v -> {
            if (!validarValorPagamento()) return;
            formaPagamentoSelecionada = "Dinheiro";
            isCartao = false;
            adicionarPagamento();
        });
        btnPix.setOnClickListener(v -> {
            if (!validarValorPagamento()) return;
            formaPagamentoSelecionada = "Pix";
            isCartao = false;
            adicionarPagamento();
        });
        // Card buttons only open the dialog; the payment is added from inside it once an NSU is
        // given.
        btnCartaoCC.setOnClickListener(v -> {
            if (!validarValorPagamento()) return;
            exibirPopupParcelamentoNSU("Cartão de Crédito");
        });
        btnCartaoCD.setOnClickListener(v -> {
            if (!validarValorPagamento()) return;
            exibirPopupParcelamentoNSU("Cartão de Débito");
        });
        btnConfirmarPagamento.setOnClickListener(v -> confirmarPagamento());
        btnCancelarPagamento.setOnClickListener(v -> cancelarPagamento());
        // Stays disabled until adicionarPagamento brings the balance to zero.
        btnConfirmarPagamento.setEnabled(false);
    }

    /**
     * Parses the field the same way as the text watcher (digits / 100). Rejects empty or zero
     * input and amounts above the balance.
     */
    private boolean validarValorPagamento() {
        String cleanString = etValorPago.getText().toString().replaceAll("[^\\d]", "");
        if (cleanString.isEmpty() || new BigDecimal(cleanString).signum() == 0) {
            Toast.makeText(this, "Informe o valor a ser pago.", Toast.LENGTH_SHORT).show();
            return false;
        }
        BigDecimal valor = new BigDecimal(cleanString).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        // With 50.00 remaining, typing 5001 (50.01) is rejected and 5000 (50.00) passes.
        if (valor.compareTo(valorRestante) > 0) {
            Toast.makeText(this, "O valor pago não pode ser maior que o restante.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the card dialog. For credit, tapping tile n records n installments and adds the
     * payment at once, and the popup confirm button adds it with the current parcelasSelecionadas.
     * Debit hides the grid and forces one installment. Every path requires a non-empty NSU and
     * dismisses the dialog after calling adicionarPagamento, whether or not that call accepted the
     * payment.
     */
    private void exibirPopupParcelamentoNSU(String formaCartao) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_parcelamento_nsu, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        final EditText etNSU = dialogView.findViewById(R.id.etNSU);
        LinearLayout containerParcelas = dialogView.findViewById(R.id.containerParcelas);
        GridView gridParcelas = dialogView.findViewById(R.id.gridParcelas);
        Button btnConfirmarPopup = dialogView.findViewById(R.id.btnConfirmarPopup);
        Button btnCancelarPopup = dialogView.findViewById(R.id.btnCancelarPopup);

        etNSU.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once nine characters are entered; the confirm paths accept
                // any non-empty NSU.
                if (s.length() == 9) {
                    fecharTeclado(etNSU);
                }
            }
        });

        // Done and Next both close the keyboard, and returning true consumes the action.
        etNSU.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                fecharTeclado(etNSU);
                return true;
            }
            return false;
        });

        if (formaCartao.equals("Cartão de Crédito")) {
            containerParcelas.setVisibility(View.VISIBLE);
            List<Integer> imagensParcelas = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                // Drawables parcela_1 to parcela_12 are looked up by name; getIdentifier returns 0
                // for a name with no resource.
                int resId = getResources().getIdentifier("parcela_" + i, "drawable", getPackageName());
                imagensParcelas.add(resId);
            }

            ParcelasAdapter adapter = new ParcelasAdapter(this, imagensParcelas);
            gridParcelas.setAdapter(adapter);

            gridParcelas.setOnItemClickListener((parent, view, position, id) -> {
                // Grid positions are zero-based, so the first tile (position 0) means 1
                // installment.
                int parcelas = position + 1;
                String nsu = etNSU.getText().toString();
                if (nsu.isEmpty()) {
                    Toast.makeText(this, "Informe o NSU.", Toast.LENGTH_SHORT).show();
                    etNSU.requestFocus();
                    return;
                }
                nsuGlobal = nsu;
                parcelasSelecionadas = parcelas;
                formaPagamentoSelecionada = formaCartao;
                isCartao = true;
                Toast.makeText(this, "Parcelamento: " + parcelas + "x", Toast.LENGTH_SHORT).show();
                adicionarPagamento();
                dialog.dismiss();
            });

            // Without a tile tap, this uses parcelasSelecionadas, which each payment resets to 1.
            btnConfirmarPopup.setOnClickListener(v -> {
                String nsu = etNSU.getText().toString();
                if (nsu.isEmpty()) {
                    Toast.makeText(this, "Informe o NSU.", Toast.LENGTH_SHORT).show();
                    etNSU.requestFocus();
                    return;
                }
                if (parcelasSelecionadas < 1) {
                    Toast.makeText(this, "Selecione o parcelamento.", Toast.LENGTH_SHORT).show();
                    return;
                }
                nsuGlobal = nsu;
                formaPagamentoSelecionada = formaCartao;
                isCartao = true;
                Toast.makeText(this, "Forma: " + formaCartao + ", " + parcelasSelecionadas + "x", Toast.LENGTH_SHORT).show();
                adicionarPagamento();
                dialog.dismiss();
            });
        } else {
            containerParcelas.setVisibility(View.GONE);
            // Debit always records a single installment.
            parcelasSelecionadas = 1;
            btnConfirmarPopup.setOnClickListener(v -> {
                String nsu = etNSU.getText().toString();
                if (nsu.isEmpty()) {
                    Toast.makeText(this, "Informe o NSU.", Toast.LENGTH_SHORT).show();
                    return;
                }
                nsuGlobal = nsu;
                formaPagamentoSelecionada = formaCartao;
                isCartao = true;
                Toast.makeText(this, "Forma: " + formaCartao + ", NSU: " + nsu, Toast.LENGTH_SHORT).show();
                adicionarPagamento();
                dialog.dismiss();
            });
        }

        btnCancelarPopup.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; does nothing if the
     * service is unavailable.
     */
    private void fecharTeclado(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reparses the field instead of using valorPago, rechecks the selection and the balance, then
     * records the payment. With a 100.00 balance and 30.00 entered, the list gains a 30.00 entry
     * and the balance drops to 70.00; a later 70.00 payment brings it to zero and enables confirm.
     */
    private void adicionarPagamento() {
        String cleanString = etValorPago.getText().toString().replaceAll("[^\\d]", "");
        if (cleanString.isEmpty()) {
            Toast.makeText(this, "Informe o valor a ser pago.", Toast.LENGTH_SHORT).show();
            return;
        }
        BigDecimal valorParsed = new BigDecimal(cleanString).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

        if (formaPagamentoSelecionada.isEmpty()) {
            Toast.makeText(this, "Selecione uma forma de pagamento.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isCartao && nsuGlobal.isEmpty()) {
            Toast.makeText(this, "Preencha o NSU no popup.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (valorParsed.compareTo(valorRestante) > 0) {
            Toast.makeText(this, "O valor pago não pode ser maior que o restante.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Non-card payments record 1 installment whatever parcelasSelecionadas holds.
        int parcelas = isCartao ? parcelasSelecionadas : 1;
        // The amount is stored as a double, while the running balance stays a BigDecimal.
        Pagamento pagamento = new Pagamento(formaPagamentoSelecionada, valorParsed.doubleValue(), parcelas, nsuGlobal);
        listaPagamentos.add(pagamento);
        pagamentoAdapter.notifyDataSetChanged();
        valorRestante = valorRestante.subtract(valorParsed).setScale(2, RoundingMode.HALF_UP);
        atualizarValorRestante();
        btnConfirmarPagamento.setEnabled(valorRestante.compareTo(BigDecimal.ZERO) == 0);
        // Clearing the field fires the currency watcher, which ignores empty text, so valorPago
        // keeps the previous amount.
        etValorPago.setText("");
        // After this reset, each payment needs a fresh method button and, for cards, a fresh NSU.
        nsuGlobal = "";
        formaPagamentoSelecionada = "";
        isCartao = false;
        parcelasSelecionadas = 1;
    }

    /**
     * A zero balance locks the amount field and hides the keyboard; any other balance makes it
     * editable again.
     */
    private void atualizarValorRestante() {
        // %.2f follows the device's default locale, unlike the pt-BR currency format used in the
        // amount field.
        tvValorRestante.setText(String.format("Valor Restante: R$ %.2f", valorRestante));
        if (valorRestante.compareTo(BigDecimal.ZERO) == 0) {
            etValorPago.setEnabled(false);
            etValorPago.setFocusable(false);
            fecharTeclado(etValorPago);
        } else {
            etValorPago.setEnabled(true);
            etValorPago.setFocusableInTouchMode(true);
        }
    }

    /**
     * Rebuilds orcamento.pagamentos from an empty list, so a second confirm does not append the
     * same payments twice.
     */
    private void confirmarPagamento() {
        if (valorRestante.compareTo(BigDecimal.ZERO) == 0) {
            orcamento.pagamentos = new ArrayList<>();
            for (Pagamento p : listaPagamentos) {
                orcamento.adicionarPagamento(p);
            }
            new PutPagamentoTask(orcamento).execute();
        } else {
            Toast.makeText(this, "Ainda há saldo pendente.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the default canceled result.
     */
    private void cancelarPagamento() {
        Toast.makeText(this, "Operação cancelada.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Sends the paid budget to OrcamentoService.setPagamento on a background thread behind a
     * progress dialog. erro holds exception messages and msgErro holds the server's rejection
     * message plus a code. onPostExecute shows erro first, then msgErro[0], then a generic text.
     */
    private class PutPagamentoTask extends AsyncTask<Void, Void, Boolean> {
        private final Orcamento orcamento;
        private String erro;
        private String[] msgErro;

        private PutPagamentoTask(Orcamento orcamento) {
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(PagamentoActivity.this, "Aguarde...", "Finalizando venda orçamento");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Sleeps one second before the service call, so the progress dialog stays up at
                // least that long.
                Thread.sleep(1000);
                ResultadoPagamento resultadoPagamento = OrcamentoService.setPagamento(PagamentoActivity.this, orcamento);
                PrefsUtils prefsUtils = new PrefsUtils(PagamentoActivity.this);

                if (resultadoPagamento != null) {
                    if (resultadoPagamento.isSuccess()) {
                        // Printing runs on the background thread only after the server reports
                        // success; an exception thrown here is caught below and the result becomes
                        // false.
                        new Print().imprimeOrcamento(orcamento, PagamentoActivity.this);
                        return true;
                    } else {
                        msgErro = new String[]{resultadoPagamento.getMensagem(), "Código: " + prefsUtils.isLibCodigo()};
                        return false;
                    }
                }

                // A null result returns false with neither erro nor msgErro set, so the generic
                // message is shown.
                return false;
            } catch (ConnectException e) {
                erro = "Erro no webservice de pagamento";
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
        protected void onPostExecute(Boolean successPagamento) {
            Utils.closeProgress();
            // Boolean.TRUE.equals also treats a null result as failure.
            if (Boolean.TRUE.equals(successPagamento)) {
                Toast.makeText(PagamentoActivity.this, "Orçamento pago com sucesso!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The returned budget now carries its payment list for the calling screen.
                intent.putExtra("orcamento", orcamento);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String mensagem = (erro != null) ? erro : (msgErro != null) ? msgErro[0] : "Erro ao efetuar o pagamento!";
                Toast.makeText(PagamentoActivity.this, mensagem, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
