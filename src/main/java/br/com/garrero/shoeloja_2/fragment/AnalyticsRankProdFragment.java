package br.com.garrero.shoeloja_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.ProdRankAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.ExtratoDataDialog;
import br.com.garrero.shoeloja_2.model.ProdutoRank;
import br.com.garrero.shoeloja_2.model.Ranking;
import br.com.garrero.shoeloja_2.service.RankingService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsRankProdFragment extends BaseFragment {

    /**
     * Bounds of the requested period, both starting at the current moment; atualizaData replaces
     * these references, and the stale-reply check in loadRankingData compares against them by
     * identity.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    /**
     * Backing lists for the first adapters only; every later adapter is built over a different
     * list, so these stay empty.
     */
    private final List<ProdutoRank> rankByValueList = new ArrayList<>();
    private final List<ProdutoRank> rankByQuantityList = new ArrayList<>();

    /**
     * Replaced with a new instance each time the shown lists change rather than updated in place.
     */
    private ProdRankAdapter rankByValueAdapter;
    private ProdRankAdapter rankByQuantityAdapter;

    private ProgressBar pbRankValor;
    private ProgressBar pbRankQtd;

    private TextView tvRankValorSemDados;
    private TextView tvRankQtdSemDados;

    private Spinner spinnerCategoryFilter;

    private RecyclerView recyclerViewRankByValue;
    private RecyclerView recyclerViewRankByQuantity;

    /**
     * Last reply accepted for the current range; written only on the UI thread and read by
     * setupSpinner and loadRankings, which need it non-null.
     */
    private Ranking ranking;

    public AnalyticsRankProdFragment() {
        // Required empty public constructor
    }

    public static AnalyticsRankProdFragment newInstance() {
        return new AnalyticsRankProdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Habilita o menu no fragmento
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_rank_prod, container, false);

        pbRankValor = view.findViewById(R.id.pbRankValor);
        pbRankQtd = view.findViewById(R.id.pbRankQtd);
        tvRankValorSemDados = view.findViewById(R.id.tvRankValorSemDados);
        tvRankQtdSemDados = view.findViewById(R.id.tvRankQtdSemDados);
        spinnerCategoryFilter = view.findViewById(R.id.spinnerCategoryFilter);
        recyclerViewRankByValue = view.findViewById(R.id.recyclerViewRankByValue);
        recyclerViewRankByQuantity = view.findViewById(R.id.recyclerViewRankByQuantity);

        recyclerViewRankByValue.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewRankByQuantity.setLayoutManager(new LinearLayoutManager(getContext()));

        rankByValueAdapter = new ProdRankAdapter(getContext(), rankByValueList);
        rankByQuantityAdapter = new ProdRankAdapter(getContext(), rankByQuantityList);

        recyclerViewRankByValue.setAdapter(rankByValueAdapter);
        recyclerViewRankByQuantity.setAdapter(rankByQuantityAdapter);

        // Carregar dados do período selecionado
        loadRankingData();

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the action_about and action_filter items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_extrato, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if (id == R.id.action_filter) {
            // Passes the current bounds to the dialog, with atualizaData as the callback that
            // receives the chosen pair.
            ExtratoDataDialog.show(getChildFragmentManager(),dataDe,dataAte, this::atualizaData);
        }
        // Every item, handled here or not, still goes to the superclass, whose return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    private void atualizaData(Calendar deData, Calendar ateData) {
        // The new references must be stored before loadRankingData captures them, so a reply still
        // in flight for the old pair fails the identity check and is dropped.
        dataDe = deData;
        dataAte = ateData;
        loadRankingData(); // Atualiza o ranking com as novas datas
    }


    private void loadRankingData() {
        // When called from onCreateView this is already the main thread, where runOnUiThread runs
        // the block at once, so the old rankings are gone and the progress bars show before the
        // fetch thread starts.
        getActivity().runOnUiThread(() -> {
            rankByValueAdapter = new ProdRankAdapter(getContext(), new ArrayList<>());
            rankByQuantityAdapter = new ProdRankAdapter(getContext(), new ArrayList<>());
            recyclerViewRankByValue.setAdapter(rankByValueAdapter);
            recyclerViewRankByQuantity.setAdapter(rankByQuantityAdapter);
            pbRankValor.setVisibility(View.VISIBLE);
            pbRankQtd.setVisibility(View.VISIBLE);
            tvRankValorSemDados.setVisibility(View.GONE);
            tvRankQtdSemDados.setVisibility(View.GONE);
        });

        // Execute a chamada de rede em uma thread separada
        final Calendar de = dataDe, ate = dataAte;
        // The fetch runs off the main thread; de and ate hold the references current when it
        // started, so a later atualizaData does not change the range this thread asks for.
        new Thread(() -> {
            try {
                // Blocking network call; any exception, including SocketTimeoutException, lands in
                // the catch below.
                Ranking resultado = RankingService.getRankingProd(getContext(),
                        Utils.convertCalendarToString(de),
                        Utils.convertCalendarToString(ate));

                // Atualize a UI na thread principal usando runOnUiThread
                if (getActivity() != null && getView() != null) {
                    // Reached only when the fragment still has both an activity and a view after
                    // the call returns; the UI work is posted to the main thread because views may
                    // only be touched there.
                    getActivity().runOnUiThread(() -> {
                        // A reply for a range that is no longer the chosen one is dropped.
                        if (de != dataDe || ate != dataAte) return;
                        // Stored before setupSpinner and loadRankings run, since both read this
                        // field and would otherwise use the previous range's data or find null.
                        ranking = resultado;
                        setupSpinner();
                        // Starts with the unfiltered view, matching the spinner's first entry.
                        loadRankings("TODOS");
                        pbRankValor.setVisibility(View.GONE);
                        pbRankQtd.setVisibility(View.GONE);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null && getView() != null) {
                    getActivity().runOnUiThread(() -> {
                        pbRankValor.setVisibility(View.GONE);
                        pbRankQtd.setVisibility(View.GONE);
                        // A timeout gets its own retry message; every other failure shows a
                        // generic error in both empty-state views.
                        if (e instanceof SocketTimeoutException) {
                            tvRankValorSemDados.setText("Timeout na requisição. Tente novamente.");
                            tvRankQtdSemDados.setText("Timeout na requisição. Tente novamente.");
                        } else {
                            tvRankValorSemDados.setText("Erro ao carregar os dados.");
                            tvRankQtdSemDados.setText("Erro ao carregar os dados.");
                        }
                        tvRankValorSemDados.setVisibility(View.VISIBLE);
                        tvRankQtdSemDados.setVisibility(View.VISIBLE);
                        // Empty adapters replace whatever the previous range showed, so the error
                        // text never appears beside old rankings.
                        rankByValueAdapter = new ProdRankAdapter(getContext(), new ArrayList<>());
                        rankByQuantityAdapter = new ProdRankAdapter(getContext(), new ArrayList<>());
                        recyclerViewRankByValue.setAdapter(rankByValueAdapter);
                        recyclerViewRankByQuantity.setAdapter(rankByQuantityAdapter);
                    });
                }
            }
        }).start();
    }


    private void setupSpinner() {
        List<String> categories = new ArrayList<>();
        categories.add("TODOS");
        categories.addAll(ranking.getCategorias());

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_rank_item, categories);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_rank_item);
        spinnerCategoryFilter.setAdapter(spinnerAdapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupView = inflater.inflate(R.layout.spinner_rank, null);
        TextView tvSpinnerTitle = popupView.findViewById(R.id.tvSpinnerTitle);
        tvSpinnerTitle.setText("Filtrar Categoria");

// Set the spinner prompt and background
        spinnerCategoryFilter.setPrompt("Filtrar Categoria");
        spinnerCategoryFilter.setPopupBackgroundResource(R.color.colorSecondaryText); // Custom background color

        spinnerCategoryFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener closes over this call's categories list, so each new fetch replaces
                // both the list and the listener together.
                String selectedCategory = categories.get(position);
                loadRankings(selectedCategory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed
            }
        });
    }


    private void loadRankings(String category) {
        List<ProdutoRank> filteredProducts;

        if (category.equals("TODOS")) {
            filteredProducts = ranking.getProdutos();
        } else {
            filteredProducts = ranking.getProdutos().stream()
                    .filter(product -> product.getCategoria().equals(category))
                    .collect(Collectors.toList());
        }

        // Sorting an ordered stream is stable, so equal values keep the reply's order; e.g. 15
        // matching products give the ten highest values, 4 give all four.
        List<ProdutoRank> topByValue = filteredProducts.stream()
                .sorted(Comparator.comparingDouble(ProdutoRank::getValor).reversed())
                .limit(10)
                .collect(Collectors.toList());

        List<ProdutoRank> topByQuantity = filteredProducts.stream()
                .sorted(Comparator.comparingInt(ProdutoRank::getQuantidade).reversed())
                .limit(10)
                .collect(Collectors.toList());

        // New adapters are built over the new lists instead of changing the existing ones.
        rankByValueAdapter = new ProdRankAdapter(getContext(), topByValue);
        rankByQuantityAdapter = new ProdRankAdapter(getContext(), topByQuantity);

        recyclerViewRankByValue.setAdapter(rankByValueAdapter);
        recyclerViewRankByQuantity.setAdapter(rankByQuantityAdapter);

        // Exibe o aviso de sem dados se a lista estiver vazia
        if (topByValue.isEmpty()) {
            // An empty list after filtering, such as a category with no matching products, shows
            // the no-data view for that list only.
            tvRankValorSemDados.setVisibility(View.VISIBLE);
        } else {
            tvRankValorSemDados.setVisibility(View.GONE);
        }

        if (topByQuantity.isEmpty()) {
            tvRankQtdSemDados.setVisibility(View.VISIBLE);
        } else {
            tvRankQtdSemDados.setVisibility(View.GONE);
        }
    }



}
