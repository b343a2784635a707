/*
 * Android screen that looks up products by code, optionally filtered by category, and offers
 * actions on a chosen result. When the view is created it binds a list adapter to a shared product
 * list, starts one background worker thread, loads the categories into a spinner and focuses the
 * search box. Submitting a search, or changing the category while the box holds text, runs a
 * blocking service call on that worker and posts the reply back to the UI thread. Tapping a
 * product opens a dialog that leads either to a detail lookup or to a label screen. The worker is
 * shut down when the view is destroyed.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.AlteracaoPrecoActivity;
import br.com.garrero.shoeloja_2.activity.GerarEtiquetaActivity;
import br.com.garrero.shoeloja_2.adapter.ProdutoImagemAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.CategoriaProduto;
import br.com.garrero.shoeloja_2.model.CategoriaProdutoResponse;
import br.com.garrero.shoeloja_2.model.ProdutoImagem;
import br.com.garrero.shoeloja_2.model.ProdutoImagemResponse;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AchaProdutoFragment extends Fragment {
    private SearchView svCodigoProduto;
    private Spinner spinnerCategoryFilter;
    private RecyclerView recyclerViewProdutosImagem;
    /**
     * Filled in place with clear and addAll so the adapter, which was given this same list, always
     * sees the current results; it is only changed on the UI thread.
     */
    private final List<ProdutoImagem> listaProdutos = new ArrayList<>();
    private ProdutoImagemAdapter adapter;
    /**
     * A single thread runs the category load and every search one at a time, in the order they
     * were submitted, so a search made before the categories arrive waits behind that load.
     */
    private ExecutorService executorService;
    private ProgressBar pbListaProdutos;
    private TextView tvListaProdutosSemDados;
    private LinearLayout llLoading;
    private TextView tvStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acha_produto, container, false);

        // Find views
        svCodigoProduto = view.findViewById(R.id.svCodigoProduto);
        spinnerCategoryFilter = view.findViewById(R.id.spinnerCategoryFilter);
        recyclerViewProdutosImagem = view.findViewById(R.id.recyclerViewProdutosImagem);
        pbListaProdutos = view.findViewById(R.id.pbListaProdutos);
        tvListaProdutosSemDados = view.findViewById(R.id.tvListaProdutosSemDados);
        llLoading = view.findViewById(R.id.llLoading);
        tvStatus = view.findViewById(R.id.tvStatus);

        // Setup RecyclerView
        adapter = new ProdutoImagemAdapter(listaProdutos, getContext(), this::visualizaProduto);
        recyclerViewProdutosImagem.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewProdutosImagem.setAdapter(adapter);

        // Setup ExecutorService
        executorService = Executors.newSingleThreadExecutor();

        // Load categories
        carregarCategorias();

        // Setup SearchView to open keyboard on fragment create
        setupSearchView();

        return view;
    }

    /**
     * Posting through runOnUiThread lets the worker thread call this too; it does nothing once the
     * fragment has no activity.
     */
    private void showLoading(String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.VISIBLE);
                tvStatus.setText(message);
            });
        }
    }

    private void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.GONE);
            });
        }
    }

    /**
     * The spinner is read here on the UI thread and the text is captured for the worker: "Todas"
     * is sent as it stands, and an empty string is sent while the spinner has no adapter yet.
     */
    private void buscarProduto(String code) {
        String selectedCategory = spinnerCategoryFilter.getSelectedItem() != null ?
                spinnerCategoryFilter.getSelectedItem().toString() : "";

        // Both the list and the empty message stay hidden until the reply decides which one to
        // show.
        showLoading("Buscando produtos...");
        pbListaProdutos.setVisibility(View.VISIBLE);
        recyclerViewProdutosImagem.setVisibility(View.GONE);
        tvListaProdutosSemDados.setVisibility(View.GONE);

        executorService.execute(() -> {
            try {
                ProdutoImagemResponse response = new ProdutoService(getContext()).consultaProdutoImagemSync(code, selectedCategory, getContext());
                // The fragment may have left its activity while the request ran; the reply is
                // then dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    // The fragment may detach between posting and running, so isAdded is checked
                    // again before any view is touched.
                    if (!isAdded()) return;
                    hideLoading();
                    pbListaProdutos.setVisibility(View.GONE);
                    // A null reply, a null product list and an empty product list all show the
                    // empty message; in that case the previous items stay in listaProdutos but the
                    // list view remains hidden.
                    if (response != null && response.getProdutos() != null && !response.getProdutos().isEmpty()) {
                        listaProdutos.clear();
                        listaProdutos.addAll(response.getProdutos());
                        adapter.notifyDataSetChanged();
                        recyclerViewProdutosImagem.setVisibility(View.VISIBLE);
                    } else {
                        tvListaProdutosSemDados.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    hideLoading();
                    pbListaProdutos.setVisibility(View.GONE);
                    // On an error only a toast appears, and neither the list nor the empty message
                    // is made visible again.
                    Utils.toast(getContext(), "Erro: " + e.getMessage());
                });
            }
        });
    }

    private void carregarCategorias() {
        // The filter stays disabled until the category reply arrives without an exception, so no
        // search can be started with an unfilled spinner.
        spinnerCategoryFilter.setEnabled(false);
        showLoading("Carregando categorias...");
        executorService.execute(() -> {
            try {
                CategoriaProdutoResponse response = new ProdutoService(getContext()).consultaCategoriasSync(getContext());
                // The fragment may have left its activity while the request ran; the reply is
                // then dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    hideLoading();
                    pbListaProdutos.setVisibility(View.GONE);
                    spinnerCategoryFilter.setEnabled(true);
                    if (response != null && response.getCategorias() != null) {
                        List<String> categoryDescriptions = new ArrayList<>();
                        // "Todas" is always at position 0, so the real categories start at
                        // position 1: a reply with two categories gives three spinner entries.
                        // Each description is trimmed.
                        categoryDescriptions.add("Todas");
                        for (CategoriaProduto category : response.getCategorias()) {
                            categoryDescriptions.add(category.getDesc().trim());
                        }
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.spinner_rank_item,
                                categoryDescriptions
                        );
                        // The same row layout is used for both the closed spinner and its dropdown
                        // entries.
                        categoryAdapter.setDropDownViewResource(R.layout.spinner_rank_item);
                        spinnerCategoryFilter.setAdapter(categoryAdapter);

                        // Define o título do Spinner
                        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_rank, null);
                        TextView tvTitle = headerView.findViewById(R.id.tvSpinnerTitle);
                        tvTitle.setText("Filtrar Categoria");
                        // The prompt is the title the spinner shows when it opens as a dialog.
                        spinnerCategoryFilter.setPrompt("Filtrar Categoria");
                        spinnerCategoryFilter.setPopupBackgroundResource(R.color.colorSecondaryText);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    hideLoading();
                    pbListaProdutos.setVisibility(View.GONE);
                    Utils.toast(getContext(), "Erro ao carregar categorias: " + e.getMessage());
                });
            }
        });

        // Choosing a category reruns the query that is in the box; while the box is empty, a
        // selection, including the one made when the adapter is first set, starts no search.
        spinnerCategoryFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String code = svCodigoProduto.getQuery().toString().trim();
                if (!code.isEmpty()) {
                    buscarProduto(code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed
            }
        });
    }

    private void setupSearchView() {
        // Expanding the search view and requesting focus puts the cursor in the box as soon as the
        // screen opens.
        svCodigoProduto.setIconified(false);
        svCodigoProduto.requestFocus();
        svCodigoProduto.setImeOptions(EditorInfo.IME_ACTION_SEARCH); // Adiciona o botão de busca
        svCodigoProduto.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                buscarProduto(query);
                hideKeyboard(); // Esconde o teclado ao pesquisar
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so a search runs
                // only on submit.
                return false;
            }
        });
    }

    // Método para esconder o teclado
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        if (view != null) {
            // The window token of the fragment's root view is enough for the input manager to
            // close the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void visualizaProduto(ProdutoImagem produto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Opções do Produto");
        String[] options = {"Visualizar Produto", "Gerar Etiqueta"};
        // The value of which is the index into options, so the case numbers must follow the order
        // of that array.
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: // Visualizar Produto
                    visualizarDetalhesProduto(produto);
                    break;
                case 1: // Gerar Etiqueta
                    abrirTelaEtiqueta(produto);
                    break;
            }
        });
        builder.show();
    }

    private void visualizarDetalhesProduto(ProdutoImagem produto) {
        // The progress dialog opened here is closed in both the success and the failure callbacks.
        Utils.showProgress(getContext(), "Atenção!", "Consultando Produto");
        new ProdutoService(getContext())
                .consultaProdutoEscV2(produto.getCodigo(), new APIResponseAdapter<ProdutoPai>(new APIResponseCallback<ProdutoPai>() {
                    @Override
                    public void onSuccess(ProdutoPai result) {
                        Utils.closeProgress();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(requireContext(), AlteracaoPrecoActivity.class);
                        // The result is sent as an extra, and the flag is false on this path.
                        intent.putExtra("produto", result);
                        intent.putExtra("alteracaoPreco", false);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String message) {
                        Utils.closeProgress();
                        Utils.toast(getContext(), message);
                    }
                }));
    }

    private void abrirTelaEtiqueta(ProdutoImagem produto) {
        Intent intent = new Intent(requireContext(), GerarEtiquetaActivity.class);
        // The receiving screen reads these values under the keys codigo, nome and preco, so those
        // names must stay the same on both sides.
        intent.putExtra("codigo", produto.getCodigo());
        intent.putExtra("nome", produto.getNome());
        intent.putExtra("preco", produto.getPreco());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown refuses new tasks but lets a task already running finish, and such a task
        // checks getActivity and isAdded before it touches any view.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
