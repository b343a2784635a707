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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsRankProdGeralFragment extends BaseFragment {

    /**
     * Period bounds, both starting at now; the fetch thread reads these fields when it runs rather
     * than copies taken at start.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    /**
     * Nothing here adds to these lists; loadRankingData clears them and wraps them in fresh
     * adapters to show empty lists while loading.
     */
    private final List<ProdutoRank> rankByValueList = new ArrayList<>();
    private final List<ProdutoRank> rankByQuantityList = new ArrayList<>();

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
     * Written by the fetch thread and read on the UI thread by setupSpinner and loadRankings,
     * which need it non-null.
     */
    private Ranking ranking;

    public AnalyticsRankProdGeralFragment() {
        // Required empty public constructor
    }

    public static AnalyticsRankProdGeralFragment newInstance() {
        return new AnalyticsRankProdGeralFragment();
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
        inflater.inflate(R.menu.menu_extrato, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if (id == R.id.action_filter) {
            // Hands the current bounds to the dialog, with atualizaData as the callback for the
            // chosen pair.
            ExtratoDataDialog.show(getChildFragmentManager(),dataDe,dataAte, this::atualizaData);
        }
        // Each item still reaches the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void atualizaData(Calendar deData, Calendar ateData) {
        // Stored before the new fetch starts, so its thread reads the updated bounds.
        dataDe = deData;
        dataAte = ateData;
        loadRankingData(); // Atualiza o ranking com as novas datas
    }


    /**
     * Empties the lists behind the adapters created in onCreateView, puts those empty adapters
     * back in place of the previous range's, and shows the progress bars.
     */
    private void loadRankingData() {
        // Cleared before the UI reset is posted, so the adapters built there wrap empty lists.
        rankByValueList.clear();
        rankByQuantityList.clear();

        // When called from onCreateView this runs on the main thread, where runOnUiThread executes
        // the block at once, before the fetch thread starts.
        getActivity().runOnUiThread(() -> {
            recyclerViewRankByValue.setAdapter(new ProdRankAdapter(getContext(), rankByValueList));
            recyclerViewRankByQuantity.setAdapter(new ProdRankAdapter(getContext(), rankByQuantityList));
            pbRankValor.setVisibility(View.VISIBLE);
            pbRankQtd.setVisibility(View.VISIBLE);
            tvRankValorSemDados.setVisibility(View.GONE);
            tvRankQtdSemDados.setVisibility(View.GONE);
        });

        // Network work happens off the main thread; each started fetch writes ranking and posts
        // its own UI update, with no check tying a reply to the range current when it arrives.
        new Thread(() -> {
            try {
                // Blocking call; any exception jumps to the catch, which leaves ranking as it was.
                ranking = RankingService.getRankingProdEsc(getContext(),
                        Utils.convertCalendarToString(dataDe),
                        Utils.convertCalendarToString(dataAte));

                // Skips the UI update when the fragment has lost its activity or its view while
                // waiting.
                if (getActivity() != null && getView() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Must run after ranking is set, since the categories are built from it.
                        setupSpinner();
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
                        // The no-data views are shown with whatever text they already hold; this
                        // path sets no message of its own.
                        tvRankValorSemDados.setVisibility(View.VISIBLE);
                        tvRankQtdSemDados.setVisibility(View.VISIBLE);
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
                // Reads from the list captured by this setupSpinner call, built from the ranking
                // current at that time.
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

        // Sorting an ordered stream is stable, so ties keep the reply's order; e.g. 3 matching
        // products show all three, 25 show the ten highest.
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
            // An empty list after filtering, for instance a category with no products, shows the
            // no-data view for that list only.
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
