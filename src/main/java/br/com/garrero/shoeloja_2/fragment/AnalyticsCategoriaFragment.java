/*
 * Loads per-category sales and target figures for a date range and shows them in two lists and
 * four summary fields. onCreateView fills the fields with zero placeholders, attaches empty
 * adapters, and starts a CategoriasVendasTask. The filter action opens ExtratoDataDialog with the
 * current range. atualizaData then stores the chosen range, hides the result blocks, resets the
 * totals and starts a new task. The task reads dataDe and dataAte on its background thread and
 * queries CategoriaService. On the main thread it then shows an error toast, or fills both
 * adapters from the same category list together with the totals.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.AnalyticsCategoriaAdapter;
import br.com.garrero.shoeloja_2.adapter.AnalyticsMetaAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.ExtratoDataDialog;
import br.com.garrero.shoeloja_2.model.CategoriaNew;
import br.com.garrero.shoeloja_2.service.CategoriaService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AnalyticsCategoriaFragment extends BaseFragment {
    /**
     * Money pattern taken from Utils.maskMoney and applied to the total, the target and the
     * percentage. It is only used inside onPostExecute, on the main thread.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    private ProgressBar pbVendas;
    private ProgressBar pbMeta;

    private LinearLayout llSbVendas;
    private LinearLayout llSbMeta;

    private TextView tvValorTotal;
    private TextView tvMeta;
    private TextView tvQntTotal;
    private TextView tvMetaPrc;

    private TextView tvVendasSemDados;
    private TextView tvMetaSemDados;

    /**
     * Both ends of the range start at the current date and time. atualizaData replaces them with
     * the Calendars returned by the dialog rather than changing them in place.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    private RecyclerView recyclerViewCategorias;
    private RecyclerView recyclerViewMetas;
    private AnalyticsCategoriaAdapter analyticsCategoriaAdapter;
    private AnalyticsMetaAdapter analyticsMetaAdapter;
    private final List<CategoriaNew.RetCategoria> listaCategorias = new ArrayList<>();

    public static AnalyticsCategoriaFragment newInstance() {
        return new AnalyticsCategoriaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics_categoria, container, false);

        pbVendas = v.findViewById(R.id.pbVendas);
        pbMeta = v.findViewById(R.id.pbMeta);

        llSbVendas = v.findViewById(R.id.llSbVendas);
        llSbMeta = v.findViewById(R.id.llSbMeta);

        tvValorTotal = v.findViewById(R.id.tvValorTotal);
        tvMeta = v.findViewById(R.id.tvMeta);
        tvQntTotal = v.findViewById(R.id.tvQntTotal);
        tvMetaPrc = v.findViewById(R.id.tvMetaPrc);
        tvVendasSemDados = v.findViewById(R.id.tvVendasSemDados);
        tvMetaSemDados = v.findViewById(R.id.tvMetaSemDados);

        // Placeholders shown until the first result arrives; atualizaData writes the same values
        // before every later query.
        tvValorTotal.setText("0,00");
        tvMeta.setText("0,00");
        tvMetaPrc.setText("0,00");
        tvQntTotal.setText("0");

        // Throws IllegalStateException if the fragment is not attached, so it fails here rather
        // than building adapters with a null context.
        requireContext();

        recyclerViewCategorias = v.findViewById(R.id.recyclerViewAnalyticsCategoria);
        recyclerViewMetas = v.findViewById(R.id.recyclerViewAnalyticsCategoriaMeta);

        recyclerViewCategorias.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewMetas.setLayoutManager(new LinearLayoutManager(getContext()));

        // Empty adapters give both lists an adapter before data exists. atualizaResumoCategorias
        // replaces them with new instances.
        analyticsCategoriaAdapter = new AnalyticsCategoriaAdapter(getContext(), new ArrayList<CategoriaNew.RetCategoria>());
        analyticsMetaAdapter = new AnalyticsMetaAdapter(getContext(), new ArrayList<CategoriaNew.RetCategoria>());

        recyclerViewCategorias.setAdapter(analyticsCategoriaAdapter);
        recyclerViewMetas.setAdapter(analyticsMetaAdapter);

        // A fresh task is created for every query because an AsyncTask instance can be executed
        // only once.
        CategoriasVendasTask task = new CategoriasVendasTask();
        task.execute();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_extrato, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if(id == R.id.action_filter) {
            // The dialog opens with the current range, and atualizaData is called back with the
            // new start and end.
            ExtratoDataDialog.show(getChildFragmentManager(), dataDe, dataAte, this::atualizaData);
        }

        return super.onOptionsItemSelected(item);
    }

    private void atualizaData(Calendar de, Calendar ate){
        dataDe = de;
        dataAte = ate;

        // Hiding the result blocks and the no-data labels keeps figures from the previous range
        // off screen while the new query runs.
        llSbVendas.setVisibility(View.GONE);
        llSbMeta.setVisibility(View.GONE);
        tvVendasSemDados.setVisibility(View.GONE);
        tvMetaSemDados.setVisibility(View.GONE);

        tvValorTotal.setText("0,00");
        tvMeta.setText("0,00");
        tvMetaPrc.setText("0,00");
        tvQntTotal.setText("0");

        CategoriasVendasTask task = new CategoriasVendasTask();
        task.execute();
    }

    private class CategoriasVendasTask extends AsyncTask<Void, Void, CategoriaNew> {
        /**
         * Set in doInBackground and read in onPostExecute. Each query uses a new task, so it
         * starts as null every time.
         */
        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando resumo categorias!");
            pbVendas.setVisibility(View.VISIBLE);
            pbMeta.setVisibility(View.VISIBLE);
        }

        @Override
        protected CategoriaNew doInBackground(Void... voids) {
            CategoriaNew cat;
            try {
                Thread.sleep(500);
                // Both Calendars are turned into strings by Utils before the call, and the last
                // argument is passed as an empty string.
                cat = CategoriaService.getVendasGarreroCategoriaV3(getContext(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte), "");
            } catch (SocketTimeoutException socke) {
                erro = "Falha ao acessar o servidor!\nErro: " + socke.getMessage();
                cat = null;
            } catch (Exception e) {
                // getMessage can be null, leaving erro null with cat null. onPostExecute then
                // falls through to the generic "could not load" toast.
                erro = e.getMessage();
                cat = null;
            }
            return cat;
        }

        @Override
        protected void onPostExecute(CategoriaNew cat){
            // This runs before any branch, so the progress dialog and bars are closed on success
            // and on failure alike.
            Utils.closeProgress();
            pbVendas.setVisibility(View.GONE);
            pbMeta.setVisibility(View.GONE);
            // An error message wins over everything else. A result whose category list is null is
            // treated the same as no result.
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else if (cat != null && cat.getListaCategorias() != null) {
                atualizaResumoCategorias(cat);
            } else {
                Utils.toast(getActivity(), "Não foi possível carregar as categorias.");
            }
        }

        private void atualizaResumoCategorias(CategoriaNew cat) {
            if(cat.getListaCategorias() != null){
                // Both adapters receive the same list instance, so the sales rows and the target
                // rows always describe the same categories.
                analyticsCategoriaAdapter = new AnalyticsCategoriaAdapter(getContext(), cat.getListaCategorias());
                recyclerViewCategorias.setAdapter(analyticsCategoriaAdapter);

                analyticsMetaAdapter = new AnalyticsMetaAdapter(getContext(), cat.getListaCategorias());
                recyclerViewMetas.setAdapter(analyticsMetaAdapter);

                // The progress bars are hidden again here, alongside the no-data labels, so this
                // method leaves the screen consistent on its own.
                pbVendas.setVisibility(View.GONE);
                pbMeta.setVisibility(View.GONE);
                tvVendasSemDados.setVisibility(View.GONE);
                tvMetaSemDados.setVisibility(View.GONE);
                llSbVendas.setVisibility(View.VISIBLE);
                llSbMeta.setVisibility(View.VISIBLE);
                // Total sales, total target and the target percentage all use the money pattern.
                // For example, a percentage of 85.5 is formatted like any amount.
                tvValorTotal.setText(DECIMALFORMAT.format(cat.getTotalVenda()));
                tvMeta.setText(DECIMALFORMAT.format(cat.getTotalMeta()));
                tvMetaPrc.setText(DECIMALFORMAT.format(cat.getpMeta()));
                // Quantity is shown through String.valueOf, without the money pattern.
                tvQntTotal.setText(String.valueOf(cat.getTotalQuantidade()));
            } else {
                analyticsCategoriaAdapter.notifyDataSetChanged();
                llSbVendas.setVisibility(View.GONE);
                llSbMeta.setVisibility(View.GONE);
                tvVendasSemDados.setVisibility(View.VISIBLE);
                tvMetaSemDados.setVisibility(View.VISIBLE);
            }
        }
    }

}
