/*
 * Shows one seller's sales detail: name, amount sold, total and percentage come straight from the
 * fragment arguments, while per-category rows are loaded in the background through
 * CategoriaService for the seller code and date range. The fields listaMetas and isDataLoaded
 * outlive the view, so when the view is recreated from the back stack the loaded rows are shown
 * again without a new request. The back button pops the activity's back stack.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.AnalyticsCategoriaAdapter;
import br.com.garrero.shoeloja_2.model.CategoriaNew;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.CategoriaService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RankingDetalheFragment extends BaseFragment {

    /**
     * Default to the current time; replaced by the "dataDe" and "dataAte" arguments whenever
     * arguments are present.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    private TextView tvVendedor, tvMeta, tvPercMeta, tvValorVendido;
    private RecyclerView recyclerViewMetas;

    private Vendedor vendedor;
    /**
     * Empty until the background load succeeds; then replaced by the service's category list.
     */
    private List<CategoriaNew.RetCategoria> listaMetas = new ArrayList<>();
    private String vendedorCodigo;
    private AnalyticsCategoriaAdapter analyticsCategoriaAdapter;
    private ProgressBar pbMeta;
    /**
     * Set right after the task starts, not when it ends, so a view recreated mid-load does not
     * start a second task; a failed load is not retried either.
     */
    private boolean isDataLoaded = false;

    /**
     * Two decimals with grouping, using the device locale's separators, e.g. 1234.5 prints as
     * "1,234.50" or "1.234,50".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ranking_detalhes, container, false);

        tvVendedor = view.findViewById(R.id.tvVendedor);
        tvValorVendido = view.findViewById(R.id.tvValorVendido);
        tvMeta = view.findViewById(R.id.tvMeta);
        tvPercMeta = view.findViewById(R.id.tvPercMeta);
        recyclerViewMetas = view.findViewById(R.id.recyclerViewAnalyticsMeta);
        pbMeta = view.findViewById(R.id.pbMeta);

        ImageButton btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStackImmediate());

        recyclerViewMetas.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with the categories already loaded, or an empty list before the background load
        // finishes, so a view recreated from the back stack shows them again.
        analyticsCategoriaAdapter = new AnalyticsCategoriaAdapter(getContext(), listaMetas);
        recyclerViewMetas.setAdapter(analyticsCategoriaAdapter);

        Bundle args = getArguments();
        if (args != null) {
            vendedor = args.getParcelable("vendedor");
            vendedorCodigo = args.getString("vendedorCodigo");
            String vendedorNome = args.getString("vendedorNome");
            double valorVendido = args.getDouble("vendedorValorVendido");
            double meta = args.getDouble("vendedorMeta");
            dataDe = (Calendar) getArguments().getSerializable("dataDe");
            dataAte = (Calendar) getArguments().getSerializable("dataAte");

            tvVendedor.setText(vendedorNome);
            tvValorVendido.setText("Valor Vendido: R$ " + decimalFormat.format(valorVendido));
            tvMeta.setText("Total de Vendas: R$ " + decimalFormat.format(meta));
            // Percentage truncated to two decimals: sold 750, total 1000 gives 0.75 × 10000 =
            // 7500, floor 7500, / 100 = 75.00; 0.123456 gives floor(1234.56) = 1234, so 12.34. A
            // total of 0 yields Infinity or NaN.
            float perc = (float) Math.floor((float) (valorVendido / meta) * 100.0F * 100.0F) / 100.0F;
            // Replacing '.' guarantees a comma decimal even when the default locale formats with a
            // dot.
            String percStr = String.format("%.2f", perc).replace('.', ',');
            tvPercMeta.setText("Percentual: " + percStr + " %");
        }

        if (!isDataLoaded) {
            // AsyncTask runs on a background thread; its callbacks touch pbMeta and the
            // RecyclerView of the view current at completion.
            new CarregarMetasTask().execute();
            isDataLoaded = true;
        }

        return view;
    }

    private class CarregarMetasTask extends AsyncTask<Void, Void, CategoriaNew> {
        private String erro;

        @Override
        protected void onPreExecute() {
            pbMeta.setVisibility(View.VISIBLE);
        }

        @Override
        protected CategoriaNew doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
                // Runs off the main thread; both dates are converted with
                // Utils.convertCalendarToString before the request.
                return CategoriaService.getVendasGarreroCategoriaV3(
                        getContext(),
                        Utils.convertCalendarToString(dataDe),
                        Utils.convertCalendarToString(dataAte),
                        vendedorCodigo
                );
            } catch (Exception e) {
                // Any exception ends the load; if its message is null, erro stays null and no
                // toast is shown.
                erro = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(CategoriaNew categoriaNew) {
            pbMeta.setVisibility(View.GONE);

            if (erro != null)
                Utils.toast(getContext(), erro);
            else if (categoriaNew != null && categoriaNew.getListaCategorias() != null) {
                // Storing the list in the field lets a view recreated later show these rows
                // through the adapter built in onCreateView.
                listaMetas = categoriaNew.getListaCategorias();
                analyticsCategoriaAdapter = new AnalyticsCategoriaAdapter(getContext(), listaMetas);
                recyclerViewMetas.setAdapter(analyticsCategoriaAdapter);
            }
        }
    }
}
