/*
 * Looks up a customer's bonus by mobile number and shows it in a card. The number field is masked
 * as a mobile number. The lookup runs both from the mask helper's callback and from the search
 * button. consultaBonus unmasks the text, shows a progress dialog and calls the service. Success
 * fills the card through showInfo and logs an "Ok" event, while failure hides the card, shows the
 * message and logs "nOk".
 */
package br.com.garrero.shoeloja_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.CashbizBonus;
import br.com.garrero.shoeloja_2.service.CashbizService;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class CashbizBonusFragment extends BaseFragment {

    private TextView textNomeCliente;
    private TextView textTelefone;
    private TextView textBonus;
    private TextView textValorMinimo;
    private CardView cardInfoBonus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashbiz_bonus, container, false);
        // Registers this fragment's menu so that onCreateOptionsMenu adds menu_main.
        setHasOptionsMenu(true);
        textNomeCliente = view.findViewById(R.id.text_nome_cliente);
        textTelefone = view.findViewById(R.id.text_telefone);
        textBonus = view.findViewById(R.id.text_bonus);
        textValorMinimo = view.findViewById(R.id.text_valor_minimo);
        cardInfoBonus = view.findViewById(R.id.card_info_bonus);

        TextInputEditText txtNumeroCelular = view.findViewById(R.id.text_numero_celular);
        // The lambda ignores its argument and reads the field's current text. requireNonNull
        // throws if getText returns null.
        txtNumeroCelular.addTextChangedListener(MaskUtils.insert(txtNumeroCelular, MaskUtils.MaskType.CELULAR, s -> consultaBonus(Objects.requireNonNull(txtNumeroCelular.getText()).toString())));

        Button btnPesquisar = view.findViewById(R.id.button_pesquisa);
        // Runs the same lookup on demand with the field's current text.
        btnPesquisar.setOnClickListener(v -> consultaBonus(Objects.requireNonNull(txtNumeroCelular.getText()).toString()));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        }
        return super.onOptionsItemSelected(item);
    }

    private void consultaBonus(String numeroCelular) {
        // The empty check is on the masked text, while the service receives the result of
        // MaskUtils.unmask.
        if (!numeroCelular.isEmpty()) {
            // Both callbacks close this progress dialog before anything else.
            Utils.showProgress(getContext(), "Aguarde...", "Consultando bônus!");

            CashbizService service = new CashbizService(getContext());
            service.consultaCashbizBonus(
                    MaskUtils.unmask(numeroCelular),
                    new APIResponseAdapter<>(new APIResponseCallback<CashbizBonus>() {
                        @Override
                        public void onSuccess(CashbizBonus bonus) {
                            Utils.closeProgress();
                            // The reply may arrive after the user left the screen.
                            if (!isAdded()) return;
                            // Reached only while the fragment is attached, since requireActivity
                            // would throw otherwise.
                            Utils.hideKeyboard(true, requireActivity());
                            fbEvent("Ok");
                            showInfo(bonus);
                        }

                        @Override
                        public void onFailure(String message) {
                            Utils.closeProgress();
                            Utils.toast(getContext(), message);
                            // Hides any card left from an earlier successful lookup so it does not
                            // remain next to the error.
                            cardInfoBonus.setVisibility(View.GONE);
                            fbEvent("nOk");
                        }
                    }));

        } else {
            cardInfoBonus.setVisibility(View.GONE);
            Utils.toast(getContext(), "Favor informar o número do celular!");
        }
    }

    private void showInfo(CashbizBonus bonus) {
        // A null bonus hides the card instead of filling it.
        if (bonus != null) {
            textNomeCliente.setText(getString(R.string.frag_cashbiz_bonus_nome_cliente, bonus.nomeCliente));
            // The stored number and amounts are masked for display and inserted into the format
            // arguments of the string resources.
            textTelefone.setText(getString(R.string.frag_cashbiz_bonus_telefone, MaskUtils.addMaskCelular(bonus.numeroCelular)));
            textBonus.setText(getString(R.string.frag_cashbiz_bonus_valor_bonus, MaskUtils.addMaskMoney(bonus.bonusResgatavel)));
            textValorMinimo.setText(getString(R.string.frag_cashbiz_bonus_valor_minimo, MaskUtils.addMaskMoney(bonus.valorMinimo)));
            cardInfoBonus.setVisibility(View.VISIBLE);
        } else {
            cardInfoBonus.setVisibility(View.GONE);
        }
    }

    private void fbEvent(String msg) {
        Bundle bundle = new Bundle();
        // Logs the store code with the outcome label passed in, "Ok" or "nOk".
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Consulta", msg);
        mFirebaseAnalytics.logEvent("CashbizBonus", bundle);
    }
}
