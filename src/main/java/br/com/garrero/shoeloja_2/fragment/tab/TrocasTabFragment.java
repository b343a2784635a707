/*
 * Shows the exchanges area as tabbed pages from TrocasTabsAdapter, with a floating button for a
 * new exchange that is always visible. Tapping the button reads the seller code from preferences
 * and runs GetVendedorTask. That task looks up the seller in the background and opens
 * NovaTrocaActivity when one is found with no error. A BloqAppException shows its message and then
 * calls sairApp, while other failures only show a toast.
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
import br.com.garrero.shoeloja_2.activity.NovaTrocaActivity;
import br.com.garrero.shoeloja_2.adapter.TrocasTabsAdapter;
import br.com.garrero.shoeloja_2.fragment.BaseFragment;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TrocasTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_trocas_tab, container, false);

        // ViewPager
        final ViewPager viewPager = rootView.findViewById(R.id.vpTrocasMain);
        // The pager keeps two pages alive on each side of the current one. No starting page is
        // set, so it opens on the first tab.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TrocasTabsAdapter(getContext(), getChildFragmentManager()));
        TabLayout tabLayout = rootView.findViewById(R.id.tbTrocasMain);
        tabLayout.setupWithViewPager(viewPager);

        // BOTAO PARA INSERIR NOVA TROCA
        FloatingActionButton fabTroca = rootView.findViewById(R.id.fabTrocas);
        fabTroca.setOnClickListener(v -> {
            String codVendedor = new PrefsUtils(getContext()).isCodVendedor();

            // A fresh task is created on each tap because an AsyncTask instance runs only once.
            // The seller code is read at tap time.
            new GetVendedorTask().execute(codVendedor);
        });

        return rootView;
    }

    //************************************** VENDEDOR TASK ******************************************
    private class GetVendedorTask extends AsyncTask<String, Void, Vendedor> {

        /**
         * Becomes false only on BloqAppException, which makes onPostExecute call sairApp.
         */
        private boolean appOk = true;
        /**
         * Null means the lookup raised nothing. It is written in the background and read on the UI
         * thread.
         */
        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Abrindo tela de troca");
        }

        @Override
        protected Vendedor doInBackground(String... params) {
            Vendedor vendedor = null;

            try {
                // Waits one second before the lookup, so the progress dialog shows for at least
                // that long.
                Thread.sleep(1000);
                // The upper-cased, trimmed app name is passed with the seller code.
                vendedor = VendedorService.getVendedor(getContext(), params[0], getString(Utils.APP_NAME).toUpperCase().trim());
            } catch (SocketTimeoutException | UnknownHostException | ConnectException exception) {
                erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException bloqAppException) {
                appOk = false;
                erro = bloqAppException.getMessage();
            } catch (Exception exception) {
                // Uses toString when the message is null, so any exception leaves erro non-null.
                erro = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            }

            return vendedor;
        }

        @Override
        protected void onPostExecute(Vendedor vendedor) {
            // The dialog is closed on every path, before any toast or navigation.
            Utils.closeProgress();
            // The exchange screen opens only for a seller found with no error.
            if (erro != null) {
                Utils.toast(getActivity(), erro);
                // Network and generic errors only show the toast. Only a blocked-app error exits.
                if (!appOk) {
                    sairApp();
                }
            } else if (vendedor != null) {
                Intent it = new Intent(getContext(), NovaTrocaActivity.class);
                startActivity(it);
            }
        }
    }
}
