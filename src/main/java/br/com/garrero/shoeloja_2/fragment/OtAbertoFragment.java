/*
 * Lists the transfer notes with status "A", fetched through TransfMercadoriaService and shown in a
 * RecyclerView with an empty-state text. The first load runs after the activity is created and
 * shows a progress dialog, while a pull-to-refresh reload relies on the swipe spinner instead.
 * Success and failure both end in atualizaLista, which stores the list (empty on failure) and
 * rebuilds the adapter. A click on a row looks up that note by otNumero in the stored transfNotas,
 * fetches its full record, and opens OtAbertoActivity with it.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.content.Intent;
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
import br.com.garrero.shoeloja_2.activity.OtAbertoActivity;
import br.com.garrero.shoeloja_2.adapter.OtAbertoAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.TransfNota;
import br.com.garrero.shoeloja_2.service.TransfMercadoriaService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OtAbertoFragment extends BaseFragment {

    /**
     * Status code sent with consultaOtsAPI to pick which notes the list holds.
     */
    private static final String STATUS_OT_ABERTO = "A";

    private SwipeRefreshLayout srlAtualizaOt;
    private RecyclerView rvOtAberto;
    private TextView tvSemOtAberto;
    /**
     * The list last handed to the adapter; the click handler indexes it by adapter position, so it
     * must always be the same list the adapter shows.
     */
    private List<TransfNota> transfNotas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requireActivity().setTitle(R.string.nav_ot_aberto);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ot_pendente, container, false);

        rvOtAberto = view.findViewById(R.id.rvOtAberto);
        rvOtAberto.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        rvOtAberto.setItemAnimator(new DefaultItemAnimator());
        rvOtAberto.setHasFixedSize(true);

        tvSemOtAberto = view.findViewById(R.id.tvSemOtAberto);

        srlAtualizaOt = view.findViewById(R.id.srlAtualizaOt);
        srlAtualizaOt.setOnRefreshListener(OnRefreshListener());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load passes false, so a progress dialog is shown instead of the swipe spinner.
        buscaOtAberto(false);
    }

    /*
     * METODOS CALLBACK DE BOTOES
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_about)
            AboutDialog.showAbout(getChildFragmentManager());

        // The about item still falls through to the superclass, so its return value is whatever
        // super gives.
        return super.onOptionsItemSelected(item);
    }

    /*
     * METODOS DE EVENTOS DOS COMPONENTES
     */
    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener() {
        return () -> buscaOtAberto(true);
    }

    /*
     * METODOS DE CONSULTA API
     */
    private void buscaOtAberto(final boolean swipeRefresh) {
        // A swipe already shows its own spinner; onFinish closes whichever indicator this flag
        // chose, so the two branches must stay paired.
        if (!swipeRefresh) Utils.showProgress(this.getContext(), "Atenção!", "Consultando notas de transferência");

        new TransfMercadoriaService(this.getContext())
                .consultaOtsAPI(STATUS_OT_ABERTO, new APIResponseAdapter<>(new APIResponseCallback<List<TransfNota>>() {
                    @Override
                    public void onSuccess(List<TransfNota> transfNotas) {
                        onFinish(transfNotas);
                    }

                    @Override
                    public void onFailure(final String msg) {
                        // The failure message is dropped; null turns into an empty list, which
                        // shows the sem_ot_aberto text.
                        onFinish(null);
                    }

                    private void onFinish(final List<TransfNota> transfNotas) {
                        if (swipeRefresh) srlAtualizaOt.setRefreshing(false);
                        else Utils.closeProgress();

                        atualizaLista(transfNotas);
                    }
                }));
    }

    private void atualizaLista(final List<TransfNota> transfNotas) {
        // The response can arrive after the fragment is detached, when its views and context are
        // no longer usable, so the result is ignored then.
        if (this.getActivity() == null || !isAdded()) return;

        if (transfNotas != null) this.transfNotas = transfNotas;
        else this.transfNotas = new ArrayList<>();

        // With 3 notes the empty-state text is cleared; with 0 (including after a failure)
        // sem_ot_aberto is shown.
        if (this.transfNotas.size() > 0) tvSemOtAberto.setText("");
        else tvSemOtAberto.setText(R.string.sem_ot_aberto);

        // A new adapter is built on every load instead of notifying the old one, keeping adapter
        // positions in step with this.transfNotas.
        rvOtAberto.setAdapter(new OtAbertoAdapter(this.getContext(), this.transfNotas, onClickOtAberto()));
    }

    /*
     * METODOS DE RESPOSTA DE CALLBACKS
     */
    private OtAbertoAdapter.OtAbertoClickListener onClickOtAberto() {
        return (view, position) -> {
            TransfNota nota = transfNotas.get(position);

            Utils.showProgress(this.getContext(), "Atenção!", "Consultando Ot");

            new TransfMercadoriaService(this.getContext())
                    .consultaOtAPI(nota.otNumero, new APIResponseAdapter<>(new APIResponseCallback<TransfNota>() {
                                @Override public void onSuccess(TransfNota nota) {
                                    Utils.closeProgress();
                                    // As in the list path, nothing is opened once the user left.
                                    if (getActivity() == null || !isAdded()) return;

                                    // A successful call with no note is treated as an error and
                                    // only shows a toast.
                                    if (nota != null) {
                                        Intent intent = new Intent(getContext(), OtAbertoActivity.class);
                                        // The fetched note, not the list entry, is passed to the
                                        // activity under the key "transfNota".
                                        intent.putExtra("transfNota", nota);
                                        startActivity(intent);
                                    } else
                                        Utils.toast(getContext(), "Erro ao consultar a ot!");
                                }

                                @Override
                                public void onFailure(final String msg) {
                                    Utils.closeProgress();
                                    // The service's failure message is shown to the user as is.
                                    Utils.toast(getContext(), msg);
                                }
                            }));
        };
    }
}
