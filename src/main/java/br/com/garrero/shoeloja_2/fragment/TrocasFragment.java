/*
 * Lists the exchanges (trocas) for one status and lets the user act on them through a long-press
 * popup. newInstance stores the status in the arguments; onCreate reads it back, and it serves
 * both as the filter passed to TrocaService.getTrocas and as the string resource used in the
 * empty-list message. GetTrocasTask loads the list off the main thread and hands it to
 * atualizaAdapter, which replaces the shared trocas field and the RecyclerView adapter. The
 * popup's item handlers read the clicked entry from that field by position. They then start
 * SincronizeTrocaTask, AutorizaTrocaTask or ExcluiTrocaTask, or open the details dialog, and the
 * authorise and delete tasks reload the list when they succeed.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.TrocaAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.service.TrocaService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The list is reloaded from the service on view creation, on every resume, on swipe-to-refresh and
 * after a successful authorise or delete.
 */
public class TrocasFragment extends BaseFragment {

    private RecyclerView rvTrocas;
    /**
     * This is the list currently bound to the adapter; the click listener resolves positions
     * against it, so it must always be replaced together with the adapter.
     */
    private List<Troca> trocas;
    private TextView tvSemTrocas;
    /**
     * This value is used as a string resource id as well as a filter; it stays 0 when the fragment
     * was created without arguments.
     */
    private int status;
    public TrocasFragment() { }

    /**
     * Passing the status through arguments rather than a field lets it survive the fragment being
     * recreated by the system.
     */
    public static TrocasFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        TrocasFragment fragment = new TrocasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
        // This is required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trocas, container, false);

        rvTrocas = view.findViewById(R.id.rvTrocas);
        rvTrocas.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTrocas.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is safe here because the adapter is replaced wholesale rather than changing
        // the RecyclerView's own size.
        rvTrocas.setHasFixedSize(true);

        tvSemTrocas = view.findViewById(R.id.tvSemTrocas);

        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.srTrocas);
        swipeRefresh.setOnRefreshListener(OnRefreshListener());
        swipeRefresh.setColorSchemeResources(R.color.colorSbPrimary);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with onResume, this starts two loads when the fragment first appears, because
        // onResume follows onViewCreated.
        taskTrocas( true);
    }

    @Override
    public void onResume() {
        super.onResume();
        taskTrocas( true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        }
        return super.onOptionsItemSelected(item);
    }

    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener() {
        // A swipe passes true, so GetTrocasTask leaves the progress bar alone and stops the swipe
        // spinner when it finishes.
        return () -> taskTrocas( true);
    }

    /**
     * If the fragment has lost its view by the time a task completes, the result is dropped
     * without touching the widgets.
     */
    private void atualizaAdapter(List<Troca> lstTroca) {
        if (getView() != null) {
            if (lstTroca.size() > 0)
                tvSemTrocas.setText("");
            else
                tvSemTrocas.setText(getString(R.string.rv_textoSemTroca, requireContext().getString(status).toLowerCase()));

            trocas = lstTroca;
            // A new adapter is built on each load instead of notifying the old one, so scroll
            // position is not kept across reloads.
            rvTrocas.setAdapter(new TrocaAdapter(getContext(), trocas, onClickTroca()));
        }
    }

    private TrocaAdapter.TrocaOnClickListener onClickTroca() {
        return new TrocaAdapter.TrocaOnClickListener() {
            @Override
            public void onClickTroca(View view, int position) {
                Troca troca = trocas.get(position);
            }

            @Override
            public void onLongClickTroca(View view, final int position) {
                Troca troca = trocas.get(position);

                PopupMenu popup = new PopupMenu(getContext(), view);
                Menu menu = popup.getMenu();
                popup.getMenuInflater().inflate(R.menu.popup_troca_menu, menu);

                // The sync entry is always removed before the profile checks, so it is never shown
                // from this screen.
                menu.removeItem(R.id.menu_troca_sincronizar);

                // Only the first character of the stored access profile is compared, against the
                // gerente and setor codes; both branches read the preference separately.
                if (new PrefsUtils(getContext()).isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.gerente)) ||
                        new PrefsUtils(getContext()).isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.setor))) {

                    // For gerente or setor profiles, authorise stays unless the exchange is
                    // already authorised.
                    if (troca.status.equals(Utils.getStatusTroca(R.string.status_troca_autorizado)))
                        menu.removeItem(R.id.menu_troca_autorizar);

                    // Delete is hidden once the exchange has a non-blank budget (orcamento) code,
                    // or while its status is still open.
                    if (!troca.orcamento.codigo.trim().isEmpty() || troca.status.equals(Utils.getStatusTroca(R.string.status_troca_aberto)))
                        menu.removeItem(R.id.menu_troca_excluir);

                } else {

                    if (!troca.status.equals(Utils.getStatusTroca(R.string.status_troca_autorizado)))
                        if (troca.integrado.equals(Utils.getStatusIntegrado(R.string.status_integrado_sim))) ;

                    // For any other profile, both authorise and delete are removed whatever the
                    // exchange's state.
                    menu.removeItem(R.id.menu_troca_autorizar);
                    menu.removeItem(R.id.menu_troca_excluir);

                }

                popup.setOnMenuItemClickListener(menuItem -> {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.menu_troca_sincronizar) {
                        new SincronizeTrocaTask(troca).execute();
                        // This reload is started right after the sync task is queued and does not
                        // wait for its result; it passes false, so the progress bar is shown.
                        taskTrocas( false);
                    } else if (itemId == R.id.menu_troca_autorizar) {
                        // The badge code sent to the service is the stored vendor code with a "}"
                        // prefix; the same form is used for deletion.
                        new AutorizaTrocaTask(troca, "}" + new PrefsUtils(getContext()).isCodVendedor()).execute();
                        // This only redraws the current rows; the list is reloaded with fresh data
                        // when the task's onPostExecute succeeds.
                        Objects.requireNonNull(rvTrocas.getAdapter()).notifyDataSetChanged();
                    } else if (itemId == R.id.menu_troca_visualizar) {
                        showDetalhesTrocaDialog(troca);
                    } else if (itemId == R.id.menu_troca_excluir) {
                        // Deletion runs only after the user confirms; choosing "Não" just closes
                        // the dialog.
                        new AlertDialog.Builder(getContext())
                                .setTitle("Atenção!")
                                .setMessage("Confirma a exclusão da Troca?")
                                .setNegativeButton("Não", null)
                                .setPositiveButton("Sim", (dialogInterface, i) -> new ExcluiTrocaTask(troca, "}" + new PrefsUtils(getContext()).isCodVendedor()).execute()).show();
                    }
                    // Returning false leaves the click marked as unhandled for PopupMenu; the
                    // action has already been started above.
                    return false;
                });
                popup.show();
            }
        };
    }

    /**
     * Exactly one indicator is used per run: the progress bar for non-swipe loads, or the swipe
     * spinner, which onPostExecute then turns off.
     */
    private class GetTrocasTask extends AsyncTask<Void, Void, List<Troca>> {
        /**
         * This holds the failure text shown when doInBackground returns null. Ordinary exceptions
         * store getMessage(), which can be null.
         */
        private String erro;
        private SwipeRefreshLayout srOrcamentos;
        private ProgressBar progressBar;
        private final boolean pullToRefresh;

        GetTrocasTask(boolean pullToRefresh) {
            this.pullToRefresh = pullToRefresh;
        }

        @Override
        protected void onPreExecute() {
            if (getView() != null) {
                if (!pullToRefresh) {
                    progressBar = getView().findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // The swipe layout already shows its own spinner when a pull starts, so it is
                    // only looked up here so it can be stopped later.
                    srOrcamentos = getView().findViewById(R.id.srTrocas);
                }
            }
        }

        @Override
        protected List<Troca> doInBackground(Void... params) {
            try {
                // The thread waits half a second, then calls deletarTrocas before getTrocas. Both
                // run on the background thread, in that order.
                Thread.sleep(500);
                TrocaService.deletarTrocas(getContext());
                return TrocaService.getTrocas(getContext(), status, pullToRefresh);
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Troca> resposta) {
            // If the view was gone in onPreExecute, neither indicator was found, so nothing is
            // hidden here.
            if (!pullToRefresh && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            } else if (srOrcamentos != null) {
                srOrcamentos.setRefreshing(false);
            }
            if (resposta != null) {
                atualizaAdapter(resposta);
            } else {
                Utils.toast(getActivity(), erro);
            }
        }

    }

    private void taskTrocas( boolean pullToRefresh) {
        new GetTrocasTask(pullToRefresh).execute();
    }

    private void showDetalhesTrocaDialog(Troca troca) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent is needed because the layout becomes the dialog's content
        // through setView.
        View dialogView = inflater.inflate(R.layout.dialog_detalhes_troca, null);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        TextView tvCodigoTroca = dialogView.findViewById(R.id.tvCodigoTroca);
        TextView tvDataTroca = dialogView.findViewById(R.id.tvDataTroca);
        TextView tvCliente = dialogView.findViewById(R.id.tvCliente);
        TextView tvCpf = dialogView.findViewById(R.id.tvCpf);
        TextView tvResponsavel = dialogView.findViewById(R.id.tvResponsavel);
        TextView tvTotalItens = dialogView.findViewById(R.id.tvTotalItens);
        TextView tvValorTotal = dialogView.findViewById(R.id.tvValorTotal);
        LinearLayout containerProdutos = dialogView.findViewById(R.id.containerProdutos);
        Button btnFechar = dialogView.findViewById(R.id.btnFechar);

        DecimalFormat df = new DecimalFormat(Utils.maskMoney());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        tvCodigoTroca.setText("Troca: " + troca.codigo);
        // For example, an emission at 14:05 on the 3rd of March 2024 shows as "03/03/2024 14:05"
        // in the device locale.
        tvDataTroca.setText("Data: " + dateFormat.format(troca.emissao));
        // A name equal to "anyType{}" is shown as "Cliente não informado"; any other name is shown
        // as it is.
        tvCliente.setText("Cliente: " + (troca.cliente.nome.equals("anyType{}") ? "Cliente não informado" : troca.cliente.nome));
        tvCpf.setText("CPF: " + troca.cliente.cpf);
        tvResponsavel.setText("Responsável: " + troca.vendedor.nome);

        for (Produto produto : troca.produtos) {
            View itemView = inflater.inflate(R.layout.item_produto_troca, containerProdutos, false);

            TextView textCodigo = itemView.findViewById(R.id.textCodigo);
            TextView textDescricao = itemView.findViewById(R.id.textDescricao);
            TextView textQuantidade = itemView.findViewById(R.id.textQuantidade);
            TextView textValorUnitario = itemView.findViewById(R.id.textValorUnitario);
            View viewDevider = itemView.findViewById(R.id.vDividerProdutos);

            // The divider inside the row is hidden for the last product, whose position is found
            // with indexOf.
            if (troca.produtos.indexOf(produto) == troca.produtos.size() - 1) {
                viewDevider.setVisibility(View.GONE);
            }

            // The product code is split into groups of 6, 3, 2 and 2 characters, so it must be at
            // least 13 long; for example "1234567890123" becomes "123456 789 01 23".
            String codigoFormatado = produto.codigo.substring(0, 6) + " " +
                    produto.codigo.substring(6, 9) + " " +
                    produto.codigo.substring(9, 11) + " " +
                    produto.codigo.substring(11, 13);

            textCodigo.setText(codigoFormatado);
            // Descriptions longer than 27 characters are cut to their first 27 and followed by
            // "...", so a 30-character text shows as 27 characters plus the dots.
            String descricaoExibida = produto.descricao.length() > 27 ? produto.descricao.substring(0, 27) + "..." : produto.descricao;
            textDescricao.setText(descricaoExibida);
            textQuantidade.setText("Qtd: " + produto.quantidade);
            textValorUnitario.setText(df.format(produto.valorUnitario));

            containerProdutos.addView(itemView);

            // A one-pixel divider in the primary color is added after every row except the last.
            if (troca.produtos.indexOf(produto) < troca.produtos.size() - 1) {
                View divider = new View(getContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSbPrimary));
                containerProdutos.addView(divider);
            }
        }

        // The totals are worked out in the dialog rather than read from the exchange. For example,
        // 2 units at 50.0 and 1 unit at 30.0 give "3 itens" and a total of 130.0, formatted with
        // the money mask.
        int totalItens = troca.produtos.stream().mapToInt(p -> p.quantidade).sum();
        double valorTotal = troca.produtos.stream().mapToDouble(p -> p.valorUnitario * p.quantidade).sum();

        tvTotalItens.setText(totalItens + " itens");
        tvValorTotal.setText("Total: " + df.format(valorTotal));

        btnFechar.setOnClickListener(v -> alertDialog.dismiss());

        Window window = alertDialog.getWindow();
        if (window != null) {
            // The dialog fills the screen with a transparent window background, so only the
            // inflated layout's own background is visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    /**
     * The task uses the exchange passed to its constructor; the varargs parameter of
     * doInBackground is ignored.
     */
    public class SincronizeTrocaTask extends AsyncTask<Troca, Void, Boolean> {
        private String erro;
        private final Troca troca;

        SincronizeTrocaTask(Troca troca) {
            this.troca = troca;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute on both outcomes.
            Utils.showProgress(getContext(), "Aguarde...", "Gravando orçamento");
        }

        @Override
        protected Boolean doInBackground(Troca... troca) {
            try {
                Thread.sleep(1000);
                TrocaService.sincronizeTroca(getContext(), this.troca);
                return true;
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Utils.closeProgress();
            if (success) {
                Utils.toast(getActivity(), "Troca incluída!");
            } else if (erro != null) {
                Utils.toast(getActivity(), erro);
            }
        }

    }

    /**
     * The result array's first element is the message shown on success; whether the task succeeded
     * is decided by erro, not by the array.
     */
    public class ExcluiTrocaTask extends AsyncTask<Void, Void, String[]> {
        private String erro;
        private final Troca troca;
        private final String codigoCracha;

        ExcluiTrocaTask(Troca troca, String codigoCracha) {
            this.troca = troca;
            this.codigoCracha = codigoCracha;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Excluindo troca...");
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
                return TrocaService.excluiTroca(getContext(), this.troca, codigoCracha);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                // An exception without a message still counts as an error.
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] resposta) {
            Utils.closeProgress();
            if (erro != null)
                Utils.toast(getActivity(), erro);
            else {
                Bundle params = new Bundle();
                params.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                params.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                params.putString("Operação", "Exclui");
                // The analytics event records the store, vendor, operation name and server URL for
                // each successful delete.
                params.putString("Servidor", Utils.URLWSSRVLOJ);
                mFirebaseAnalytics.logEvent("Troca", params);
                // A successful delete shows the service's first message and then reloads the list
                // with the swipe-style indicator.
                Utils.toast(getActivity(), resposta[0]);
                taskTrocas( true);
            }
        }
    }

    public class AutorizaTrocaTask extends AsyncTask<Void, Void, String[]> {

        private String erro;
        private final Troca troca;
        private final String codigoCracha;

        AutorizaTrocaTask(Troca troca, String codigoCracha) {
            this.troca = troca;
            this.codigoCracha = codigoCracha;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Autorizando troca...");
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
                // The service call receives the exchange and the prefixed badge code, and the task
                // returns its message array on success.
                return TrocaService.autorizaTroca(getContext(), this.troca, codigoCracha);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                // An exception without a message still counts as an error.
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] resposta) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                Bundle params = new Bundle();
                params.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                params.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                params.putString("Operação", "Autorização");
                params.putString("Servidor", Utils.URLWSSRVLOJ);
                mFirebaseAnalytics.logEvent("Troca", params);

                // On success, the first element of the service response is shown and the list is
                // reloaded in the same way as after a delete.
                Utils.toast(getActivity(), resposta[0]);
                taskTrocas( true);
            }
        }
    }
}
