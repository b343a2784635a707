/*
 * Shows the budgets area as tabbed pages from OrcamentosTabsAdapter, opening on the second page,
 * with a floating button for creating a new budget. The button starts hidden. VerificaSoapTask
 * checks in the background whether the SOAP service is active, then shows the button only for
 * profiles whose first letter matches gerente, escritorio or setor. Tapping the button reads the
 * seller code from preferences and runs GetVendedorTask, which looks up the seller and opens
 * NovoOrcamentoActivity when one is found with no error. A BloqAppException shows its message and
 * calls sairApp.
 */
package br.com.garrero.shoeloja_2.fragment.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.NovoOrcamentoActivity;
import br.com.garrero.shoeloja_2.adapter.OrcamentosTabsAdapter;
import br.com.garrero.shoeloja_2.fragment.BaseFragment;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class OrcamentosTabFragment extends BaseFragment {

    /**
     * Kept as a field so that VerificaSoapTask can change the button's visibility after its
     * background check finishes.
     */
    private FloatingActionButton fabOrcamentos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_orcamentos_tab, container, false);

        // ViewPager
        final ViewPager viewPager = rootView.findViewById(R.id.vpOrcamentosMain);
        // The pager keeps two pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new OrcamentosTabsAdapter(getContext(), getChildFragmentManager()));
        TabLayout tabLayout = rootView.findViewById(R.id.tbOrcamentosMain);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on index 1, the second tab, instead of the first.
        viewPager.setCurrentItem(1);

        // BOTAO PARA INSERIR NOVO ORCAMENTO, SOMENTE PARA GERENTE, ESCRITORIO ou SETOR
        fabOrcamentos = rootView.findViewById(R.id.fabOrcamentos);
        fabOrcamentos.setOnClickListener(v -> {
            // The seller code is read at click time, so it reflects the preferences as they are
            // when the button is tapped.
            String codVendedor = new PrefsUtils(getContext()).isCodVendedor();
            taskVendedor(codVendedor);
        });

        // Hidden until VerificaSoapTask decides. This is the same view as fabOrcamentos.
        rootView.findViewById(R.id.fabOrcamentos).setVisibility(View.GONE);
        // Runs each time the view is created, so the button's visibility is worked out again
        // whenever the fragment's view is rebuilt.
        new VerificaSoapTask().execute();

        return rootView;
    }


    //************************************** VENDEDOR TASK ******************************************
    private void taskVendedor(String codigo) {
        // A fresh task is created on every tap because an AsyncTask instance can be executed only
        // once.
        new GetVendedorTask().execute(codigo);
    }

    private class GetVendedorTask extends AsyncTask<String, Void, Vendedor> {

        /**
         * Set to false only by a BloqAppException. onPostExecute then calls sairApp after showing
         * the message.
         */
        private boolean appOk = true;
        /**
         * Stays null on success. It is set on the background thread and read in onPostExecute on
         * the UI thread.
         */
        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Abrindo tela de orçamento");
        }

        @Override
        protected Vendedor doInBackground(String... params) {
            Vendedor vendedor = null;

            try {
                // Waits one second before the lookup, so the progress dialog stays up for at least
                // that long.
                Thread.sleep(1000);
                // The app name resource is upper-cased and trimmed and sent along with the seller
                // code.
                vendedor = VendedorService.getVendedor(getContext(), params[0], OrcamentosTabFragment.this.getString(Utils.APP_NAME).toUpperCase().trim());
            } catch (SocketTimeoutException | UnknownHostException | ConnectException exception) {
                erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException bloqAppException) {
                appOk = false;
                erro = bloqAppException.getMessage();
            } catch (Exception exception) {
                // Falls back to toString when the message is null, so erro is never null after an
                // exception and onPostExecute always takes the error branch.
                erro = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            }

            return vendedor;
        }

        @Override
        protected void onPostExecute(Vendedor vendedor) {
            // The progress dialog is closed on every outcome, before any message or navigation.
            Utils.closeProgress();
            // The screen opens only for a seller found with no error.
            if (erro != null) {
                Utils.toast(getActivity(), erro);
                if (!appOk) {
                    // Only a blocked-app error leads to sairApp. Network and other errors only
                    // show the toast.
                    sairApp();
                }
            } else if (vendedor != null) {
                Intent it = new Intent(getContext(), NovoOrcamentoActivity.class);
                startActivity(it);
            }
        }
    }

    //************************************** VERIFICA SOAP ******************************************
    private class VerificaSoapTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any exception counts as inactive, so the button stays hidden when the check
                // fails.
                return OrcamentoService.isSoapAtivo(getContext());

            } catch (Exception exception) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean soapAtivo) {
            // The field is assigned in onCreateView before this task starts. Nothing is read once
            // the user has left the tab.
            if (fabOrcamentos != null && getContext() != null) {
            	PrefsUtils prefs = new PrefsUtils(getContext());
                // Only the first character of the stored profile is compared with the codes
                // Utils.getTpAcesso returns for gerente, escritorio and setor.
                String perfilAcesso = prefs.isPerfilAcesso().substring(0, 1);

                // SO MOSTRA SE SOAP ATIVO PARA PERFIL GERENTE / ESCRITORIO / SETOR
                if (soapAtivo) {
                    if (perfilAcesso.equals(Utils.getTpAcesso(R.string.gerente)) || perfilAcesso.equals(Utils.getTpAcesso(R.string.escritorio)) ||
                            perfilAcesso.equals(Utils.getTpAcesso(R.string.setor))) {
                        fabOrcamentos.setVisibility(View.VISIBLE);
                    } else {
                        fabOrcamentos.setVisibility(View.GONE);
                    }
                } else {
                    // Each branch sets visibility explicitly, so a later run of the task can hide
                    // a button that an earlier run showed.
                    fabOrcamentos.setVisibility(View.GONE);
                }
            }
        }
    }
}
