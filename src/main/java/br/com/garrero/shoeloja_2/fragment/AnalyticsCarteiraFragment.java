/*
 * Fetches a list of Carteira records from ProdutoService, shows it in a RecyclerView, and opens
 * ConsultaPedidoActivity for the tapped entry. onCreateView builds the list and logs an
 * "Analytics" event, and onActivityCreated starts the first fetch. The success callback hands the
 * data to atualizaLista, which replaces the adapter. The refresh menu action empties the list and
 * fetches again. The carteira field is shared by the adapter and the click listener, so a position
 * reported by the adapter indexes the list that adapter was built from.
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
import br.com.garrero.shoeloja_2.activity.ConsultaPedidoActivity;
import br.com.garrero.shoeloja_2.adapter.AnalyticsCarteiraAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Carteira;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsCarteiraFragment extends BaseFragment {

    /**
     * The list currently on screen. It is reassigned together with each new adapter, so the click
     * lambda, which reads this field when a tap happens, looks up the same list the adapter shows.
     */
    private List<Carteira> carteira;
    private RecyclerView rvCarteira;
    private ProgressBar pbCarteira;

    public static AnalyticsCarteiraFragment newInstance() {
        return new AnalyticsCarteiraFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the refresh and about actions never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics_carteira, container, false);
        rvCarteira = v.findViewById(R.id.rvCarteira);

        rvCarteira.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCarteira.setItemAnimator(new DefaultItemAnimator());
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout when
        // the adapter content changes.
        rvCarteira.setHasFixedSize(true);

        pbCarteira = v.findViewById(R.id.pbCarteira);

        // Logged each time the view is created, with the store and seller codes read from
        // preferences.
        Bundle bundle = new Bundle();
        bundle.putString("Consulta", "Carteira");
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
        mFirebaseAnalytics.logEvent("Analytics", bundle);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts only after the view exists, so rvCarteira and pbCarteira are already
        // assigned when the callback uses them.
        buscaCarteira();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_carteira, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if(id == R.id.action_atualizar) {
            // An empty adapter is set first so the old rows vanish while the new request runs;
            // during that time there are no rows to tap.
            carteira = new ArrayList<>();
            rvCarteira.setAdapter(new AnalyticsCarteiraAdapter(getContext(), carteira, onClickCarteira()));
            buscaCarteira();
        }

        return super.onOptionsItemSelected(item);
    }

    private void buscaCarteira(){
        // The null check covers a call made before onCreateView has assigned the progress bar.
        if(pbCarteira != null)
            pbCarteira.setVisibility(View.VISIBLE);

        new ProdutoService(getContext()).consultaCarteira( new APIResponseAdapter<>(new APIResponseCallback<List<Carteira>>(){
            @Override
            public void onSuccess(List<Carteira> data) {
                pbCarteira.setVisibility(View.GONE);
                atualizaLista(data);
            }

            @Override
            public void onFailure(String message) {
                if(pbCarteira != null)
                    pbCarteira.setVisibility(View.GONE);
                Utils.toast(getContext(), message);
            }
        }));
    }

    private void atualizaLista(List<Carteira> carts){
        // The response can arrive after the fragment has been detached; returning here avoids
        // building an adapter with a null context.
        if(getActivity() == null || !isAdded())
            return;

        carteira = carts;
        rvCarteira.setAdapter(new AnalyticsCarteiraAdapter(getContext(), carteira, onClickCarteira()));
    }

    private void visualizaProduto(Carteira car){
        Bundle bundle = new Bundle();
        bundle.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        bundle.putString("Consulta", "Ok");
        mFirebaseAnalytics.logEvent("ConsultaPedido", bundle);

        Intent it = new Intent(getContext(), ConsultaPedidoActivity.class);
        // Carteira travels as an intent extra, so it must be Serializable or Parcelable for this
        // putExtra call to compile.
        it.putExtra("carteira", car);
        startActivity(it);
    }

    private AnalyticsCarteiraAdapter.CarteiraOnClickListener onClickCarteira(){
        // The position comes from the adapter, and the list is read at click time, so after a
        // refresh it resolves against the newest list.
        return (view, position) -> visualizaProduto(carteira.get(position));
    }
}
