/*
 * Shows a salesperson's sales statement for the date range in dataDe and dataAte: a quota arc,
 * animated PA, ticket and attendance counters, budget totals by status, category sales, campaigns,
 * and pending counts for transfers, goods entries and negative products. onCreateView binds the
 * views and calls carregaDados, which starts four AsyncTasks and three callback-based service
 * queries; each one writes its result into its views when it returns. vendedor is filled by
 * GetExtratoVendedor and drawn by atualizaExtrato, which onResume also calls and which does
 * nothing while vendedor is still null. The filter dialog hands new dates to atualizaData, which
 * reloads everything. The six animators are created in onCreateView and cancelled in onPause.
 */
package br.com.garrero.shoeloja_2.fragment;

import br.com.garrero.shoeloja_2.BuildConfig;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.CampanhaAdapter;
import br.com.garrero.shoeloja_2.adapter.CategoriaAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.ExtratoDataDialog;
import br.com.garrero.shoeloja_2.fragment.tab.AnalyticsTabFragment;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Campanha;
import br.com.garrero.shoeloja_2.model.CategoriaNew;
import br.com.garrero.shoeloja_2.model.EntradaMercadoriaStatus;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.ProdutoNegativoStatus;
import br.com.garrero.shoeloja_2.model.TransfStatus;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.CampanhaService;
import br.com.garrero.shoeloja_2.service.CategoriaService;
import br.com.garrero.shoeloja_2.service.EntradaMercadoriaService;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.service.TransfMercadoriaService;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ExtratoFragment extends BaseFragment {
    /**
     * Latest statement returned by GetExtratoVendedor; stays null until that task succeeds, and
     * atualizaExtrato returns early while it is null.
     */
    private Vendedor vendedor;
    private DecoView decoView;
    private TextView tvPosicao, tvQntVend, tvPorcentagemVendido, tvValorCota, tvFalta, tvValorVendido,
            tvPA, tvTicket, tvAtendimento, tvQuantOrcFinalizados, tvValorOrcFinalizados, tvQuantOrcAbertos,
            tvValorOrcAbertos, tvQuantOrcCancelados, tvValorOrcCancelados, tvNotaPendente, tvOtAberto, tvProdNeg;
    /**
     * Period sent to every query; both start at the current moment and are replaced only through
     * atualizaData.
     */
    private Calendar dataDe, dataAte;
    /**
     * One animator per counter, reused on every reload, so a new request restarts the same
     * animator instead of adding another.
     */
    private ValueAnimator animatorPa, animatorTicket, animatorAtendimento, animatorOtAberto, animatorNotaPendente, animatorProdNegativo;
    private ImageView ivSetaPa, ivSetaTicket;
    /**
     * Lower bound for the arc's maximum, so quota progress below 100% fills only part of the arc.
     */
    private static final float MAXPORCENTAGEM = 100;
    /**
     * Money format built from the pattern Utils.maskMoney returns; it is used for the quota,
     * missing amount, PA, ticket and budget totals.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());
    private RecyclerView recyclerView, recyclerCampanhas;
    private RelativeLayout rlPosicao, rlQntVend;
    /**
     * Kept for categories, but atualizaResumoCategorias builds each adapter from the list in the
     * response instead.
     */
    private final List<CategoriaNew.RetCategoria> listaCategorias = new ArrayList<>();
    /**
     * The campaign adapter holds this same list instance, so GetCampanhas refills it in place and
     * then notifies the adapter.
     */
    private final List<Campanha> listaCampanhas = new ArrayList<>();
    private CategoriaAdapter categoriaAdapter;
    private CampanhaAdapter campanhaAdapter;
    private LinearLayout llOtAberto,llNotaPendente,llProdNeg;

    /**
     * Both dates default to the current moment, so the first load covers only today until the user
     * picks a range.
     */
    public ExtratoFragment() {
        dataDe = Calendar.getInstance();
        dataAte = Calendar.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set here rather than in onCreateView, so it is applied once per fragment
        // instance.
        requireActivity().setTitle(R.string.app_name_2);

        // Required for onCreateOptionsMenu to be called and add the about and filter actions.
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_extrato, container, false);
        // Store, seller and profile values read below all come from this preferences helper.
        PrefsUtils prefsUtils = new PrefsUtils(getContext());

        // Created before carregaDados runs, because the service callbacks may call animacaoNumero
        // with these animators and onPause cancels them without a null check.
        animatorPa = new ValueAnimator();
        animatorTicket = new ValueAnimator();
        animatorAtendimento = new ValueAnimator();
        animatorOtAberto = new ValueAnimator();
        animatorNotaPendente = new ValueAnimator();
        animatorProdNegativo = new ValueAnimator();

        TextView tvNomeVendedor = rootView.findViewById(R.id.tvFmNomeVendedor);
        tvNomeVendedor.setText(prefsUtils.isNomeVendedor());


        TextView tvOla = rootView.findViewById(R.id.tvOla);
        // The greeting switches to contingency text only when the active service URL equals the
        // contingency base plus this store's code and a trailing slash.
        if (!Objects.equals(Utils.URLWSSRVLOJ, BuildConfig.REST_CONTIGENCIA + prefsUtils.isCodLoja() + "/")) {
            tvOla.setText(getString(R.string.fm_ola, getString(R.string.vazio)));
        } else {
            tvOla.setText(getString(R.string.fm_contigencia, getString(R.string.vazio)));
        }

        rlPosicao = rootView.findViewById(R.id.rlPosicao);
        rlQntVend = rootView.findViewById(R.id.rlQntVend);

        llOtAberto = rootView.findViewById(R.id.llOtAberto);
        llOtAberto.setOnClickListener(view -> requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new OtAbertoFragment()).addToBackStack(null).commit());

        llNotaPendente = rootView.findViewById(R.id.llNotaPendente);
        llNotaPendente.setOnClickListener(view -> requireActivity().getSupportFragmentManager().
                beginTransaction().replace(R.id.container, new EntradaMercadoriaFragment()).addToBackStack(null).commit());

        llProdNeg = rootView.findViewById(R.id.llProdNeg);
        // Access is decided by the first character of the stored profile, so the profile must be
        // non-empty or substring throws; only gerente, escritorio and setor profiles can open the
        // negative-products view.
        if (prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.gerente)) ||
                prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.escritorio)) ||
                prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.setor))) {
            llProdNeg.setOnClickListener(view -> {
                // Abre direto a aba de índice 2
                AnalyticsTabFragment tabFragment = new AnalyticsTabFragment();
                Bundle args = new Bundle();
                // Index 2 makes AnalyticsTabFragment open on its third tab instead of the first.
                args.putInt("selected_tab", 2);
                tabFragment.setArguments(args);

                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, tabFragment)
                        .addToBackStack(null)
                        .commit();
            });
        } else {
            // Other profiles still see the negative-products count, but tapping the row does
            // nothing.
            llProdNeg.setOnClickListener(null);
        }


        decoView = rootView.findViewById(R.id.dynamicArcView);
        // Sets the arc to span 260 degrees with no extra rotation, leaving a gap at the bottom.
        decoView.configureAngles(260, 0);

        tvPosicao = rootView.findViewById(R.id.tvPosicao);
        tvQntVend = rootView.findViewById(R.id.tvQntVend);
        // Placeholders until a position and seller count arrive; carregaDados hides both layouts
        // anyway.
        tvPosicao.setText(getString(R.string.fm_posicao_2, "0"));
        tvQntVend.setText("0");

        tvPorcentagemVendido = rootView.findViewById(R.id.tvPorcentagemVendido);
        tvValorVendido = rootView.findViewById(R.id.tvValorVendido);
        tvValorCota = rootView.findViewById(R.id.tvValorCota);
        tvFalta = rootView.findViewById(R.id.tvFalta);
        // Starts the percentage label at zero; the arc listener in atualizaExtrato overwrites it
        // while the arc animates.
        tvPorcentagemVendido.setText(getResources().getString(R.string.fm_prcVendido, 0D));

        LinearLayout llOrcamentos = rootView.findViewById(R.id.llOrcamentos);
        LinearLayout llCampanhas = rootView.findViewById(R.id.llCampanhas);
        LinearLayout llCategorias = rootView.findViewById(R.id.llCategorias);

        // Same first-character profile test as above: privileged profiles see money values
        // starting at zero, while others have the value, quota, missing-amount and category views
        // hidden, though the category request still runs in carregaDados.
        if (prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.gerente)) ||
                prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.escritorio)) ||
                prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.setor))) {
            tvValorVendido.setText(getResources().getString(R.string.fm_valorVendido, "0,00"));
            tvValorCota.setText(getResources().getString(R.string.fm_valorCota, "0,00"));
            tvFalta.setText(getResources().getString(R.string.fm_txtFalta, "0,00"));
        } else {
            tvValorVendido.setVisibility(View.GONE);
            tvValorCota.setVisibility(View.GONE);
            tvFalta.setVisibility(View.GONE);
            llCategorias.setVisibility(View.GONE);
        }


        tvPA = rootView.findViewById(R.id.tvPA);
        tvTicket = rootView.findViewById(R.id.tvTicket);
        tvAtendimento = rootView.findViewById(R.id.tvAtendimento);
        tvOtAberto = rootView.findViewById(R.id.tvOtAberto);
        tvNotaPendente = rootView.findViewById(R.id.tvNotaPendente);
        tvProdNeg = rootView.findViewById(R.id.tvProdNeg);

        ivSetaPa = rootView.findViewById(R.id.ivSetaPa);
        ivSetaTicket = rootView.findViewById(R.id.ivSetaTicket);

        tvQuantOrcFinalizados = rootView.findViewById(R.id.tvQuantOrcFinalizados);
        tvValorOrcFinalizados = rootView.findViewById(R.id.tvValorOrcFinalizados);

        tvQuantOrcAbertos = rootView.findViewById(R.id.tvQuantOrcAbertos);
        tvValorOrcAbertos = rootView.findViewById(R.id.tvValorOrcAbertos);

        tvQuantOrcCancelados = rootView.findViewById(R.id.tvQuantOrcCancelados);
        tvValorOrcCancelados = rootView.findViewById(R.id.tvValorOrcCancelados);

        recyclerView = rootView.findViewById(R.id.recyclerViewCategorias);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerCampanhas = rootView.findViewById(R.id.recyclerViewCampanhas);
        recyclerCampanhas.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is bound to listaCampanhas itself, which GetCampanhas later clears and
        // refills.
        campanhaAdapter = new CampanhaAdapter(getContext(), listaCampanhas, new PrefsUtils(getContext()).isNomeVendedor());
        recyclerCampanhas.setAdapter(campanhaAdapter);

        // All views and adapters must be bound before this call, because the callbacks and tasks
        // it starts write into them.
        carregaDados();

        return rootView;
    }

    /**
     * Starts every query for the current dataDe and dataAte; it runs on first display and again
     * after each date filter.
     */
    private void carregaDados() {
        // Position and seller-count layouts are hidden on every load, and nothing here shows them
        // again.
        rlQntVend.setVisibility(View.GONE);
        rlPosicao.setVisibility(View.GONE);

        // These tasks use AsyncTask's default serial executor, so they run one after another in
        // the background; with the 500 ms sleep in most of them, the later panels fill in
        // noticeably later.
        new GetExtratoVendedor().execute();
        new GetResumoOrcamentos().execute();
        new GetResumoCategorias().execute();
        new GetCampanhas().execute();

        // These three use the services' own callbacks and do not wait for the AsyncTasks above.
        consultaQntOtPendente();
        consultaQntNotaEntradaPendente();
        consultaQntProdNeg();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the grey full-range track behind the progress arc: range 0 to 100 with initial
        // value 100, hidden at first and then shown at once by the zero-duration show event.
        if (activityIsAlive()) {
            if (decoView != null) {
                SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                        .setRange(0, 100, 100)
                        .setInitialVisibility(false)
                        .build();

                decoView.addSeries(seriesItem);

                decoView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                        .setDuration(0)
                        .build());

                // On the first resume vendedor is usually still null, so this returns early and
                // the arc is drawn later, when GetExtratoVendedor finishes.
                atualizaExtrato();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the count-up animations while the fragment is paused; they are started again with
        // new values on the next reload.
        animatorPa.cancel();
        animatorTicket.cancel();
        animatorOtAberto.cancel();
        animatorNotaPendente.cancel();
        animatorAtendimento.cancel();
        animatorProdNegativo.cancel();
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
            // abrir dialog de filtro por data
            ExtratoDataDialog.show(
                    getChildFragmentManager(),
                    dataDe,
                    dataAte,
                    this::atualizaData // callback para recarregar dados
            );
        }


        // The about and filter actions are handled above, but the result still comes from the
        // superclass rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the pending goods-entry counter; a null result shows 0 without changing the row
     * colour, and a failure shows only a toast.
     */
    private void consultaQntNotaEntradaPendente() {
        EntradaMercadoriaService entradaMercadoriaService = new EntradaMercadoriaService(getContext());
        entradaMercadoriaService.consultaStatus(new APIResponseAdapter<>(new APIResponseCallback<EntradaMercadoriaStatus>() {
            @Override
            public void onSuccess(EntradaMercadoriaStatus result) {
                if (result != null) {
                    animacaoNumero(animatorNotaPendente, tvNotaPendente, llNotaPendente, result.quantPendente);
                } else {
                    tvNotaPendente.setText("0");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Utils.toast(getContext(), errorMessage);
            }
        }));

    }

    /**
     * Same pattern for open transfers: the count animates and the row turns red when it is above
     * zero.
     */
    private void consultaQntOtPendente() {
        TransfMercadoriaService transfMercadoriaService = new TransfMercadoriaService(getContext());
        transfMercadoriaService.consultaStatus(new APIResponseAdapter<>(new APIResponseCallback<TransfStatus>() {
            @Override
            public void onSuccess(TransfStatus result) {
                if (result != null) {
                    animacaoNumero(animatorOtAberto, tvOtAberto, llOtAberto, result.quantOtAberta);
                } else {
                    tvOtAberto.setText("0");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Utils.toast(getContext(), errorMessage);
            }
        }));
    }

    /**
     * Same pattern for negative-stock products, using qntProdNeg from the response.
     */
    private void consultaQntProdNeg() {
        ProdutoService produtoService = new ProdutoService(getContext());
        produtoService.consultaQntProdutoNegativo(new APIResponseAdapter<ProdutoNegativoStatus>(new APIResponseCallback<ProdutoNegativoStatus>() {
            @Override
            public void onSuccess(ProdutoNegativoStatus result) {
                if (result != null) {
                    animacaoNumero(animatorProdNegativo, tvProdNeg, llProdNeg, result.qntProdNeg);
                } else {
                    tvProdNeg.setText("0");
                }
            }

            @Override
            public void onFailure(String error) {
                Utils.toast(getContext(), error);
            }
        }));
    }


    /**
     * Puts the pending counters and the budget summaries back to zero; the negative-products row
     * keeps its background colour.
     */
    private void zeraContadores() {
        if (activityIsAlive()) {
            tvOtAberto.setText("0");
            tvNotaPendente.setText("0");
            tvProdNeg.setText("0");
            llOtAberto.setBackgroundColor(Color.parseColor("#0Dffffff"));
            llNotaPendente.setBackgroundColor(Color.parseColor("#0Dffffff"));

            tvQuantOrcFinalizados.setText("0");
            tvValorOrcFinalizados.setText("0,00");

            tvQuantOrcAbertos.setText("0");
            tvValorOrcAbertos.setText("0,00");

            tvQuantOrcCancelados.setText("0");
            tvValorOrcCancelados.setText("0,00");
        }
    }

    /**
     * Callback from ExtratoDataDialog: stores the chosen range, logs an "ExtratoFiltro" event with
     * store, seller and server, then reloads every panel for that range.
     */
    private void atualizaData(Calendar dataInicio, Calendar dataFim) {
        this.dataDe = dataInicio;
        this.dataAte = dataFim;

        Bundle bundle = new Bundle();
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
        bundle.putString("Servidor", Utils.URLWSSRVLOJ);
        mFirebaseAnalytics.logEvent("ExtratoFiltro", bundle);

        carregaDados();
    }

    /**
     * Draws the quota arc and the seller figures from vendedor; it can run from both onResume and
     * GetExtratoVendedor, so it clears earlier series with executeReset before adding a new one.
     */
    private void atualizaExtrato() {
        if (!activityIsAlive()) {
            return;
        }

        if (vendedor == null) {
            return;
        }

        decoView.executeReset();

        float percentage;

        // Progress is sales over quota in percent, for example 7500 sold against a 10000 quota
        // gives 75; a quota of zero or less falls back to 1 so that the arc and the division
        // further down still have a non-zero value.
        if (vendedor.cota > 0) {
            percentage = ((float) vendedor.valorVendido / (float) vendedor.cota) * 100f;
        } else {
            percentage = 1.0f;
        }

        // The arc's maximum grows with overshoot, for example 130% gives a range of 0 to 130, so
        // the arc shows full rather than overflowing.
        float rangeMax = (percentage > MAXPORCENTAGEM) ? percentage : MAXPORCENTAGEM;


        final SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 64, 196, 0))
                .setRange(0, rangeMax, 0)
                .build();

        int series1Index = decoView.addSeries(seriesItem);

        // Never added to the view; it only supplies the 0 to 100 range that the percentage label
        // is computed against.
        final SeriesItem seriesItem2Total = new SeriesItem.Builder(Color.parseColor("#FFFF8800"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .build();

        decoView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDuration(0)
                .build());

        // Animates series1 from 0 to the computed percentage; both listeners below follow that
        // animation.
        decoView.addEvent(new DecoEvent.Builder(percentage)
                .setIndex(series1Index).build());

        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Converts the arc position to a whole percentage against the 0 to 100 reference,
                // for example a position of 75.6 shows 75; with overshoot the label can go above
                // 100.
                tvPorcentagemVendido.setText(getResources().getString(R.string.fm_prcVendido, (float) Math.floor((currentPosition - seriesItem2Total.getMinValue()) / (seriesItem2Total.getMaxValue() -
                        seriesItem2Total.getMinValue()) * 100f)));
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }
        });

        // Only when there are sales: scales the sold value with arc progress, so with 7500 sold at
        // 75%, a position of 37.5 shows 3750, and the final position shows exactly 7500.
        if (vendedor.valorVendido > 0) {
            final float finalPercentage = percentage;
            seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
                @Override
                public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                    tvValorVendido.setText(getResources().getString(R.string.fm_valorVendido, DECIMALFORMAT.format((currentPosition * (float) vendedor.valorVendido) / finalPercentage)));
                }

                @Override
                public void onSeriesItemDisplayProgress(float percentComplete) {

                }
            });
        }

        // The missing amount never goes below zero; for example a quota of 10000 with 12000 sold
        // shows 0.
        double falta = vendedor.cota - vendedor.valorVendido;

        if (falta < 0) {
            falta = 0D;
        }

        tvValorCota.setText(getResources().getString(R.string.fm_valorCota, DECIMALFORMAT.format(vendedor.cota)));
        tvFalta.setText(getResources().getString(R.string.fm_txtFalta, DECIMALFORMAT.format(falta)));

        // The arrow points up only when the flag equals "S"; a null flag or any other value shows
        // the down arrow.
        ivSetaPa.setImageResource((vendedor.paOk != null) && (vendedor.paOk.equals("S")) ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
        ivSetaTicket.setImageResource((vendedor.ticketOk != null) && (vendedor.ticketOk.equals("S")) ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);

        animacaoNumero(animatorPa, tvPA, vendedor.pa);
        animacaoNumero(animatorTicket, tvTicket, vendedor.ticket);
        // Attendance uses the integer overload with no row, so it counts up without changing any
        // background.
        animacaoNumero(animatorAtendimento, tvAtendimento, null, vendedor.atendimento);
    }

    /**
     * Counts a decimal value up from 0 over 3 seconds with linear interpolation and writes each
     * frame through DECIMALFORMAT; it does nothing once the activity is gone.
     */
    private void animacaoNumero(ValueAnimator animator, final TextView tv, Double valor) {
        if (activityIsAlive()) {
            animator.setObjectValues(0D, valor);
            // Each call registers another update listener on the same reused animator.
            animator.addUpdateListener(animation -> tv.setText(DECIMALFORMAT.format(animation.getAnimatedValue())));
            animator.setEvaluator((TypeEvaluator<Double>) (fraction, startValue, endValue) -> startValue + (endValue - startValue) * fraction);
            animator.setDuration(3000L);
            animator.start();
        }
    }

    /**
     * Integer version: each frame is rounded to a whole number and formatted with
     * Utils.NUMBER_FORMAT, and when a row is given it turns red for any non-zero count, otherwise
     * the same near-transparent white that zeraContadores uses.
     */
    private void animacaoNumero(ValueAnimator animator, final TextView tv, LinearLayout ll, Integer quant) {
        if (activityIsAlive()) {
            animator.setObjectValues(0, quant);
            animator.addUpdateListener(animation -> tv.setText(Utils.NUMBER_FORMAT.format(animation.getAnimatedValue())));
            // The sum of the Integer start and the float step is a float, so Math.round returns an
            // int that is boxed back to Integer for the animator.
            animator.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) -> Math.round(startValue + (endValue - startValue) * fraction));
            animator.setDuration(3000L);
            animator.start();
            if (ll != null) {
                ll.setBackgroundColor(quant != 0 ? getResources().getColor(R.color.red_gra) : Color.parseColor("#0Dffffff"));
            }
        }
    }

    /**
     * Counts budgets and adds up their totals by status letter, ignoring case; for example
     * statuses "f", "A" and "X" give one finalized, one open, and nothing for the unknown "X".
     */
    private void atualizaResumoOrcamento(List<Orcamento> listOrcamentos) {
        double somaTotalFinalizado = 0D;
        double somaTotalAberto = 0D;
        double somaTotalCancelado = 0D;

        int quantFinalizado = 0;
        int quantAberto = 0;
        int quantCancelado = 0;

        // The list must not be null, and every item needs a non-null status for toUpperCase.
        for (Orcamento orcamento : listOrcamentos) {
            switch (orcamento.status.toUpperCase()) {
                case "F":
                    quantFinalizado += 1;
                    somaTotalFinalizado += orcamento.valorTotal;
                    break;
                case "A":
                    quantAberto += 1;
                    somaTotalAberto += orcamento.valorTotal;
                    break;
                case "C":
                    quantCancelado += 1;
                    somaTotalCancelado += orcamento.valorTotal;
                    break;
            }
        }

        // The tallies are always computed, but the views are only written while the activity is
        // alive; a zero total shows the literal "0,00" instead of a formatted value.
        if (activityIsAlive()) {
            tvQuantOrcFinalizados.setText(String.valueOf(quantFinalizado));
            tvValorOrcFinalizados.setText(somaTotalFinalizado > 0D ? DECIMALFORMAT.format(somaTotalFinalizado) : "0,00");

            tvQuantOrcAbertos.setText(String.valueOf(quantAberto));
            tvValorOrcAbertos.setText(somaTotalAberto > 0D ? DECIMALFORMAT.format(somaTotalAberto) : "0,00");

            tvQuantOrcCancelados.setText(String.valueOf(quantCancelado));
            tvValorOrcCancelados.setText(somaTotalCancelado > 0D ? DECIMALFORMAT.format(somaTotalCancelado) : "0,00");
        }
    }

    /**
     * Replaces the category adapter on each load with a new one built from the response list; a
     * null list leaves the previous adapter in place.
     */
    private void atualizaResumoCategorias(CategoriaNew categorias) {
        if (categorias.getListaCategorias() != null) {
            categoriaAdapter = new CategoriaAdapter(getContext(), categorias.getListaCategorias());
            recyclerView.setAdapter(categoriaAdapter);
        }
    }

    /**
     * Writes the seller's ranking into the fm_posicao_2 text.
     */
    private void atualizaPosicao(Integer posicao) {
        if (activityIsAlive()) {
            tvPosicao.setText(getString(R.string.fm_posicao_2, (String.valueOf(posicao))));
        }
    }

    private void atualizaQntVendedores(Integer quant) {
        if (activityIsAlive()) {
            tvQntVend.setText(String.valueOf(quant));
        }
    }

    /**
     * Fetches the seller's budgets for the current range and hands them to
     * atualizaResumoOrcamento; a progress dialog is shown until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetResumoOrcamentos extends AsyncTask<Void, Void, List<Orcamento>> {
        /**
         * Set on the background thread when the request throws; onPostExecute reads it to choose
         * between showing an error toast and updating the views.
         */
        String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando orçamentos!");
        }

        @Override
        protected List<Orcamento> doInBackground(Void... params) {
            try {
                Thread.sleep(500);

                // The ".T." argument is passed through to OrcamentoService exactly as written.
                return OrcamentoService.getOrcamentoFromWebService(getContext(),
                        new PrefsUtils(getContext()).isCodVendedor(),
                        Utils.convertCalendarToString(dataDe),
                        Utils.convertCalendarToString(dataAte), ".T.");
            } catch (SocketTimeoutException e) {
                // Timeouts get a fixed server-failure prefix; any other exception passes on only
                // its own message, which may be null, and in that case the null result goes on to
                // the update path.
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Orcamento> listOrcamentos) {
            Utils.closeProgress();

            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                atualizaResumoOrcamento(listOrcamentos);
            }
        }
    }

    /**
     * Fetches category sales for the range; a response with no list shows a toast instead of
     * leaving the old adapter without notice.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetResumoCategorias extends AsyncTask<Void, Void, CategoriaNew> {
        String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando resumo categorias!");
        }

        @Override
        protected CategoriaNew doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                return CategoriaService.getVendasGarreroCategoriaV3(getContext(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte), "");
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CategoriaNew categorias) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                if (categorias != null && categorias.getListaCategorias() != null) {
                    atualizaResumoCategorias(categorias);
                } else {
                    Utils.toast(getActivity(), "Não foi possível carregar as categorias.");
                }
            }
        }
    }

    /**
     * Fetches how many sellers had sales in the range and hands the count to
     * atualizaQntVendedores; it shows no progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetQntVendedor extends AsyncTask<Void, Void, Integer> {
        String erro;

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                return VendedorService.getQntVendedores(getContext(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte));
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer quant) {
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                atualizaQntVendedores(quant);
            }
        }
    }

    /**
     * Fetches this seller's ranking for the range and hands it to atualizaPosicao, with the same
     * error handling as the other tasks.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetPosicaoVendedor extends AsyncTask<Void, Void, Integer> {
        String erro;

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                return VendedorService.getPosicao(getContext(), new PrefsUtils(getContext()).isCodVendedor(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte));
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer posicao) {
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                atualizaPosicao(posicao);
            }
        }
    }

    /**
     * Loads the statement that drives the arc and the counters; on success it replaces vendedor
     * before redrawing, so onResume sees the latest data.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetExtratoVendedor extends AsyncTask<Void, Void, Vendedor> {
        String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando extrado de vendas!");
        }

        @Override
        protected Vendedor doInBackground(Void... params) {
            try {
                Thread.sleep(500);
                return VendedorService.getExtratoVendedor(getContext(), new PrefsUtils(getContext()).isCodVendedor(), Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte));
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Vendedor vendedorInner) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                // A null result with no error leaves vendedor null, and atualizaExtrato then skips
                // drawing.
                vendedor = vendedorInner;
                atualizaExtrato();
            }
        }
    }

    /**
     * Loads campaigns for the seller's name, with no sleep and no progress dialog; any exception
     * becomes a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetCampanhas extends AsyncTask<Void, Void, List<Campanha>> {
        String erro;

        @Override
        protected List<Campanha> doInBackground(Void... params) {
            try {
                return CampanhaService.getCampanhas(getContext(), new PrefsUtils(getContext()).isNomeVendedor());
            } catch (Exception e) {
                erro = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Campanha> lista) {

            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                // The shared list is changed in place, so the adapter built in onCreateView sees
                // the new items after notifyDataSetChanged; a null list keeps the earlier
                // campaigns.
                if (lista != null) {
                    listaCampanhas.clear();
                    listaCampanhas.addAll(lista);
                    campanhaAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
