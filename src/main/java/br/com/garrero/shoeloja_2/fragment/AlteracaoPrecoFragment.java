/*
 * Loads the price changes from dataDe to dataAte into alteracoes, and mostra splits them by
 * tipoAlteracao into the parent and colour lists, keeping only grupoFiltro's group. Picking a new
 * date reloads from the server, while picking a group in the menu only filters the list already
 * loaded. Tapping a change fetches its parent product and opens AlteracaoPrecoActivity with it.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.AlteracaoPrecoActivity;
import br.com.garrero.shoeloja_2.adapter.AlteracaoPrecoAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.DataAlteracaoDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.service.AlteracaoPrecoService;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

/**
 * The store's price changes in a period, parent products and single colours apart, filterable by
 * group. A change opens its product in AlteracaoPrecoActivity.
 */
public class AlteracaoPrecoFragment extends BaseFragment {

    /**
     * Both dates start at creation time, and onCreate moves dataDe back a week. The date dialogs'
     * callbacks change these Calendars in place, so the chosen period survives the view being
     * recreated while this instance lives.
     */
    private final Calendar dataDe = Calendar.getInstance();
    private final Calendar dataAte = Calendar.getInstance();
    /**
     * Shared state: carrega replaces it, mostra splits it, and the filter menu collects its
     * groups.
     */
    private final List<Produto> alteracoes = new ArrayList<>();
    private String grupoFiltro;
    private EditText etDataDe, etDataAte;
    private RecyclerView rvPai, rvCor;
    private TextView tvSemPai, tvSemCor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Calendar.add carries into the month: a screen opened on day 3 starts the range 7 days
        // earlier, in the previous month.
        dataDe.add(Calendar.DAY_OF_MONTH, -7);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alteracao_preco, container, false);
        etDataDe = view.findViewById(R.id.etDataDeAlteracao);
        etDataAte = view.findViewById(R.id.etDataAteAlteracao);
        rvPai = view.findViewById(R.id.rvAlteracaoPrecoPai);
        rvCor = view.findViewById(R.id.rvAlteracaoPrecoCor);
        tvSemPai = view.findViewById(R.id.tvSemAlteracoesPai);
        tvSemCor = view.findViewById(R.id.tvSemAlteracoesCor);
        rvPai.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCor.setLayoutManager(new LinearLayoutManager(getContext()));

        // Day, month and year go straight into Calendar.set, which takes year, month and day in
        // that order, so the month must already be Calendar's zero-based value.
        View.OnClickListener escolheDe = v -> DataAlteracaoDialog.show(getChildFragmentManager(), dataDe, (dia, mes, ano) -> {
            dataDe.set(ano, mes, dia);
            carrega();
        });
        View.OnClickListener escolheAte = v -> DataAlteracaoDialog.show(getChildFragmentManager(), dataAte, (dia, mes, ano) -> {
            dataAte.set(ano, mes, dia);
            carrega();
        });
        etDataDe.setOnClickListener(escolheDe);
        view.findViewById(R.id.ibCalendarioDataDe).setOnClickListener(escolheDe);
        etDataAte.setOnClickListener(escolheAte);
        view.findViewById(R.id.ibCalendarioDataAte).setOnClickListener(escolheAte);
        // Loads on every view creation, using the dates kept in the fields.
        carrega();
        return view;
    }

    private void carrega() {
        // Shows the period first, so the fields match the query even if the request fails.
        SimpleDateFormat formato = new SimpleDateFormat(Utils.formatoData());
        etDataDe.setText(formato.format(dataDe.getTime()));
        etDataAte.setText(formato.format(dataAte.getTime()));
        Utils.showProgress(getContext(), "Aguarde...", "Consultando alterações de preço");
        // Both dates are converted by Utils.convertCalendarToString; the reply reaches this
        // callback through APIResponseAdapter.
        new AlteracaoPrecoService(getContext()).consultaAlteracoesAPI(Utils.convertCalendarToString(dataDe), Utils.convertCalendarToString(dataAte),
                new APIResponseAdapter<>(new APIResponseCallback<List<Produto>>() {
                    @Override
                    public void onSuccess(List<Produto> lista) {
                        Utils.closeProgress();
                        // Replaces the earlier results rather than adding to them; a null list
                        // counts as empty.
                        alteracoes.clear();
                        if (lista != null) {
                            alteracoes.addAll(lista);
                        }
                        // mostra checks that the screen is still alive, since the reply can arrive
                        // after it was closed.
                        mostra();
                    }

                    @Override
                    public void onFailure(String erro) {
                        Utils.closeProgress();
                        Utils.toast(getContext(), erro);
                    }
                }));
    }

    /** Parent-level changes ("P") in one list, colour-level ones in the other. */
    private void mostra() {
        if (!activityIsAlive()) {
            return;
        }
        List<Produto> pai = new ArrayList<>();
        List<Produto> cor = new ArrayList<>();
        for (Produto produto : alteracoes) {
            // With a filter set, a change with no grupo is left out. "P" must match exactly, so
            // any other tipoAlteracao, null included, goes to the colour list.
            if (grupoFiltro == null || (produto.grupo != null && grupoFiltro.equals(produto.grupo.codigo))) {
                ("P".equals(produto.tipoAlteracao) ? pai : cor).add(produto);
            }
        }
        // New adapters on each call, so no notify calls are needed when the lists change.
        rvPai.setAdapter(new AlteracaoPrecoAdapter(getContext(), pai, this::abreProduto));
        rvCor.setAdapter(new AlteracaoPrecoAdapter(getContext(), cor, this::abreProduto));
        tvSemPai.setVisibility(pai.isEmpty() ? View.VISIBLE : View.GONE);
        tvSemCor.setVisibility(cor.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void abreProduto(Produto alteracao) {
        Utils.showProgress(getContext(), "Atenção!", "Consultando Produto");
        // Looks the product up by the change's codigoPai; the change itself is kept for its grupo.
        new ProdutoService(getContext()).consultaProdutoEscV2(alteracao.codigoPai, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
            @Override
            public void onSuccess(ProdutoPai produtoPai) {
                Utils.closeProgress();
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the reply arrives.
                Intent intent = new Intent(requireContext(), AlteracaoPrecoActivity.class);
                intent.putExtra("produto", produtoPai);
                intent.putExtra("alteracaoPreco", true);
                // AlteracaoPrecoActivity hands these extras on, as they are, as the arguments of
                // ConsultaEstoqueFragment.
                intent.putExtra("grupo", alteracao.grupo);
                startActivity(intent);
            }

            @Override
            public void onFailure(String erro) {
                Utils.closeProgress();
                Utils.toast(getContext(), erro);
            }
        }));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_alteracao_preco, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** The group filter: the groups of the changes loaded, and "Todos". */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Map<String, String> grupos = new LinkedHashMap<>();
            grupos.put(null, "Todos");
            for (Produto produto : alteracoes) {
                if (produto.grupo != null) {
                    grupos.put(produto.grupo.codigo, produto.grupo.descricao);
                }
            }
            // Codes and labels come from the same map, so index i in one matches index i in the
            // other.
            List<String> codigos = new ArrayList<>(grupos.keySet());
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.filtro_grupo)
                    .setSingleChoiceItems(grupos.values().toArray(new String[0]), codigos.indexOf(grupoFiltro), (dialog, which) -> {
                        grupoFiltro = codigos.get(which);
                        mostra();
                        dialog.dismiss();
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
