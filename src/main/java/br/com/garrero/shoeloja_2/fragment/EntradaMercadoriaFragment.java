/*
 * Lists invoices with pending status ("P") from EntradaMercadoriaService in a RecyclerView. The
 * first load runs in onActivityCreated behind a progress dialog, and later loads come from
 * swipe-to-refresh, which shows the layout's own spinner instead. The swipeRefresh flag goes with
 * each request into the callback, where onFinish stops whichever indicator that request started.
 * It then passes the list, or null on failure, to atualizaLista, which sets the empty-list text
 * and installs a new adapter.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.EntradaMercadoriaAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Nota;
import br.com.garrero.shoeloja_2.service.EntradaMercadoriaService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.List;

public class EntradaMercadoriaFragment extends BaseFragment {

    /**
     * Status code sent to consultaNotas. The empty-list message names the pending status through a
     * string resource instead of this code.
     */
    private static final String STATUS_NOTA_PENDENTE = "P";

    private TextView tvSemNotas;
    private RecyclerView rvNotas;
    private SwipeRefreshLayout srlNotas;

    public EntradaMercadoriaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set in onCreate through requireActivity, which throws if the fragment is
        // not attached.
        requireActivity().setTitle(R.string.nav_nota_pendente);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_entrada_mercadoria, container, false);

        rvNotas = view.findViewById(R.id.rvNotas);
        rvNotas.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNotas.setItemAnimator(new DefaultItemAnimator());
        rvNotas.setHasFixedSize(true);

        tvSemNotas = view.findViewById(R.id.tvSemNotas);

        srlNotas = view.findViewById(R.id.srNotas);
        srlNotas.setOnRefreshListener(OnRefreshListener());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load passes false, so a progress dialog is shown instead of the swipe spinner.
        buscaListaNotas(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a listener that reloads with swipeRefresh true, so the progress dialog is skipped
     * while the layout shows its own indicator.
     */
    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener() {

        return () -> buscaListaNotas(true);
    }

    /**
     * swipeRefresh decides the indicator: false opens a progress dialog here, and true relies on
     * the swipe spinner that is already showing. onFinish later closes the matching one.
     */
    private void buscaListaNotas(boolean swipeRefresh) {

        if (!swipeRefresh) {
            Utils.showProgress(getContext(), "Atenção!", "Consultando notas");
        }

        EntradaMercadoriaService entradaMercadoriaService = new EntradaMercadoriaService(getContext());
        entradaMercadoriaService.consultaNotas(STATUS_NOTA_PENDENTE, new APIResponseAdapter<>(new APIResponseCallback<List<Nota>>() {
            @Override
            public void onSuccess(List<Nota> response) {
                onFinish(response);
            }

            @Override
            public void onFailure(String message) {
                Utils.toast(getContext(), message);
                // A failure also goes through onFinish, so the indicator is stopped and the list
                // is reset to show the empty message.
                onFinish(null);
            }

            // Runs for both outcomes and stops only the indicator this request started.
            void onFinish(List<Nota> response) {

                if (swipeRefresh) {
                    srlNotas.setRefreshing(false);
                } else {
                    Utils.closeProgress();
                }

                atualizaLista(response);
            }
        }));
    }

    private void atualizaLista(List<Nota> notas) {

        // activityIsAlive comes from BaseFragment. When it is false, the views are left untouched.
        if (activityIsAlive()) {
            // configura a mensagem de nenhuma nota encontrada caso o array seja null ou seu size for igual a zero
            if (notas == null || notas.size() <= 0) {
                // Formats the rv_textoSemNota string with the pending-status label, giving one
                // message for both the null and the empty case.
                tvSemNotas.setText(getString(R.string.rv_textoSemNota, getString(R.string.status_nota_pendente)));
            } else {
                tvSemNotas.setText("");
            }

            // A new adapter is set on every load, even an empty or failed one, which replaces
            // whatever the previous load showed.
            rvNotas.setAdapter(new EntradaMercadoriaAdapter(getContext(), notas));
        }
    }
}
