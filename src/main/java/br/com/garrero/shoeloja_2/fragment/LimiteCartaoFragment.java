/*
 * Shows the limits, holder, status and plans of a store card after a number is entered. When the
 * view is created, and again from the consult-card menu item, ConsultarCartaoDialog is opened with
 * consultaLimite as its callback. That callback runs GetConsultaLimite, which fetches a Cartao
 * through CredsystemService in the background. atualizaInfoCartao then fills the views and logs an
 * analytics event. The card panel and the "no card" text take turns on screen: the menu action
 * shows the text before a new lookup, and a card result shows the panel.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.CartaoPlanosAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.ConsultarCartaoDialog;
import br.com.garrero.shoeloja_2.model.Cartao;
import br.com.garrero.shoeloja_2.service.CredsystemService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class LimiteCartaoFragment extends BaseFragment {
    // cria uma instancia para formatar os valores de limite do cartão
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    //views que exibem as informações do cartão
    private TextView tvSemCartao, tvTitular, tvNumCartao, tvLimCompra, tvLimSaque;
    private TextView tvSituacao, tvVencExtrato;
    private ImageView ivImagemCartao;
    private RecyclerView recyclerView;
    private NestedScrollView nscInfoCartao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the menu_limite_cartao items are offered while the fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_limite_cartao, container, false);

        nscInfoCartao = view.findViewById(R.id.nscInfoCartao);

        ivImagemCartao = view.findViewById(R.id.ivImagemCartao);
        tvSemCartao = view.findViewById(R.id.tvSemCartao);
        tvTitular = view.findViewById(R.id.tvTitular);
        tvNumCartao = view.findViewById(R.id.tvNumCartao);
        tvLimCompra = view.findViewById(R.id.tvLimCompra);
        tvLimSaque = view.findViewById(R.id.tvLimSaque);
        tvSituacao = view.findViewById(R.id.tvSituacao);
        tvVencExtrato = view.findViewById(R.id.tvVencExtrato);

        recyclerView = view.findViewById(R.id.rvCartaoPlanos);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The number dialog opens straight away each time the view is created, so the screen
        // starts with a lookup prompt.
        abreDialogNumCartao();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_limite_cartao, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // get itemId do item selecionado
        int id = item.getItemId();

        if (id == R.id.action_consular_cartao) {
            // Hides the previous card's panel before prompting, so old data is not shown while a
            // new number is entered.
            nscInfoCartao.setVisibility(View.INVISIBLE);
            tvSemCartao.setVisibility(View.VISIBLE);
            abreDialogNumCartao();
        }

        // The consult item is handled here but the result still comes from super.
        return super.onOptionsItemSelected(item);
    }

    private void abreDialogNumCartao() {

        // The dialog is given consultaLimite as the callback that receives the entered card
        // number.
        ConsultarCartaoDialog.show(getChildFragmentManager(), this::consultaLimite);
    }

    private void atualizaInfoCartao(Cartao cartao) {

        PrefsUtils prefsUtils = new PrefsUtils(getContext());

        // A null card leaves every view as it was. This happens when the lookup throws an
        // exception that has no message, because erro stays null and the null result reaches this
        // method.
        if (cartao != null) {

            // The card image is changed only when the stored company description matches the
            // Utils.GARRERO string; otherwise the layout's image stays.
            if (prefsUtils.isDescEmp().equals(getString(Utils.GARRERO))) {
                ivImagemCartao.setImageResource(R.drawable.cartao_garrero);
            }

            tvTitular.setText(cartao.nomeTitular);
            tvNumCartao.setText(cartao.numeroCartao);

            // Both limits use the same string resource, filled with the amount formatted by
            // DECIMALFORMAT.
            tvLimCompra.setText(getString(R.string.fcl_valorlimite, DECIMALFORMAT.format(cartao.limite)));
            tvLimSaque.setText(getString(R.string.fcl_valorlimite, DECIMALFORMAT.format(cartao.limiteSaque)));

            tvSituacao.setText(cartao.situacao);
            tvVencExtrato.setText(cartao.vctoExtrato);

            nscInfoCartao.setVisibility(View.VISIBLE);
            tvSemCartao.setVisibility(View.INVISIBLE);

            // Without plans the previous card's plans are taken away.
            if (cartao.cartaoPlanos != null) {

                CartaoPlanosAdapter planosAdapter = new CartaoPlanosAdapter(getContext(), cartao.cartaoPlanos);
                recyclerView.setAdapter(planosAdapter);
            } else {
                recyclerView.setAdapter(null);
            }

            Bundle bundle = new Bundle();
            // Only the store code is sent with the ConsultaCartao event.
            bundle.putString("Loja", prefsUtils.isCodLoja());

            mFirebaseAnalytics.logEvent("ConsultaCartao", bundle);
        }
    }

    private void consultaLimite(String numero) {
        // método usado realizar as consulta referente ao cartão

        new GetConsultaLimite(numero).execute();
    }

    /**
     * Fetches one card by number. It returns null with erro set when a caught exception carries a
     * message.
     */
    private class GetConsultaLimite extends AsyncTask<Void, Void, Cartao> {

        private String erro;

        private final String numero;

        GetConsultaLimite(String numero) {

            this.numero = numero;
        }

        @Override
        protected void onPreExecute() {

            Utils.showProgress(getContext(), "Aguarde...",
                    "Consultando limite...");
        }

        @Override
        protected Cartao doInBackground(Void... voids) {

            try {

                // Pauses half a second before the request. An interruption falls into the generic
                // catch.
                Thread.sleep(500);

                // consulta as informações referente ao cartão
                return CredsystemService.getLimiteCartao(getContext(), numero);

            } catch (SocketTimeoutException | UnknownHostException | ConnectException err) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Cartao cartao) {
            // The progress dialog is closed before the isAdded check, so it does not stay open
            // when the user has left the screen.
            Utils.closeProgress();
            // The user may have left the screen while the card was looked up.
            if (!isAdded()) return;

            if (erro != null) {
                Utils.toast(getContext(), erro);
            } else {
                atualizaInfoCartao(cartao);
            }

        }
    }
}
