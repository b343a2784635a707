/*
 * Shows three seller rankings built from one fetch over a date range. The sales ranking keeps the
 * order the service returns, while the pa and ticket rankings are each sorted high to low.
 * onCreateView binds the views, logs an analytics event and starts VendasTask, which fetches on a
 * background thread and hands back either the list or an error message on the main thread. The
 * filter menu opens a date dialog whose choice goes to atualizaData, which clears the three lists
 * and starts a new task. Tapping a seller in any list opens RankingDetalheFragment with that
 * seller and the current date range.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.AnalyticsVendedoresAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.ExtratoDataDialog;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AnalyticsVendedoresFragment extends BaseFragment {

    private RecyclerView rvRankingVenda;
    private RecyclerView rvRankingPa;
    private RecyclerView rvRankingTicket;
    private TextView tvVendaSemDados;
    private TextView tvPaSemDados;
    private TextView tvTicketSemDados;
    private ProgressBar pbVenda;
    private ProgressBar pbPa;
    private ProgressBar pbTicket;

    /**
     * Both bounds start as the current date and time; Utils.convertCalendarToString turns them
     * into strings only when a task runs.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    public static AnalyticsVendedoresFragment newInstance() {
        return new AnalyticsVendedoresFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_vendedores, container, false);
        inicializarComponentes(view);
        logAnalytics();
        // A new task starts each time the view is created, after inicializarComponentes, so the
        // progress bars and lists exist when its callbacks run.
        new VendasTask().execute();
        return view;
    }

    private void inicializarComponentes(View view) {
        rvRankingVenda = configurarRecyclerView(view, R.id.rvRankingVenda);
        rvRankingPa = configurarRecyclerView(view, R.id.rvRankingPa);
        rvRankingTicket = configurarRecyclerView(view, R.id.rvRankingTicket);

        pbVenda = view.findViewById(R.id.pbVenda);
        pbPa = view.findViewById(R.id.pbPa);
        pbTicket = view.findViewById(R.id.pbTicket);

        tvVendaSemDados = view.findViewById(R.id.tvVendaSemDados);
        tvPaSemDados = view.findViewById(R.id.tvPaSemDados);
        tvTicketSemDados = view.findViewById(R.id.tvTicketSemDados);
    }

    /**
     * Shared setup for the three lists: vertical linear layout, default item animations and fixed
     * size.
     */
    private RecyclerView configurarRecyclerView(View view, int id) {
        RecyclerView recyclerView = view.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    private void logAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("Consulta", "Vendedores");
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
        mFirebaseAnalytics.logEvent("Analytics", bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_extrato, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if (itemId == R.id.action_filter) {
            // The dialog receives the current Calendar objects and reports the user's choice to
            // atualizaData.
            ExtratoDataDialog.show(getChildFragmentManager(), dataDe, dataAte, this::atualizaData);
        }
        return super.onOptionsItemSelected(item);
    }

    private void atualizaData(Calendar deValue, Calendar ateValue) {
        // The fields now refer to the dialog's Calendar objects. The lists are cleared before the
        // new task starts, so old rankings are not shown while it runs.
        dataDe = deValue;
        dataAte = ateValue;
        resetarListas();
        new VendasTask().execute();
    }

    private void resetarListas() {
        // Empty adapters keep each list attached with its click target, and the no-data labels
        // stay hidden until the new result decides them.
        rvRankingVenda.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "V", this::abrirTelaDetalhe));
        rvRankingPa.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "P", this::abrirTelaDetalhe));
        rvRankingTicket.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "T", this::abrirTelaDetalhe));
        tvVendaSemDados.setVisibility(View.GONE);
        tvPaSemDados.setVisibility(View.GONE);
        tvTicketSemDados.setVisibility(View.GONE);
    }

    private void abrirTelaDetalhe(Vendedor vendedor) {
        RankingDetalheFragment fragment = new RankingDetalheFragment();

        Bundle args = new Bundle();

        // Dados básicos
        args.putParcelable("vendedor", vendedor);
        // Calendar is Serializable, so the range travels as is; the seller goes both as a whole
        // Parcelable and as separate fields under their own keys.
        args.putSerializable("dataDe", dataDe);
        args.putSerializable("dataAte", dataAte);

        // Dados extraídos
        args.putString("vendedorCodigo", vendedor.codigo);
        args.putString("vendedorNome", vendedor.nome);
        args.putDouble("vendedorValorVendido", vendedor.valorVendido);
        args.putDouble("vendedorMeta", vendedor.meta);

        fragment.setArguments(args);

        // Replaces the activity's container view, not a child of this fragment, and adds the
        // change to the back stack so Back returns to the rankings.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "RankingDetalheFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void atualizaListas(List<Vendedor> vendedores) {
        // Skipped when the task finishes after the fragment has left its activity.
        if (getActivity() != null) {
            // An empty result clears all three lists and shows each no-data label.
            if (vendedores.isEmpty()) {
                exibirSemDados();
                return;
            }
            // The sales ranking keeps the service order unchanged.
            rvRankingVenda.setAdapter(new AnalyticsVendedoresAdapter(getContext(), vendedores, "V", this::abrirTelaDetalhe));
            // Copies keep each sort from reordering the list that the sales adapter holds.
            ArrayList<Vendedor> vendedoresPa = new ArrayList<>(vendedores);
            // Comparing o2 to o1 sorts high to low: pa values 1.2, 2.0, 1.5 become 2.0, 1.5, 1.2.
            // Collections.sort is stable, so ties keep the service order.
            Collections.sort(vendedoresPa, (o1, o2) -> Double.compare(o2.pa, o1.pa));
            rvRankingPa.setAdapter(new AnalyticsVendedoresAdapter(getContext(), vendedoresPa, "P", this::abrirTelaDetalhe));
            ArrayList<Vendedor> vendedoresTicket = new ArrayList<>(vendedores);
            Collections.sort(vendedoresTicket, (o1, o2) -> Double.compare(o2.ticket, o1.ticket));
            rvRankingTicket.setAdapter(new AnalyticsVendedoresAdapter(getContext(), vendedoresTicket, "T", this::abrirTelaDetalhe));
            esconderSemDados();
        }
    }

    private void exibirSemDados() {
        tvVendaSemDados.setVisibility(View.VISIBLE);
        tvPaSemDados.setVisibility(View.VISIBLE);
        tvTicketSemDados.setVisibility(View.VISIBLE);
        rvRankingVenda.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "V", this::abrirTelaDetalhe));
        rvRankingPa.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "P", this::abrirTelaDetalhe));
        rvRankingTicket.setAdapter(new AnalyticsVendedoresAdapter(getContext(), new ArrayList<>(), "T", this::abrirTelaDetalhe));
    }

    private void esconderSemDados() {
        tvVendaSemDados.setVisibility(View.GONE);
        tvPaSemDados.setVisibility(View.GONE);
        tvTicketSemDados.setVisibility(View.GONE);
    }

    private class VendasTask extends AsyncTask<Void, Void, List<Vendedor>> {
        /**
         * Written on the background thread and read in onPostExecute; a non-null value means the
         * fetch failed.
         */
        private String erro;

        @Override
        protected void onPreExecute() {
            if (pbVenda != null)
                pbVenda.setVisibility(View.VISIBLE);
            if (pbPa != null)
                pbPa.setVisibility(View.VISIBLE);
            if (pbTicket != null)
                pbTicket.setVisibility(View.VISIBLE);

        }

        @Override
        protected List<Vendedor> doInBackground(Void... voids) {
            try {
                // Every fetch waits half a second first; an interruption here falls into the
                // generic catch below.
                Thread.sleep(500);
                return VendedorService.getVendasAtendentes(getContext(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte));
            } catch (SocketTimeoutException st) {
                erro = "Falha ao acessar o servidor!\nErro: " + st.getMessage();
            } catch (Exception e) {
                // An exception without a message is reported by its name.
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // Reached only after an exception, so erro is always set when this path returns null.
            return null;
        }

        @Override
        protected void onPostExecute(List<Vendedor> vendedores) {
            if (pbVenda != null)
                pbVenda.setVisibility(View.GONE);
            if (pbPa != null)
                pbPa.setVisibility(View.GONE);
            if (pbTicket != null)
                pbTicket.setVisibility(View.GONE);

            // On error only a toast is shown, and the lists keep what they held, which is empty
            // after a filter change; a null result without an error is shown as an empty ranking.
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else
                atualizaListas(vendedores == null ? new ArrayList<>() : vendedores);
        }
    }
}
