/*
 * Lists product entries of type Uti for a day window and lets the user narrow them to one group
 * through a filter dialog. The first load runs from onActivityCreated through buscaUti, which
 * fetches every entry for qntDias and, through atualizaLista, builds the distinct group list that
 * the dialog offers. A dialog choice comes back through atualizaDiasFiltro, which either repeats
 * that full load or asks the service for a single category. Both paths empty the list first and
 * swap in a new adapter once data arrives. A row tap opens UtiProdutoActivity for the entry at
 * that position in utiProdutos.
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
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.UtiProdutoActivity;
import br.com.garrero.shoeloja_2.adapter.AnalyticsUtiAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.UtiProdutoDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Grupo;
import br.com.garrero.shoeloja_2.model.Uti;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsUtiProdFragment extends BaseFragment {

    /**
     * Backs the adapter currently shown and is replaced by the response list on each non-empty
     * load, so row positions from the click listener index into it.
     */
    private List<Uti> utiProdutos = new ArrayList<>();
    private RecyclerView rvUtiProduto;
    private ProgressBar pbUtiProduto;
    /**
     * Day window sent to both service calls, kept as a string; it starts at 30 and is changed only
     * by the filter dialog.
     */
    private String qntDias = "30";
    private String auxFiltro = "TODOS";
    private String auxCodCategoria = "";
    /**
     * Distinct groups from the last unfiltered load, handed to the filter dialog; it stays
     * unchanged while a category is shown, so the dialog can still offer every group.
     */
    private List<Grupo> filtroGrupos = new ArrayList<>();

    public static AnalyticsUtiProdFragment newInstance(){
        return new AnalyticsUtiProdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_uti_prod, container, false);

        rvUtiProduto = view.findViewById(R.id.rvUtiProduto);
        rvUtiProduto.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvUtiProduto.setItemAnimator(new DefaultItemAnimator());
        rvUtiProduto.setHasFixedSize(true);

        pbUtiProduto = view.findViewById(R.id.pbUtiProduto);

        // Logs one analytics event each time the view is created, tagged with the store and seller
        // codes from preferences.
        Bundle bundle = new Bundle();
        bundle.putString("Consulta", "Uti");
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
        mFirebaseAnalytics.logEvent("Analytics", bundle);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so rvUtiProduto is already bound when the response reaches
        // atualizaLista.
        buscaUti();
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

        }else if(itemId == R.id.action_filter){
            // The dialog gets the current groups, filter label and days, and reports the user's
            // choice to atualizaDiasFiltro.
            UtiProdutoDialog.show(getChildFragmentManager(), filtroGrupos, auxFiltro, qntDias, this::atualizaDiasFiltro);
        }

        return super.onOptionsItemSelected(item);
    }

    private void atualizaDiasFiltro(String dias, String filtro, String categoria){

        // Nothing to do when both the day window and the category code are unchanged, even if the
        // filter label differs. Example: with 30 days and no category, choosing 30 days and an
        // empty code returns here, while choosing 60 days and an empty code reloads everything.
        if(dias.equals(qntDias) && categoria.equals(auxCodCategoria))
            return;

        qntDias = dias;
        // An empty category means the full list: buscaUti refetches, and atualizaLista resets
        // auxFiltro and auxCodCategoria once non-empty data arrives.
        if(categoria.isEmpty()){
            limpaLista();
            buscaUti();

        }else {
            // The filter is recorded before the request, so repeating the same choice later is
            // skipped by the check above even if this request fails.
            auxFiltro = filtro;
            auxCodCategoria = categoria;
            limpaLista();

            if(pbUtiProduto != null)
                pbUtiProduto.setVisibility(View.VISIBLE);

            ProdutoService service = new ProdutoService(getContext());
            service.consultaUtiCategoria(dias, categoria,new APIResponseAdapter<>(new APIResponseCallback<List<Uti>>() {
                @Override
                public void onSuccess(List<Uti> obj) {
                    if(pbUtiProduto != null)
                        pbUtiProduto.setVisibility(View.GONE);

                    // Passing true leaves filtroGrupos and the recorded filter untouched, so the
                    // dialog still lists every group from the last full load.
                    atualizaLista(obj, true);
                }

                @Override
                public void onFailure(String msg) {
                    if(pbUtiProduto != null)
                        pbUtiProduto.setVisibility(View.GONE);

                    Utils.toast(getContext(), msg);
                    // With null, the list stays as limpaLista left it: empty.
                    atualizaLista(null, true);
                }
            }));
        }
    }

    /**
     * utiProdutos may be the previous response list itself, so clear empties that list; the new
     * adapter gets no click listener because it has no rows to tap.
     */
    private void limpaLista(){
        utiProdutos.clear();
        rvUtiProduto.setAdapter(new AnalyticsUtiAdapter(getContext(), utiProdutos, null));
    }

    private void buscaUti(){
        if(pbUtiProduto != null)
            pbUtiProduto.setVisibility(View.VISIBLE);

        // Cleared before the request so the dialog offers no stale groups while it runs;
        // atualizaLista refills it on a non-empty result.
        filtroGrupos.clear();

        ProdutoService service = new ProdutoService(getContext());
        service.consultaUti(qntDias, new APIResponseAdapter<>(new APIResponseCallback<List<Uti>>() {
            @Override
            public void onSuccess(List<Uti> obj) {
                if(pbUtiProduto != null)
                    pbUtiProduto.setVisibility(View.GONE);

                atualizaLista(obj, false);
            }

            @Override
            public void onFailure(String msg) {
                if(pbUtiProduto != null)
                    pbUtiProduto.setVisibility(View.GONE);

                Utils.toast(getContext(), msg);
                atualizaLista(null, false);
            }
        }));
    }

    private void atualizaLista(List<Uti> lista, boolean isCategoria){

        // Responses can arrive after the fragment is detached; without this check getContext could
        // be null when the adapter is built.
        if(getActivity() == null || !isAdded())
            return;

        // An empty or null list is treated like a failure: nothing new is shown, and on an
        // unfiltered load the group list is emptied too.
        if(lista != null && lista.size() > 0){

            if(!isCategoria){
                // Collects groups that are unique by descricao, keeping the first Grupo object
                // seen. For entries in groups A, B, A the result is [A, B]. The nested scan costs
                // entries times groups comparisons.
                List<Grupo> grupos = new ArrayList<>();
                for (Uti uti : lista){
                    boolean add = true;
                    for (Grupo grupo : grupos){
                        if(grupo.descricao.equals(uti.grupo.descricao)){
                            add = false;
                            break;
                        }
                    }
                    if(add) {
                        grupos.add(uti.grupo);
                    }
                }
                // A full load drops any earlier category choice.
                filtroGrupos = grupos;
                auxFiltro = "TODOS";
                auxCodCategoria = "";
            }


            // The click listener reads this field at tap time, so it must hold the same list that
            // is given to the adapter.
            utiProdutos = lista;
            AnalyticsUtiAdapter adapter = new AnalyticsUtiAdapter(getContext(), lista, onClickUti());
            rvUtiProduto.setAdapter(adapter);
        }else if(!isCategoria)
            filtroGrupos.clear();
    }

    private void visualizaProduto(final Uti produto) {

        // Logs the product view with the store code before the detail screen opens.
        Bundle bundle = new Bundle();
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Consulta", "Ok");
        mFirebaseAnalytics.logEvent("ConsultaUtiProduto", bundle);

        Intent i = new Intent(getContext(), UtiProdutoActivity.class);
        // The whole Uti object is passed as the extra under the key utiProduto.
        i.putExtra("utiProduto", produto);
        startActivity(i);
    }

    private AnalyticsUtiAdapter.UtiOnClickListener onClickUti(){

        // The lambda looks up utiProdutos at tap time rather than capturing a list, so it follows
        // whichever list atualizaLista stored last.
        return (view, position) -> visualizaProduto(utiProdutos.get(position));
    }

}
