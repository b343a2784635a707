/*
 * Collects a CPF, an installment count and who carries the installments ("A" or "E"), and returns
 * them through a listener. onCreate masks and validates the CPF field and keeps the radio choice
 * in tipoParcelamentoSelecionado. It also fills a grid with twelve installment images; tapping a
 * cell confirms at once with that cell's count and closes the dialog. Cancel closes without
 * calling the listener.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.ParcelasAdapter;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogParcelamentoFacial extends Dialog {
    private final OnParcelamentoConfirmado listener;

    /**
     * Written only by a grid tap as position + 1, so it ranges from 1 to 12.
     */
    private int parcelasSelecionadas = 1;
    private String tipoParcelamentoSelecionado = "A"; // A = Administradora ; E = Estabelecimento

    public interface OnParcelamentoConfirmado {
        void onConfirmar(String cpf, int parcelas, String tipoParcelamento);
    }

    public DialogParcelamentoFacial(@NonNull Context context, OnParcelamentoConfirmado listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_parcelamento_facial);

        EditText etCpf = findViewById(R.id.etCPF);
        etCpf.addTextChangedListener(MaskUtils.insert(etCpf, MaskUtils.MaskType.CPF, dados -> {
            // When the mask reports an invalid CPF, the field is wiped and a toast shown, so the
            // user must type it again.
            if (!Utils.validaCpf(dados)) {
                Utils.toast(getContext(), "Cpf invalido!");
                etCpf.setText("");
            }
        }));

        RadioGroup radioGroup = findViewById(R.id.radioGroupTipoParcelamento);
        RadioButton radioAdministradora = findViewById(R.id.radioAdministradora);
        RadioButton radioEstabelecimento = findViewById(R.id.radioEstabelecimento);
        GridView gridParcelas = findViewById(R.id.gridParcelas);
        Button btnCancelar = findViewById(R.id.btnCancelarPopup);

// Valores dos botões
        radioAdministradora.setTag("A");
        radioEstabelecimento.setTag("E");

// Seta padrão
        radioAdministradora.setChecked(true);
        // The change listener is attached after this, so the default check does not pass through
        // it; the field is set here to match.
        tipoParcelamentoSelecionado = "A";

// Listener para RadioGroup
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioAdministradora) {
                tipoParcelamentoSelecionado = "A";
            } else if (checkedId == R.id.radioEstabelecimento) {
                tipoParcelamentoSelecionado = "E";
            }
        });

        // Montar imagens de parcelas
        List<Integer> imagens = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Looks up parcela_1 to parcela_12 by name; a missing drawable yields id 0 in the
            // list.
            int resId = getContext().getResources().getIdentifier("parcela_" + i, "drawable", getContext().getPackageName());
            imagens.add(resId);
        }
        // Adapter
        ParcelasAdapter adapter = new ParcelasAdapter(getContext(), imagens);
        gridParcelas.setAdapter(adapter);

        // Clique em parcela
        gridParcelas.setOnItemClickListener((parent, view, position, id) -> {
            // Mask characters are stripped, so "123.456.789-01" is sent as "12345678901"; an empty
            // field sends an empty string, since nothing blocks the tap.
            String cpf = etCpf.getText().toString().replaceAll("[^0-9]", "");
            etCpf.addTextChangedListener(MaskUtils.insert(etCpf, MaskUtils.MaskType.CPF, dados -> {
                if (!Utils.validaCpf(dados)) {
                    Utils.toast(getContext(), "Cpf invalido!");
                    etCpf.setText("");
                }
            }));
            // Grid positions start at 0, so the first cell means 1 installment and the twelfth
            // means 12.
            parcelasSelecionadas = position + 1;

            if (listener != null) {
                listener.onConfirmar(cpf, parcelasSelecionadas, tipoParcelamentoSelecionado);
            }

            dismiss();
        });

        btnCancelar.setOnClickListener(v -> dismiss());
    }
}
