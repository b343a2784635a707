/*
 * Looks up a product's stock in each branch by a 13 or 14 character code, typed into a SearchView
 * or read with the ZXing camera scanner. A scanned code is written back into the SearchView with
 * submit enabled, so the scan result reaches the same query listener as typed text. Every lookup
 * goes through consultaEstoqueLojas, which pushes results into one FilialQuantidadeAdapter created
 * empty with the view. On failure the adapter is emptied and the "no product" text is shown.
 * Unlike the other screens, it extends Fragment directly.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.CustomScannerActivity;
import br.com.garrero.shoeloja_2.adapter.FilialQuantidadeAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.FilialQuantidade;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class EstoqueLojasFragment extends Fragment {

    /**
     * One of the two request codes onActivityResult accepts, the other being
     * IntentIntegrator.REQUEST_CODE. Any other code is ignored.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000FFFF;

    private TextView tvSemProduto;
    private SearchView svCodigoProduto;

    private FilialQuantidadeAdapter adapter;
    private ProdutoService produtoService;
    private RecyclerView rvEstoqueLojas;

    /**
     * Passed as the submit argument of setQuery, so a scanned code is submitted as if typed and
     * confirmed.
     */
    private final boolean isPesquisa = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_estoque_lojas, container, false);
        setHasOptionsMenu(true);

        // exibe o cabeçalho da tela
        LinearLayout headerLayout = view.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);

        tvSemProduto = view.findViewById(R.id.tvSemProduto);
        // Hidden at start and shown only after a failed lookup.
        tvSemProduto.setVisibility(View.GONE);
        svCodigoProduto = view.findViewById(R.id.svCodigoProduto);

        rvEstoqueLojas = view.findViewById(R.id.rvEstoqueLojas);

        produtoService = new ProdutoService(requireContext());

        rvEstoqueLojas.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts with an empty list. Later lookups replace its data through setData instead of
        // setting a new adapter.
        adapter = new FilialQuantidadeAdapter(new ArrayList<>());
        rvEstoqueLojas.setAdapter(adapter);

        svCodigoProduto.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // converte o texto para maiuscula e remove eventuais espaços em brancos
                String codigoProduto = query.toUpperCase().trim();
                // faz a consulta somente se o texto tiver 13 ou 14 digitos
                if (codigoProduto.length() == 13 || codigoProduto.length() == 14) {

                    // Opens the progress dialog, which the success or failure callback in
                    // consultaEstoqueLojas closes.
                    Utils.showProgress(getContext(), "Atenção...", "Consultando estoque do produto...");
                    consultaEstoqueLojas(codigoProduto);

                } else {
                    Utils.toast(getContext(), "Código incompleto!");
                }

                // Returning true for every submit, even an incomplete code, tells the SearchView
                // the query has been handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // converte o texto para maiuscula e remove eventuais espaços em brancos
                String codigoProduto = newText.toUpperCase().trim();
                // faz a consulta somente se o texto tiver 13 ou 14 digitos
                if (codigoProduto.length() == 13 || codigoProduto.length() == 14) {

                    // Starts a lookup as soon as the length reaches 13 or 14 while typing. For
                    // example, typing a 14-character code triggers a lookup at the 13th character
                    // and another at the 14th.
                    Utils.showProgress(getContext(), "Atenção...", "Consultando estoque do produto...");
                    consultaEstoqueLojas(codigoProduto);
                    return true;
                }

                // Shorter or longer text returns false and does nothing else.
                return false;
            }
        });

        ImageButton ibPesquisa = view.findViewById(R.id.ibPesquisaCamera);
        ibPesquisa.setOnClickListener(v -> {

            // forSupportFragment sends the scan result to this fragment's onActivityResult. The
            // scanner reads only CODE_128, uses CustomScannerActivity, allows rotation and does
            // not beep.
            IntentIntegrator.forSupportFragment(EstoqueLojasFragment.this).setDesiredBarcodeFormats("CODE_128")
                    .setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class)
                    .setBeepEnabled(false).initiateScan();

        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // get itemId do item selecionado
        int id = item.getItemId();
        // verifica se o item selecionado foi o Sobre
        if (id == R.id.action_about) {

            AboutDialog.showAbout(getChildFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != CUSTOMIZED_REQUEST_CODE && requestCode != IntentIntegrator.REQUEST_CODE)
            return;

        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        String news;

        // No contents means the scan gave no code. A toast is shown only when the original intent
        // carries the MISSING_CAMERA_PERMISSION extra, and other cases such as a cancel pass
        // silently.
        if (result.getContents() == null) {

            Intent originalIntent = result.getOriginalIntent();

            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {

                Utils.toast(getContext(), "Sem permissão para o uso da camera!");
            }
        } else {
            news = result.getContents();

            // atualiza o campo de código de barras e efetua a consulta
            svCodigoProduto.setQuery(news, isPesquisa);
        }
    }

    private void consultaEstoqueLojas(String codigoProduto) {

        produtoService.consultaEstoqueLojas(codigoProduto, new APIResponseAdapter<>(new APIResponseCallback<List<FilialQuantidade>>() {
            @Override
            public void onSuccess(List<FilialQuantidade> response) {

                // Hides any "no product" text left by an earlier failure.
                tvSemProduto.setVisibility(View.GONE);
                adapter.setData(response);

                Utils.closeProgress();
            }

            @Override
            public void onFailure(String message) {
                Utils.toast(getContext(), message);
                Utils.closeProgress();

                // Clears results from an earlier lookup so they are not shown for the failed code.
                adapter.setData(new ArrayList<>());
                // On failure the list is cleared and the "no product" text is shown, while the
                // screen is still there.
                if (getView() != null)
                    getView().<TextView>findViewById(R.id.tvSemProduto).setVisibility(View.VISIBLE);
            }
        }));
    }

}
