/*
 * Looks up a product by a typed or scanned code, shows its details and photo, then loads its sales
 * metrics and per-size performance for a chosen date range. A valid query clears the screen and
 * calls consultarProduto, whose service reply fills the details through exibirDadosProduto and
 * then starts MetricasProdutoTask, which fills the metrics and the size list back on the main
 * thread. The replies share codigoConsultado, so only the newest look-up reaches the screen.
 * dataDe and dataAte set the range that each metrics load uses, and the filter dialog changes
 * them. Scanned codes are written into the search view with submit, so they pass the same checks
 * as typed ones.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.CustomScannerActivity;
import br.com.garrero.shoeloja_2.adapter.AnalyticsGradeAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.ExtratoDataDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.GradePerformance;
import br.com.garrero.shoeloja_2.model.MetricasProduto;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.service.CategoriaService;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AnalyticsProdPerformanceFragment extends BaseFragment {

    /**
     * onActivityResult parses scan results that arrive with either this code or the scanner
     * library's own request code.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;

    /**
     * Start and end of the metrics range, both set to the creation time at first; atualizaData
     * replaces them rather than mutating them, and each MetricasProdutoTask reads them when it
     * runs.
     */
    private Calendar dataDe = Calendar.getInstance();
    private Calendar dataAte = Calendar.getInstance();

    private SearchView svCodigoProduto;
    // The code of the latest product look-up; earlier replies are dropped.
    private String codigoConsultado;
    private TextView tvSemProduto, tvDescricao, tvCodigoPai, tvGrupo, tvTamanhos, tvEstoque, tvQuantidade, tvValorVendido, tvParticipacao;
    private TextView tvPrecoDe, tvPrecoPor, tvPrecoShoeCard, tv_valor_categ, tvCodResumido, tvRank, tvMarca;
    private PhotoView ivFotoProduto;
    private ProgressBar pbGrades;
    private TextView tvSemDadosGrades;
    private RecyclerView rvGradesPerformance;
    private FloatingActionButton ibPesquisaCamera;
    private NestedScrollView nscInfoProduto;

    public static AnalyticsProdPerformanceFragment newInstance() {
        return new AnalyticsProdPerformanceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the filter item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics_prod_performance, container, false);

        // Order matters: views must be found before the setup methods and limparDadosAnteriores
        // touch them, and the last call opens the screen in its empty "no product" state.
        initViews(v);
        setupRecyclerView();
        setupSearchView();
        setupCameraButton();

        limparDadosAnteriores();

        return v;
    }

    private void initViews(View v) {
        svCodigoProduto = v.findViewById(R.id.svCodigoProduto);
        nscInfoProduto = v.findViewById(R.id.nscInfoProduto);

        tvSemProduto = v.findViewById(R.id.tvSemProduto);
        tvDescricao = v.findViewById(R.id.tvDescricao);
        tvCodigoPai = v.findViewById(R.id.tvCodigoPai);
        tvGrupo = v.findViewById(R.id.tvGrupo);
        tvMarca = v.findViewById(R.id.tvMarca);
        tvCodResumido = v.findViewById(R.id.tvCodResumido);
        tvTamanhos = v.findViewById(R.id.tvTamanhos);

        tvPrecoDe = v.findViewById(R.id.tvPrecoDe);
        tvPrecoPor = v.findViewById(R.id.tvPrecoPor);
        tvPrecoShoeCard = v.findViewById(R.id.tvPrecoShoeCard);

        tvEstoque = v.findViewById(R.id.tvEstoque);
        tvQuantidade = v.findViewById(R.id.tvQuantidade);
        tvValorVendido = v.findViewById(R.id.tvValorVendido);
        tvParticipacao = v.findViewById(R.id.tvParticipacao);

        tv_valor_categ = v.findViewById(R.id.tv_valor_categ);
        tvRank = v.findViewById(R.id.tvRank);

        ivFotoProduto = v.findViewById(R.id.ivFotoProduto);

        rvGradesPerformance = v.findViewById(R.id.rvGradesPerformance);
        pbGrades = v.findViewById(R.id.pbGrades);
        tvSemDadosGrades = v.findViewById(R.id.tvSemDadosGrades);

        ibPesquisaCamera = v.findViewById(R.id.ibPesquisaCamera);
    }

    private void setupRecyclerView() {
        rvGradesPerformance.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupSearchView() {
        svCodigoProduto.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Upper-casing and trimming happen before the length check, so " ab12 " counts as
                // the four-character code AB12.
                String codigo = query.toUpperCase().trim();
                if (isCodigoValido(codigo)) {
                    limparDadosAnteriores();
                    Utils.showProgress(getContext(), "Aten\u00e7\u00e3o...", "Consultando produto...");
                    consultarProduto(codigo);
                    esconderTeclado();
                } else {
                    Utils.toast(getContext(), "C\u00f3digo incompleto!");
                }
                // Returning true tells SearchView the submit was handled, whether or not the code
                // was valid, so no default search action runs.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                String codigo = query.toUpperCase().trim();
                // Every keystroke is checked, so a look-up starts as soon as the text reaches an
                // accepted length; typing a 13-character code fires at 4, 9, 12 and 13 characters,
                // and only the last reply is kept.
                if (isCodigoValido(codigo)) {
                    limparDadosAnteriores();
                    Utils.showProgress(getContext(), "Aten\u00e7\u00e3o...", "Consultando produto...");
                    consultarProduto(codigo);
                    esconderTeclado();
                    return true;
                }
                return false;
            }
        });

        // Expands the field and gives it focus so the user can type without tapping first.
        svCodigoProduto.setIconified(false);
        svCodigoProduto.requestFocusFromTouch();
        svCodigoProduto.setQueryHint("Digite o c\u00f3digo do produto");
    }

    private boolean isCodigoValido(String codigo) {
        int length = codigo.length();
        // Only these five lengths pass; an empty string or a 5-character code is rejected.
        return length == 4 || length == 9 || length == 12 || length == 13 || length == 14;
    }

    private void esconderTeclado() {
        // getActivity() is used directly, so this needs the fragment attached to an activity when
        // called.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && svCodigoProduto != null) {
            inputMethodManager.hideSoftInputFromWindow(svCodigoProduto.getWindowToken(), 0);
        }
    }

    private void setupCameraButton() {
        ibPesquisaCamera.setOnClickListener(v -> {
            // Scans CODE_128 barcodes only, with no beep, in any orientation, using
            // CustomScannerActivity as the camera screen; forSupportFragment routes the result to
            // this fragment's onActivityResult.
            IntentIntegrator.forSupportFragment(this)
                    .setDesiredBarcodeFormats(IntentIntegrator.CODE_128)
                    .setOrientationLocked(false)
                    .setCaptureActivity(CustomScannerActivity.class)
                    .setBeepEnabled(false)
                    .initiateScan();
        });
    }

    private void consultarProduto(String codigo) {
        // The dialog is opened here too so that look-ups from atualizaData also show progress;
        // onFailure closes it, or the metrics task does on success.
        Utils.showProgress(getContext(), "Aguarde", "Buscando produto...");
        // Set before the request is sent, so each callback can compare its own code against the
        // newest one.
        codigoConsultado = codigo;

        ProdutoService service = new ProdutoService(getContext());

        service.consultaProdutoEscV2(codigo, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
            @Override
            public void onSuccess(ProdutoPai produtoPai) {
                // Typing fires a look-up at each accepted length; only the latest one is shown.
                if (!codigo.equals(codigoConsultado)) return;
                exibirDadosProduto(produtoPai);
                // Metrics are requested with the parent code from the reply, which can differ from
                // the code that was typed or scanned.
                carregarMetricasProduto(produtoPai.codigo);
            }

            @Override
            public void onFailure(String message) {
                if (!codigo.equals(codigoConsultado)) return;
                Utils.closeProgress();
                Utils.toast(getContext(), message);
            }
        }));
    }

    private void exibirDadosProduto(ProdutoPai pai) {
        tvCodigoPai.setText(pai.codigo);
        tvDescricao.setText(pai.descricao);
        // Only the group code is written here; atualizarMetricasUI later reads this text back and
        // appends the category.
        tvGrupo.setText(pai.grupo.codigo);
        tvMarca.setText(pai.marca);

        tvPrecoDe.setText(MaskUtils.addMaskMoney(pai.precoAnterior));
        tvPrecoPor.setText(MaskUtils.addMaskMoney(pai.precoAtual));
        tvPrecoShoeCard.setText(MaskUtils.addMaskMoney(pai.precoGarrero));
        tvCodResumido.setText(pai.codigoResumido);

        // The smallest and largest sizes fill the two arguments of the frag_cp_descTamanho string.
        String tamanhos = getString(R.string.frag_cp_descTamanho, pai.tamanhoMenor, pai.tamanhoMaior);
        tvTamanhos.setText(tamanhos);

        // The file name is the product code without its first character plus .JPG, so code A12345
        // loads the base URL followed by 12345.JPG.
        String urlFoto = Utils.getUrlFotoProduto() + pai.codigo.substring(1) + ".JPG";

        // Glide loads the image asynchronously, bound to this fragment's lifecycle; sem_foto is
        // shown while it loads and stays if the load fails.
        Glide.with(this)
                .load(urlFoto)
                .apply(new RequestOptions()
                        .error(R.drawable.sem_foto)
                        .placeholder(R.drawable.sem_foto)
                        .fitCenter())
                .into(ivFotoProduto);

        // The details appear as soon as the product arrives, before the metrics load.
        nscInfoProduto.setVisibility(View.VISIBLE);
        tvSemProduto.setVisibility(View.GONE);
    }

    private void carregarMetricasProduto(String codigoPai) {
        // The spinner shows and both the list and the no-data label stay hidden until the task's
        // onPostExecute picks one of them.
        pbGrades.setVisibility(View.VISIBLE);
        tvSemDadosGrades.setVisibility(View.GONE);
        rvGradesPerformance.setVisibility(View.GONE);

        // AsyncTask.execute runs tasks one after another on a single background queue, so a newer
        // load waits for an older one to finish.
        new MetricasProdutoTask().execute(codigoPai);
    }

    private class MetricasProdutoTask extends AsyncTask<String, Void, MetricasProduto> {
        /**
         * Set only by doInBackground on failure; onPostExecute checks it before the result, and
         * each task is new, so it starts as null.
         */
        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde", "Buscando m\u00e9tricas do produto...");
        }

        @Override
        protected MetricasProduto doInBackground(String... params) {
            try {
                // dataDe and dataAte are read as the call is built, so a range chosen after this
                // point applies only to the next run.
                String codigoPai = params[0];
                return CategoriaService.consultarMetricasProduto(
                        getContext(),
                        Utils.convertCalendarToString(dataDe),
                        Utils.convertCalendarToString(dataAte),
                        codigoPai
                );
            } catch (SocketTimeoutException error) {
                // Timeouts get a server-access prefix. Other exceptions pass their raw message,
                // and a null message leaves erro null, so onPostExecute reports "no metrics"
                // instead of an error.
                erro = "Falha ao acessar o servidor!\nErro: " + error.getMessage();
                return null;
            } catch (Exception error) {
                erro = error.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MetricasProduto metricas) {
            // The dialog is closed before the isAdded check so it does not stay open after the
            // fragment has left.
            Utils.closeProgress();
            // The user may have left the screen while the metrics were loading.
            if (!isAdded()) return;

            if (erro != null) {
                pbGrades.setVisibility(View.GONE);
                tvSemDadosGrades.setVisibility(View.VISIBLE);
                Utils.toast(getContext(), "Erro ao carregar m\u00e9tricas: " + erro);
                return;
            }

            if (metricas != null) {
                esconderTeclado();
                // Metric texts come first, then the size list, and filling the list also hides the
                // spinner.
                atualizarMetricasUI(metricas);
                atualizarGradesUI(metricas.grades);
            } else {
                pbGrades.setVisibility(View.GONE);
                tvSemDadosGrades.setVisibility(View.VISIBLE);
                Utils.toast(getContext(), "N\u00e3o foram encontradas m\u00e9tricas para este produto.");
            }
        }
    }

    private void atualizarMetricasUI(MetricasProduto metricas) {
        // The task passes only non-null metrics here, so this guard matters only for other
        // callers.
        if (metricas == null) return;

        tvEstoque.setText(String.valueOf(metricas.estoque));
        tvQuantidade.setText(String.valueOf(metricas.quantidade));
        tvValorVendido.setText(Utils.formatMoney(metricas.valorVendido));
        // For example 12.34 shows as 12.3%, using the decimal separator of the default locale.
        tvParticipacao.setText(String.format(Locale.getDefault(), "%.1f%%", metricas.participacao));

        // Atualiza o grupo mantendo o código original
        String grupoOriginal = tvGrupo.getText().toString();
        tvGrupo.setText("");
        // Keeps the first six characters of the group code that exibirDadosProduto wrote, so group
        // 123456 with category X becomes "123456 - X". This needs that text to be at least six
        // characters long.
        tvGrupo.setText(grupoOriginal.substring(0, 6) + " - " + metricas.categoria);

        tv_valor_categ.setText(Utils.formatMoney(metricas.valorCateg));
        tvRank.setText(String.valueOf(metricas.rank));
    }

    private void atualizarGradesUI(List<GradePerformance> grades) {
        // The spinner is hidden in both branches.
        pbGrades.setVisibility(View.GONE);

        if (grades != null && !grades.isEmpty()) {
            // A new adapter is built for each load, replacing any earlier list.
            AnalyticsGradeAdapter adapter = new AnalyticsGradeAdapter(getContext(), grades);
            rvGradesPerformance.setAdapter(adapter);
            rvGradesPerformance.setVisibility(View.VISIBLE);
            tvSemDadosGrades.setVisibility(View.GONE);
        } else {
            rvGradesPerformance.setVisibility(View.GONE);
            tvSemDadosGrades.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses menu_extrato; onOptionsItemSelected handles only its about and filter items.
        inflater.inflate(R.menu.menu_extrato, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if (itemId == R.id.action_filter) {
            // The dialog gets the current range and passes the chosen one back through
            // atualizaData.
            ExtratoDataDialog.show(getChildFragmentManager(), dataDe, dataAte,
                    this::atualizaData);
        }

        return super.onOptionsItemSelected(item);
    }

    private void atualizaData(Calendar dataInicial, Calendar dataFinal) {
        // Once these fields are replaced, the next MetricasProdutoTask uses the new range.
        dataDe = dataInicial;
        dataAte = dataFinal;

        // The current query is looked up again with the new dates, but unlike the search listener
        // this path does not upper-case it or clear the screen first.
        String codigo = svCodigoProduto.getQuery().toString().trim();
        if (!codigo.isEmpty() && isCodigoValido(codigo)) {
            consultarProduto(codigo);
        }
    }

    /**
     * Puts the screen back into the "no product" state: texts blank, placeholder photo, details
     * hidden, and the no-data label shown in place of the size list.
     */
    private void limparDadosAnteriores() {
        tvDescricao.setText("");
        tvCodigoPai.setText("");
        tvGrupo.setText("");
        tvMarca.setText("");
        tvEstoque.setText("");
        tvQuantidade.setText("");
        tvCodResumido.setText("");
        tvTamanhos.setText("");
        tvPrecoDe.setText("");
        tvPrecoPor.setText("");
        tvPrecoShoeCard.setText("");
        tvValorVendido.setText("");
        tvParticipacao.setText("");
        tv_valor_categ.setText("");
        tvRank.setText("");
        ivFotoProduto.setImageResource(R.drawable.sem_foto);

        nscInfoProduto.setVisibility(View.GONE);
        tvSemProduto.setVisibility(View.VISIBLE);

        pbGrades.setVisibility(View.GONE);
        rvGradesPerformance.setVisibility(View.GONE);
        tvSemDadosGrades.setVisibility(View.VISIBLE);

        // Removing the adapter drops the previous product's size rows.
        if (rvGradesPerformance.getAdapter() != null) {
            rvGradesPerformance.setAdapter(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult intentResult;
            intentResult = IntentIntegrator.parseActivityResult(resultCode, data);

            // Empty contents mean the scan ended without a code; only the
            // missing-camera-permission case shows a message, and a plain cancel shows nothing.
            if (intentResult.getContents() == null && intentResult.getOriginalIntent() != null) {
                if (intentResult.getOriginalIntent().hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Utils.toast(getContext(), "Sem permiss\u00e3o para o uso da camera!");
                }
            } else if (intentResult.getContents() != null) {
                String isbn = intentResult.getContents();
                esconderTeclado();
                // Submitting the scanned text runs it through the query listener, so it is
                // upper-cased, length-checked and looked up like a typed code.
                svCodigoProduto.setQuery(isbn, true);
            }
        }
    }
}
