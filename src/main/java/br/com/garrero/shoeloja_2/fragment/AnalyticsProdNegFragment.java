/*
 * Fetches a list of ProdutoNegativo records from ProdutoService and shows it in a RecyclerView. A
 * tapped entry is looked up by its codigo, and the resulting ProdutoPai is passed to
 * ProdNegActivity. onActivityCreated starts the first fetch, and the refresh action empties the
 * list and fetches again. atualizaLista replaces the adapter only while the activity is alive. The
 * produtoNegativos field is shared by the adapter and the click listener, which reads it at tap
 * time. A tap opens a progress dialog that both lookup callbacks close.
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
import br.com.garrero.shoeloja_2.activity.ProdNegActivity;
import br.com.garrero.shoeloja_2.adapter.AnalyticsProdNegAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.ProdutoNegativo;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsProdNegFragment extends BaseFragment {

    /**
     * The list on screen. It is replaced together with each new adapter so that adapter positions
     * index this list.
     */
    private List<ProdutoNegativo> produtoNegativos;
    private RecyclerView rvProdNeg;
    private ProgressBar pbProdNeg;

    public static AnalyticsProdNegFragment newInstance() {
        return new AnalyticsProdNegFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics_prod_neg, container, false);
        rvProdNeg = v.findViewById(R.id.rvProdNeg);
        rvProdNeg.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvProdNeg.setItemAnimator(new DefaultItemAnimator());
        rvProdNeg.setHasFixedSize(true);
        pbProdNeg = v.findViewById(R.id.pbProdNeg);

        Bundle bundle = new Bundle();
        bundle.putString("Consulta", "Produto Negativo");
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
        // Logged each time the view is created, with the store and seller codes from preferences.
        mFirebaseAnalytics.logEvent("Analytics", bundle);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This screen uses the same menu resource as the Carteira screen; it supplies the
        // action_about and action_atualizar items handled below.
        inflater.inflate(R.menu.menu_carteira, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the fetch here means rvProdNeg and pbProdNeg are already assigned from
        // onCreateView.
        buscaProdutoNegativo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if(id == R.id.action_atualizar) {
            // Shows an empty list while the new request runs, so stale rows cannot be tapped.
            produtoNegativos = new ArrayList<>();
            rvProdNeg.setAdapter(new AnalyticsProdNegAdapter(getContext(), produtoNegativos, onClickProdNeg()));
            buscaProdutoNegativo();
        }

        return super.onOptionsItemSelected(item);
    }


    private void buscaProdutoNegativo(){
        if(pbProdNeg != null)
            pbProdNeg.setVisibility(View.VISIBLE);

        // A failure only hides the progress bar, and whatever list was already on screen stays in
        // place.
        new ProdutoService(getContext()).consultaListaProdutoNegativo(new APIResponseAdapter<>(new APIResponseCallback<List<ProdutoNegativo>>(){
            @Override
            public void onSuccess(List<ProdutoNegativo> data) {
                pbProdNeg.setVisibility(View.GONE);
                atualizaLista(data);
            }

            @Override
            public void onFailure(String message) {
                if(pbProdNeg != null)
                    pbProdNeg.setVisibility(View.GONE);
            }

        }));

    }


    private void atualizaLista(List<ProdutoNegativo> produtoNegativos){
        // Skips the update unless the BaseFragment check activityIsAlive passes, so a response
        // that arrives late does not touch a torn-down screen.
        if(!activityIsAlive())
            return;

        // The parameter shadows the field, so this is required to store the new list.
        this.produtoNegativos = produtoNegativos;
        rvProdNeg.setAdapter(new AnalyticsProdNegAdapter(getContext(), this.produtoNegativos, onClickProdNeg()));
    }



    private void visualizaProduto(ProdutoNegativo prod) {
        // The dialog stays open until one of the two callbacks below closes it.
        Utils.showProgress(getContext(), "Atenção!", "Consultando Produto");
        new ProdutoService(getContext()).consultaProdutoEsc(prod.codigo, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
            @Override
            public void onSuccess(ProdutoPai data) {
                // The dialog is closed before the isAdded check, so it is dismissed even when the
                // screen has already been left.
                Utils.closeProgress();
                // The user may have left the screen while the product was looked up.
                if (!isAdded()) return;

                Bundle bundle = new Bundle();
                bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                bundle.putString("Consulta", "Ok");
                mFirebaseAnalytics.logEvent("ConsultaProdutoNegativo", bundle);

                Intent intent = new Intent(getContext(), ProdNegActivity.class);
                // ProdNegActivity receives a true flag under "produto_negativo" and the full
                // ProdutoPai under "produto".
                intent.putExtra("produto_negativo", true);
                intent.putExtra("produto", data);
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                Utils.closeProgress();
                Utils.toast(getContext(), message);
            }
        }));
    }

    private AnalyticsProdNegAdapter.ProdNegClickListener onClickProdNeg() {
        // The position comes from the adapter, and produtoNegativos is read at tap time, so it
        // resolves against the latest list.
        return (view, position) -> visualizaProduto(produtoNegativos.get(position));
    }

}
