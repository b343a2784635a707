/*
 * Shows one shoe's stock in a store. The user types, scans or picks a product code from today's
 * history, the code's length is checked (4, 9, 12, 13 or 14 characters), and the parent product is
 * looked up through ProdutoService. A found product fills the detail panel. A background task then
 * fetches the store's stock rows, which montaCardGrade merges into the product's colours and sizes
 * to build the colour grid and the pair total, and a second call loads similar products for the
 * typed size. When the fragment is opened with a product in its arguments, the search row and the
 * similar panel are hidden and that product is shown directly. The product, the price-change flag,
 * the negative-stock flag and the group survive recreation under the same bundle keys the
 * arguments use.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.CustomScannerActivity;
import br.com.garrero.shoeloja_2.adapter.ProdutoCorAdapter;
import br.com.garrero.shoeloja_2.adapter.ProdutoSimilarAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.Grupo;
import br.com.garrero.shoeloja_2.model.ProdutoFilho;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.model.ProdutoSimilar;
import br.com.garrero.shoeloja_2.model.ProdutoSimilarResponse;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.SearchHistoryManager;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsultaEstoqueFragment extends BaseFragment {

    /**
     * Accepted by onActivityResult, alongside IntentIntegrator.REQUEST_CODE, as a request code
     * that carries a scan result.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;

    /**
     * These four keys are read from the fragment arguments in onCreateView and reused by
     * onSaveInstanceState and onActivityCreated, so a caller and a restore use the same names.
     */
    private final String PRODUTO_KEY = "produto";
    private final String ALTERACAO_PRECO_KEY = "alteracaoPreco";
    private final String GRUPO_KEY = "grupo";
    private final String PRODUTO_NEGATIVO_KEY = "produto_negativo";

    /**
     * Both start true and are set false only when the arguments carry a product. They decide
     * whether the code search row and the similar-products panel are shown.
     */
    private boolean isPesquisa = true;
    private boolean iSimilarPrd = true;
    /**
     * When true, showInfoProduto prints the group passed in the arguments instead of the product's
     * own group, so grupo must then be non-null.
     */
    private boolean isAlteracaoPreco = false;
    /**
     * Switches montaCardGrade to count and keep only the sizes with negative stock.
     */
    private boolean isProdutoNegativo = false;
    /**
     * Gates writing the pair total to tvQntPares in montaCardGrade; nothing in this class changes
     * it.
     */
    private boolean lPai = true;

    /**
     * The product on screen. showInfoProduto sets it on success and clears it when a lookup finds
     * nothing, and it is the value saved on rotation.
     */
    private ProdutoPai produtoPai;
    private Grupo grupo;

    private TextView tvCodigoPai;
    private TextView tvSemProduto;
    private TextView tvDescricao;
    private TextView tvGrupo;
    private TextView tvMarca;
    private TextView tvCodResumido;
    private TextView tvTamanhos;
    private TextView tvQntPares;
    private TextView tvPrecoDe;
    private TextView tvPrecoPor;
    private TextView tvPrecoShoeCard;
    private TextView tvProdutoSemEstoque;
    private EditText etTamanhoProduto;
    private PhotoView photoView;

    private NestedScrollView nscInfoProduto;

    private RecyclerView rvCores;
    private SearchView svCodigoProduto;

    private SearchHistoryManager searchHistoryManager;
    private ArrayAdapter<String> searchHistoryAdapter;
    /**
     * Backing list of searchHistoryAdapter; updateSearchHistoryAdapter refills this same list in
     * place so the adapter sees the change.
     */
    private List<String> searchHistoryList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulta_estoque, container, false);
        setHasOptionsMenu(true);

        // History is loaded before the views so that setupSearchViewWithHistory can attach the
        // adapter further down.
        searchHistoryManager = new SearchHistoryManager(requireContext());
        searchHistoryList = new ArrayList<>(searchHistoryManager.getTodayHistory());
        searchHistoryAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                searchHistoryList
        );

        // A product in the arguments turns the screen into a read-only view of that product, with
        // no code search and no similar products.
        if (getArguments() != null) {
            this.produtoPai = getArguments().getParcelable(PRODUTO_KEY);
            this.isAlteracaoPreco = getArguments().getBoolean(ALTERACAO_PRECO_KEY);
            this.isProdutoNegativo = getArguments().getBoolean(PRODUTO_NEGATIVO_KEY);
            this.grupo = getArguments().getParcelable(GRUPO_KEY);
            if (this.produtoPai != null) {
                this.isPesquisa = false;
                this.iSimilarPrd = false;
            }
        }

        LinearLayout llPesquisaCodigo = view.findViewById(R.id.llPesquisaCodigo);
        LinearLayout lSimilarPrd = view.findViewById(R.id.lSimilarPrd);
        llPesquisaCodigo.setVisibility(isPesquisa ? View.VISIBLE : View.GONE);
        lSimilarPrd.setVisibility(iSimilarPrd ? View.VISIBLE : View.GONE);

        tvCodigoPai = view.findViewById(R.id.tvCodigoPai);
        tvSemProduto = view.findViewById(R.id.tvSemProduto);
        tvDescricao = view.findViewById(R.id.tvDescricao);
        tvGrupo = view.findViewById(R.id.tvGrupo);
        tvMarca = view.findViewById(R.id.tvMarca);
        tvCodResumido = view.findViewById(R.id.tvCodResumido);
        tvTamanhos = view.findViewById(R.id.tvTamanhos);
        tvQntPares = view.findViewById(R.id.tvQntPares);
        tvPrecoDe = view.findViewById(R.id.tvPrecoDe);
        tvPrecoPor = view.findViewById(R.id.tvPrecoPor);
        tvPrecoShoeCard = view.findViewById(R.id.tvPrecoShoeCard);
        tvProdutoSemEstoque = view.findViewById(R.id.tvProdutoSemEstoque);
        etTamanhoProduto = view.findViewById(R.id.etTamanhoProduto);
        photoView = view.findViewById(R.id.ivFotoProduto);
        nscInfoProduto = view.findViewById(R.id.nscInfoProduto);

        svCodigoProduto = view.findViewById(R.id.svCodigoProduto);
        // Focus goes to the search box, but the box stays focusable only in search mode.
        svCodigoProduto.requestFocusFromTouch();
        svCodigoProduto.setFocusable(isPesquisa);

        setupSearchViewWithHistory();

        ImageButton ibPesquisaCamera = view.findViewById(R.id.ibPesquisaCamera);
        // Opens the barcode scanner for CODE_128 codes only; the result comes back through
        // onActivityResult.
        ibPesquisaCamera.setOnClickListener(v -> IntentIntegrator.forSupportFragment(ConsultaEstoqueFragment.this)
                .setDesiredBarcodeFormats(IntentIntegrator.CODE_128)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class)
                .setBeepEnabled(false)
                .initiateScan());

        rvCores = view.findViewById(R.id.rvCores);
        rvCores.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCores.setItemAnimator(new DefaultItemAnimator());

        etTamanhoProduto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Typing a size re-runs the product lookup for the code already in the search box, so
            // the similar-products call that follows uses this size instead of the default.
            @Override
            public void afterTextChanged(Editable s) {
                final String codigoProduto = svCodigoProduto.getQuery().toString().toUpperCase().trim();
                String tamanhoProduto = s.toString().trim();

                // A new search (performSearch) clears this field, which fires this watcher again; the
                // two-character minimum turns that re-entry into a no-op instead of a repeat
                // query.
                if (!tamanhoProduto.isEmpty() && tamanhoProduto.length() >= 2) {
                    // Same length rule as the search box: a 9-character code with size 38 runs the
                    // lookup, while an 8-character code only shows the toast.
                    if (codigoProduto.length() == 4 || codigoProduto.length() == 9 ||
                            codigoProduto.length() == 12 || codigoProduto.length() == 13 ||
                            codigoProduto.length() == 14) {

                        limparDadosAnteriores();
                        Utils.showProgress(getContext(), "Atenção...", "Consultando produto...");

                        new ProdutoService(getContext()).consultaProdutoEscV2(
                                codigoProduto, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
                                    @Override
                                    public void onSuccess(ProdutoPai response) {
                                        Utils.closeProgress();
                                        showInfoProduto(response);

                                        // The code enters the history after any successful
                                        // response, even when that response is null.
                                        searchHistoryManager.addSearchQuery(codigoProduto);
                                        updateSearchHistoryAdapter();
                                        if (response != null) consultaProdutosSimilares(response.codigo);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Utils.closeProgress();
                                    }
                                }));
                    } else {
                        Utils.toast(getContext(), "Código incompleto!");
                    }
                }
            }
        });

        // getView() is still null here, so the similar panel keeps the visibility chosen from the
        // arguments above; only the text fields, the photo and the grid are reset.
        limparDadosAnteriores();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the product passed in the arguments; on a restore, onActivityCreated may then
        // replace it with the saved one.
        if (this.produtoPai != null) {
            showInfoProduto(this.produtoPai);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        // The clear-history item is added in code rather than from the menu resource, and it is
        // never shown as an action icon.
        menu.add(0, R.id.action_clear_history, 0, "Limpar Histórico")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
            return true;
        } else if (item.getItemId() == R.id.action_clear_history) {
            clearSearchHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the same four values as the arguments so that onActivityCreated can rebuild the
     * screen.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(PRODUTO_KEY, this.produtoPai);
        outState.putBoolean(ALTERACAO_PRECO_KEY, this.isAlteracaoPreco);
        outState.putBoolean(PRODUTO_NEGATIVO_KEY, this.isProdutoNegativo);
        outState.putParcelable(GRUPO_KEY, this.grupo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored values override those from the arguments. Showing the product again rebuilds
        // the grid, which montaCardGrade tolerates by zeroing the quantities before merging.
        if (savedInstanceState != null) {
            this.produtoPai = savedInstanceState.getParcelable(PRODUTO_KEY);
            this.isAlteracaoPreco = savedInstanceState.getBoolean(ALTERACAO_PRECO_KEY);
            this.isProdutoNegativo = savedInstanceState.getBoolean(PRODUTO_NEGATIVO_KEY);
            this.grupo = savedInstanceState.getParcelable(GRUPO_KEY);
            if (this.produtoPai != null) {
                showInfoProduto(this.produtoPai);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Ignores results from any other activity this fragment started.
        if (!(requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE)) return;

        IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

        // No content means the scan was cancelled or the scanner could not use the camera; only
        // the camera case is reported.
        if (scanResult.getContents() == null) {
            Intent originalIntent = scanResult.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Utils.toast(getContext(), "Sem permissão para o uso da camera!");
            }
        } else {
            // Submitting the query sends the scanned code through onQueryTextSubmit, so it gets
            // the same length check as a typed code.
            svCodigoProduto.setQuery(scanResult.getContents(), true);
        }
    }

    /**
     * Fills the detail panel for a found product, or switches to the empty message for null.
     * Nothing happens while the fragment is detached, since getString and Glide need a live host.
     */
    private void showInfoProduto(ProdutoPai produto) {
        if (getActivity() != null && isAdded()) {
            if (produto != null) {
                this.produtoPai = produto;
                tvCodigoPai.setText(produto.codigo);
                tvDescricao.setText(produto.descricao);

                if (!isAlteracaoPreco) {
                    // The group reads as its code plus its description, formatted by a string
                    // resource.
                    tvGrupo.setText(getString(R.string.frag_cp_descGrupo, produto.grupo.codigo, produto.grupo.descricao));
                } else {
                    tvGrupo.setText(grupo.descricao);
                }

                tvPrecoDe.setText(MaskUtils.addMaskMoney(produto.precoAnterior));
                tvPrecoPor.setText(MaskUtils.addMaskMoney(produto.precoAtual));
                tvPrecoShoeCard.setText(MaskUtils.addMaskMoney(produto.precoGarrero));

                tvMarca.setText(produto.marca);
                tvCodResumido.setText(produto.codigoResumido);
                tvTamanhos.setText(getString(R.string.frag_cp_descTamanho, produto.tamanhoMenor, produto.tamanhoMaior));

                // The photo URL drops the code's first character and appends .JPG; the placeholder
                // image also stands in when loading fails.
                Glide.with(this)
                        .load(Utils.getUrlFotoProduto() + produto.codigo.substring(1) + ".JPG")
                        .apply(new RequestOptions()
                                .error(R.drawable.sem_foto)
                                .placeholder(R.drawable.sem_foto)
                                .fitCenter()
                                .override(800, 400)
                        )
                        .into(photoView);

                tvSemProduto.setVisibility(View.GONE);
                nscInfoProduto.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                // Logs a ConsultaProduto analytics event tagged with the store code.
                bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                bundle.putString("Consulta", "Ok");
                mFirebaseAnalytics.logEvent("ConsultaProduto", bundle);

                // Stock rows come from a background task; the arguments go in the order code,
                // list, colours, which is the order doInBackground casts them in.
                new ConsultaProdutoLojaTask().execute(produto.codigo, rvCores, produto.cores);
            } else {
                this.produtoPai = null;
                nscInfoProduto.setVisibility(View.GONE);
                tvSemProduto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Merges the store's stock rows into the product's colour and size tree, totals the pairs and
     * prunes empty entries before handing the colours to ProdutoCorAdapter. It mutates the Cor and
     * ProdutoFilho lists it is given.
     */
    private void montaCardGrade(RecyclerView rvCores, List<ProdutoFilho> produtoList, List<Cor> coresList) {
        int qntPares = 0;

        if (coresList != null) {
            // When the stock call failed or returned nothing, the quantities already inside the
            // colours are kept and totalled as they are.
            if (produtoList != null && !produtoList.isEmpty()) {
                // The stock rows replace what the colours held, so showing the same product again
                // (after a rotation, say) does not add them twice.
                for (Cor cor : coresList) {
                    for (ProdutoFilho produtoFinal : cor.produtoFilho) {
                        produtoFinal.quantidade = 0;
                    }
                }

                for (ProdutoFilho produto : produtoList) {
                    for (Cor cor : coresList) {
                        // A stock row's trimmed code holds the colour at positions 9–10 and the
                        // size at 11–12, matched against Cor.codigo and ProdutoFilho.codigo, so
                        // each row code needs at least 13 characters after trimming.
                        if (cor.codigo.equals(produto.codigo.trim().substring(9, 11))) {
                            for (ProdutoFilho produtoFinal : cor.produtoFilho) {
                                if (produtoFinal.codigo.equals(produto.codigo.trim().substring(11, 13))) {
                                    // Two stock rows for the same colour and size sum up, e.g. 3
                                    // and 2 give 5.
                                    produtoFinal.quantidade = (produtoFinal.quantidade + produto.quantidade);
                                }
                            }
                        }
                    }
                }
            }

            for (Cor cor : coresList) {
                for (ProdutoFilho df : cor.produtoFilho) {
                    // In negative mode only deficits count: sizes holding 3, -1 and 2 pairs total
                    // -1 instead of 4.
                    if (isProdutoNegativo && df.quantidade < 0) {
                        qntPares += df.quantidade;
                    } else if (!isProdutoNegativo) {
                        qntPares += df.quantidade;
                    }
                }
            }
        }

        if (lPai) tvQntPares.setText(String.valueOf(qntPares));

        // A zero total, even one coming from 2 and -2, shows the out-of-stock message. coresList
        // is non-null whenever this branch runs, because only the loops above change the total.
        if (qntPares != 0) {

            for (Cor cor : coresList) {
                Iterator<ProdutoFilho> produtoFinal = cor.produtoFilho.iterator();
                while (produtoFinal.hasNext()) {
                    ProdutoFilho df = produtoFinal.next();
                    // Drops empty sizes and, in negative mode, every size that is not negative.
                    if (df.quantidade == 0 || (isProdutoNegativo && df.quantidade >= 0)) {
                        produtoFinal.remove();
                    }
                }
            }

            Iterator<Cor> cor = coresList.iterator();
            while (cor.hasNext()) {
                int qntCor = 0;
                for (ProdutoFilho df : cor.next().produtoFilho) {
                    qntCor += df.quantidade;
                }
                // A colour whose remaining sizes cancel out, such as 2 and -2, is dropped as well.
                if (qntCor == 0) {
                    cor.remove();
                }
            }

            // Only the pruned colours reach the adapter, so the grid lists just the sizes that
            // passed the filters.
            rvCores.setAdapter(new ProdutoCorAdapter(getContext(), coresList, null));
            rvCores.setVisibility(View.VISIBLE);
            tvProdutoSemEstoque.setVisibility(View.GONE);

        } else {
            rvCores.setVisibility(View.GONE);
            tvProdutoSemEstoque.setVisibility(View.VISIBLE);
        }
        // Focus leaves the search box once the grid is built.
        svCodigoProduto.clearFocus();
    }

    /**
     * Loads the products similar to the given parent code and fills the horizontal list, hiding
     * the panel when there are none or the call fails.
     */
    private void consultaProdutosSimilares(String codigoProduto) {
        if (getContext() == null || getView() == null) return;

        Utils.showProgress(getContext(), "Aguarde...", "Carregando produto!");

        // 99 is sent when no size was typed. performSearch empties the size box first, so searches
        // from the search box send 99 and only the size watcher sends a real size.
        String tamanhoReferencia = "99";

        if (etTamanhoProduto != null) {
            String tamanhoDigitado = etTamanhoProduto.getText().toString().trim();
            if (!tamanhoDigitado.isEmpty()) {
                tamanhoReferencia = tamanhoDigitado;
            }
        }

        new ProdutoService(getContext()).consultaProdutosSimilaresAPI(codigoProduto, tamanhoReferencia, new APIResponseAdapter<>(new APIResponseCallback<ProdutoSimilarResponse>() {
            @Override
            public void onSuccess(ProdutoSimilarResponse response) {
                try {
                    // The view may be gone if the user left the screen before the response arrived
                    if (getView() == null) {
                        return;
                    }
                    if (response != null && response.produtos != null && !response.produtos.isEmpty()) {
                        processarProdutosSimilares(response.produtos);
                        getView().findViewById(R.id.lSimilarPrd).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.lSimilarPrd).setVisibility(View.GONE);
                    }
                } finally {
                    // The progress dialog closes even if filling the list throws.
                    Utils.closeProgress();
                }
            }

            @Override
            public void onFailure(String message) {
                try {
                    if (getView() != null) {
                        getView().findViewById(R.id.lSimilarPrd).setVisibility(View.GONE);
                    }
                    // The failure message is shown whether or not the view still exists.
                    Utils.toast(getContext(), "Não foi possível carregar produtos similares");
                } finally {
                    Utils.closeProgress();
                }
            }
        }));
    }

    /**
     * getView() must be non-null here; the only caller checks it just before calling.
     */
    private void processarProdutosSimilares(List<ProdutoSimilar> produtosSimilares) {
        if (produtosSimilares == null || produtosSimilares.isEmpty()) {
            getView().findViewById(R.id.lSimilarPrd).setVisibility(View.GONE);
            return;
        }

        RecyclerView rvSimilares = getView().findViewById(R.id.rvSimilares);
        // Similar products scroll sideways, unlike the vertical colour grid.
        rvSimilares.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        ProdutoSimilarAdapter adapter = new ProdutoSimilarAdapter(getContext(), produtosSimilares);
        rvSimilares.setAdapter(adapter);

        getView().findViewById(R.id.lSimilarPrd).setVisibility(View.VISIBLE);
    }

    /**
     * Resets the detail panel to the no-product state and detaches the colour grid, so stale stock
     * does not stay visible while a new lookup runs.
     */
    private void limparDadosAnteriores() {
        tvCodigoPai.setText("");
        tvDescricao.setText("");
        tvGrupo.setText("");
        tvMarca.setText("");
        tvCodResumido.setText("");
        tvTamanhos.setText("");
        tvQntPares.setText("");
        tvPrecoDe.setText("");
        tvPrecoPor.setText("");
        tvPrecoShoeCard.setText("");
        tvProdutoSemEstoque.setVisibility(View.GONE);
        photoView.setImageResource(R.drawable.sem_foto);
        nscInfoProduto.setVisibility(View.GONE);
        tvSemProduto.setVisibility(View.VISIBLE);

        if (rvCores.getAdapter() != null) {
            rvCores.setAdapter(null);
        }

        // During onCreateView the root view is not yet returned, so this step only takes effect on
        // later searches.
        if (getView() != null) {
            getView().findViewById(R.id.lSimilarPrd).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the store's stock rows off the main thread and hands them to montaCardGrade. Errors
     * become a message instead of being thrown.
     */
    private class ConsultaProdutoLojaTask extends AsyncTask<Object, Void, List<ProdutoFilho>> {
        private String erro;
        private String produtoCodigo = "";
        private RecyclerView rvCores;
        private List<Cor> coresProduto = new ArrayList<>();
        /**
         * Set false only for BloqAppException, which then ends the app after its message is shown.
         */
        private boolean appOk = true;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Atualizando saldo!");
        }

        @Override
        protected List<ProdutoFilho> doInBackground(Object... params) {
            produtoCodigo = (String) params[0];
            rvCores = (RecyclerView) params[1];
            coresProduto = (List<Cor>) params[2];
            try {
                // Waits half a second before sending the stock request.
                Thread.sleep(500);
                return ProdutoService.consultaEstoqueProdutoLoja(getContext(), produtoCodigo);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException s) {
                erro = "Falha ao acessar o servidor da Loja!";
            } catch (BloqAppException ba) {
                appOk = false;
                erro = ba.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ProdutoFilho> produtos) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getContext(), erro);
                // sairApp runs after the toast, so the block message is shown before the app
                // closes.
                if (!appOk) sairApp();
            }
            // Runs even after an error, with a null list, so the grid is then built from the
            // colours' existing quantities.
            montaCardGrade(rvCores, produtos, coresProduto);
        }
    }

    private void setupSearchViewWithHistory() {
        // Finds the SearchView's internal text box by its platform id to attach the history
        // dropdown; if the box is not found, search still works without suggestions.
        int searchSrcTextId = svCodigoProduto.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchAutoComplete = svCodigoProduto.findViewById(searchSrcTextId);

        if (searchAutoComplete != null) {
            searchAutoComplete.setAdapter(searchHistoryAdapter);
            // Suggestions appear after a single typed character.
            searchAutoComplete.setThreshold(1);
            searchAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                String selectedItem = searchHistoryAdapter.getItem(position);
                if (selectedItem != null) {
                    svCodigoProduto.setQuery(selectedItem, false);
                    // setQuery with submit false does not reach onQueryTextSubmit, so the search
                    // is started explicitly.
                    performSearch(selectedItem);
                }
            });
        }

        svCodigoProduto.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String codigoProduto = query.toUpperCase().trim();

                if (codigoProduto.length() != 4 && codigoProduto.length() != 9 &&
                        codigoProduto.length() != 12 && codigoProduto.length() != 13 &&
                        codigoProduto.length() != 14) {
                    Utils.toast(getContext(), "Código incompleto!");
                    // Returning true consumes the submit, so nothing else handles an invalid code.
                    return true;
                }

                performSearch(codigoProduto);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String query = newText.toUpperCase().trim();

                // The dropdown is refreshed from stored history on every keystroke, not filtered
                // by the typed text here.
                updateSearchHistoryAdapter();

                // A search also starts as soon as the typed text reaches a valid length, so typing
                // a 12-character code passes lengths 4 and 9 and starts a lookup at each.
                if (query.length() == 4 || query.length() == 9 || query.length() == 12 ||
                        query.length() == 13 || query.length() == 14) {
                    performSearch(query);
                }
                return false;
            }
        });
    }

    /**
     * Shared entry point for the search box, history picks and valid-length typing; blank codes
     * are ignored.
     */
    private void performSearch(String codigoProduto) {
        if (codigoProduto == null || codigoProduto.trim().isEmpty()) {
            return;
        }

        // Clearing the size first means the later similar-products call falls back to size 99, and
        // the size watcher it triggers does nothing for an empty field.
        etTamanhoProduto.setText("");
        limparDadosAnteriores();
        Utils.showProgress(getContext(), "Atenção...", "Consultando produto...");

        new ProdutoService(getContext()).consultaProdutoEscV2(
                codigoProduto, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
                    @Override
                    public void onSuccess(ProdutoPai response) {
                        Utils.closeProgress();
                        showInfoProduto(response);

                        // ✅ Adiciona ao histórico após consulta bem-sucedida
                        searchHistoryManager.addSearchQuery(codigoProduto);
                        updateSearchHistoryAdapter();

                        // Similar products are looked up by the code the server returned, not by
                        // the typed one.
                        if (response != null) consultaProdutosSimilares(response.codigo);
                    }

                    @Override
                    public void onFailure(String message) {
                        Utils.closeProgress();
                    }
                }));
    }

    /**
     * Replaces the dropdown contents with today's history from SearchHistoryManager.
     */
    private void updateSearchHistoryAdapter() {
        searchHistoryList.clear();
        searchHistoryList.addAll(searchHistoryManager.getTodayHistory());
        searchHistoryAdapter.notifyDataSetChanged();
    }

    private void filterSearchHistory(String query) {
        searchHistoryAdapter.clear();
        searchHistoryAdapter.addAll(searchHistoryManager.getTodayHistory());
        searchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the stored history and the dropdown, then confirms with a toast.
     */
    public void clearSearchHistory() {
        searchHistoryManager.clearHistory();
        updateSearchHistoryAdapter();
        Utils.toast(getContext(), "Histórico de pesquisas limpo!");
    }
}
