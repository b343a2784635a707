/*
 * Shows the orçamentos of one status in a pull-to-refresh list and lets the user act on each one
 * from a long-press popup menu. The status given to newInstance is both the filter sent to
 * OrcamentoService.getOrcamentos and a string resource used in the empty-list message. Each
 * network call runs in its own AsyncTask: the background step sleeps, calls a service and records
 * an error message, while the pre and post steps open and close a progress indicator or show a
 * toast on the main thread. Cancelling chains three steps: fetch the reasons, pick one in
 * MotivoCancOrcDialog, then send the cancellation and reload with pull-to-refresh semantics. The
 * soapAtivo flag, re-checked on each resume, decides whether the payment, more-items and
 * biometrics entries appear.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.BiometriaFacialActivity;
import br.com.garrero.shoeloja_2.activity.MaisItensActivity;
import br.com.garrero.shoeloja_2.activity.PagamentoActivity;
import br.com.garrero.shoeloja_2.adapter.OrcamentoAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.fragment.dialog.MotivoCancOrcDialog;
import br.com.garrero.shoeloja_2.model.MotivoCancelOrcamento;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrcamentosFragment extends BaseFragment {
    private RecyclerView rvOrcamentos;
    private TextView tvSemOrcamento;
    /**
     * Holds the list last given to the adapter; long-press positions index into it, so it must be
     * replaced together with the adapter, as atualizaAdapter does.
     */
    private List<Orcamento> orcamentos;
    /**
     * Read from the arguments in onCreate; it is passed to getString as a resource id for the
     * empty message and to the service as the list filter, so it must be a valid string resource
     * id.
     */
    private int status;
    /**
     * Set when a cancellation reason is chosen; the cancel request itself takes the reason code
     * directly from the callback argument.
     */
    private MotivoCancelOrcamento motivoCancelOrcamento;
    /**
     * Set just before the reasons are fetched, then read when the reasons dialog opens and when
     * its callback sends the cancellation, so it carries the selected orçamento across the
     * asynchronous steps.
     */
    private Orcamento orcamentoCancela;
    /**
     * Starts false; the check started in onResume posts its result later, so a long press made
     * before that hides the payment, more-items and biometrics entries.
     */
    private boolean soapAtivo = false;

    public OrcamentosFragment() {
    }

    /**
     * Stores the status in the fragment arguments rather than a field so the value is restored
     * when the system recreates the fragment; onCreate reads it back under the same "status" key.
     */
    public static OrcamentosFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);

        OrcamentosFragment fragment = new OrcamentosFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, status keeps its default of zero.
        if (getArguments() != null) {
            this.status = getArguments().getInt("status");
        }
        // Needed for onCreateOptionsMenu to be called, so the about entry appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orcamentos, container, false);

        rvOrcamentos = view.findViewById(R.id.rvOrcamentos);
        rvOrcamentos.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvOrcamentos.setItemAnimator(new DefaultItemAnimator());
        rvOrcamentos.setHasFixedSize(true);
        tvSemOrcamento = view.findViewById(R.id.tvSemOrcamento);
        SwipeRefreshLayout srOrcamentos = view.findViewById(R.id.srOrcamentos);
        // Pulling the list down runs a load with pullToRefresh true, which clears the local
        // orçamentos before fetching.
        srOrcamentos.setOnRefreshListener(OnRefreshListener());
        srOrcamentos.setColorSchemeResources(R.color.colorSbPrimary);
        return view;
    }

    /**
     * Each resume reloads the list without clearing local data and re-checks SOAP in a background
     * thread; the result is posted to the main looper so soapAtivo is written on the same thread
     * where the popup reads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        taskOrcamentos(false);
        new Thread(() -> {
            boolean soap = false;
            try {
                // Any exception from the check leaves the flag false, which hides the
                // SOAP-dependent menu entries.
                soap = OrcamentoService.isSoapAtivo(getContext());
            } catch (Exception e) {
                // mantem false
            }
            // The posted lambda can only capture an effectively final variable, hence the copy of
            // soap.
            boolean finalSoap = soap;
            new Handler(Looper.getMainLooper()).post(() -> soapAtivo = finalSoap);
        }).start();
    }

    /**
     * Also starts a load without clearing local data; onActivityCreated runs before onResume,
     * which starts its own load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        taskOrcamentos(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Only the about entry is handled here; every selection still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        }
        return super.onOptionsItemSelected(item);
    }

    /********************************************************
     * Listeners
     ********************************************************/
    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener() {
        // The swipe gesture triggers taskOrcamentos(true), the same path used after a successful
        // cancellation.
        return () -> taskOrcamentos(true);
    }

    /**
     * Does nothing once the view is gone, since a load task may finish after the fragment's view
     * is destroyed; an empty list fills the message with the status name in lower case.
     */
    private void atualizaAdapter(List<Orcamento> orcamentos) {
        if (getView() != null) {
            if (!orcamentos.isEmpty()) {
                tvSemOrcamento.setText("");
            } else {
                tvSemOrcamento.setText(
                        getString(R.string.rv_textoSemOrcamento, requireContext().getString(status).toLowerCase()));
            }
            this.orcamentos = orcamentos;
            // A new adapter is built per load instead of updating the old one, and the field above
            // is swapped in the same step so adapter positions match the list used on long press.
            rvOrcamentos.setAdapter(new OrcamentoAdapter(getContext(), orcamentos, onClickOrcamento()));
        }
    }

    /**
     * Trata click no orçamento
     */
    private OrcamentoAdapter.OrcamentoOnClickListener onClickOrcamento() {
        // Plain clicks do nothing; long clicks build a popup whose entries depend on the access
        // profile, the orçamento status and soapAtivo.
        return new OrcamentoAdapter.OrcamentoOnClickListener() {
            @Override
            public void onClickOrcamento(View view, int position) {
            }

            @Override
            public void onLongClickOrcamento(View view, int position) {
                Orcamento orcamento = orcamentos.get(position);
                // Only the first character of the stored access profile is compared with the type
                // codes returned by Utils.getTpAcesso.
                String nivelPermissao = new PrefsUtils(getContext()).isPerfilAcesso().substring(0, 1);

                PopupMenu popupMenu = new PopupMenu(requireContext(), view);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.popup_orcamentos_menu, menu);
                // The sincronizar entry is removed for every orçamento before any other check.
                menu.removeItem(R.id.menu_orcamento_sincronizar);

                // controle de exibicao para gerente e vendedor
                if (nivelPermissao.equals(Utils.getTpAcesso(R.string.gerente))
                        || nivelPermissao.equals(Utils.getTpAcesso(R.string.escritorio))
                        || nivelPermissao.equals(Utils.getTpAcesso(R.string.setor))) {
                    // Manager, office and sector profiles keep cancel and more-items only for open
                    // orçamentos; the view entry stays available to them.
                    if (!orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_aberto))) {
                        menu.removeItem(R.id.menu_orcamento_cancelar);
                        menu.removeItem(R.id.menu_orcamento_maisItens);
                    }
                } else {
                    // For other profiles more-items is removed when the orçamento is not open, and
                    // cancel and view are removed in all cases.
                    if (!orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_aberto))) {
                        menu.removeItem(R.id.menu_orcamento_maisItens);
                    } else if (orcamento.integrado.equals(Utils.getStatusIntegrado(R.string.status_integrado_sim))) {
                        // não exibe o botão de sincronizar caso o orcamento esteja integrado
                        menu.removeItem(R.id.menu_orcamento_sincronizar);
                    }
                    menu.removeItem(R.id.menu_orcamento_cancelar);
                    menu.removeItem(R.id.menu_orcamento_visualizar);
                }
                // remove as opções de pagamento, mais itens e biometria caso o SOAP não esteja ativo
                if (!soapAtivo){
                    menu.removeItem(R.id.menu_orcamento_pagar);
                    menu.removeItem(R.id.menu_orcamento_maisItens);
                    menu.removeItem(R.id.menu_orcamento_biometria);
                } else if (!nivelPermissao.equals(Utils.getTpAcesso(R.string.gerente)) &&
                        !nivelPermissao.equals(Utils.getTpAcesso(R.string.escritorio)) &&
                        !nivelPermissao.equals(Utils.getTpAcesso(R.string.setor))){
                    // Profiles other than manager, office and sector lose these entries even with
                    // SOAP active, so together with the branch above they never see pay,
                    // more-items or biometrics; the three privileged profiles see them only while
                    // soapAtivo is true.
                    menu.removeItem(R.id.menu_orcamento_pagar);
                    menu.removeItem(R.id.menu_orcamento_maisItens);
                    menu.removeItem(R.id.menu_orcamento_biometria);
                }

                // The chosen orçamento is captured from the long-pressed position; every branch
                // returns false, reporting the click as not consumed.
                popupMenu.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId == R.id.menu_orcamento_maisItens) {
                        // redirecionando para activity de mais itens
                        Intent intent = new Intent(getContext(), MaisItensActivity.class);
                        intent.putExtra("orcamento", orcamento);
                        startActivity(intent);
                        // The seller lookup starts after the more-items activity is launched; if
                        // it reports a blocked app, sairApp is called after the toast.
                        taskVendedor(orcamento);
                    } else if (itemId == R.id.menu_orcamento_sincronizar) {
                        // criado task para realizar a sincronizacao do orcamento.
                        new SincronizeOrcamentoTask(orcamento).execute();
                        // AsyncTask.execute queues tasks on one serial executor, so this reload's
                        // background step runs only after the sync's background step ends.
                        taskOrcamentos(false);
                    } else if (itemId == R.id.menu_orcamento_cancelar) {
                        // Kept in a field because the reasons dialog callback receives only the
                        // chosen reason, not the orçamento.
                        orcamentoCancela = orcamento;
                        new BuscaMotivosCancelamento().execute();
                    } else if (itemId == R.id.menu_orcamento_pagar) {
                        // The privileged profiles keep the pay entry whatever the status, so the
                        // status is checked again here and only open orçamentos go to payment.
                        if (orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_aberto))) {
                            Intent intent = new Intent(getActivity(), PagamentoActivity.class);
                            Bundle bundle = new Bundle();
                            // Sent as a Parcelable inside a Bundle, while the other screens
                            // receive the orçamento through putExtra.
                            bundle.putParcelable("orcamento", orcamento);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Utils.toast(getActivity(), "Só é possivel pagar orçamento aberto.");
                        }
                    } else if (itemId == R.id.menu_orcamento_biometria) {
                        // Biometrics follows the same open-status rule and shows the same message
                        // as payment.
                        if (orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_aberto))) {
                            Intent intent = new Intent(getActivity(), BiometriaFacialActivity.class);
                            intent.putExtra("orcamento", orcamento);
                            startActivity(intent);
                        } else {
                            Utils.toast(getActivity(), "Só é possivel pagar orçamento aberto.");
                        }
                    } else if (itemId == R.id.menu_orcamento_visualizar) {
                         showDetalhesOrcamentoDialog(orcamento);
                    }
                    return false;
                });

                popupMenu.show();
            }
        };
    }

    /**
     * Receives the reason chosen in MotivoCancOrcDialog and sends the cancellation for
     * orcamentoCancela; the badge argument is "|" followed by the logged seller code, so code 123
     * gives "|123".
     */
    private void bipaCrachaAutorizador(MotivoCancelOrcamento motivo) {
        this.motivoCancelOrcamento = motivo;
        String cracha = "|" + new PrefsUtils(getContext()).isCodVendedor();
        taskCancelaOrcamento(orcamentoCancela, cracha, motivo.codigo);
    }

    private void exibiMotivoCancelamento(List<MotivoCancelOrcamento> motivos) {
        // The dialog opens only if the fragment is still attached and a target orçamento was set,
        // since the reasons arrive asynchronously.
        if (getActivity() != null && isAdded() && orcamentoCancela != null)
            MotivoCancOrcDialog.show(getChildFragmentManager(), motivos, orcamentoCancela.codigo, this::bipaCrachaAutorizador);
    }

    /**
     * Chama Task que irá listar os orçamentos
     */
    private void taskOrcamentos(boolean pullToRefresh) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        new GetOrcamentoTask(pullToRefresh).execute();
    }

    /**
     * Shows either the progress bar or the swipe spinner while loading, then hands the list to
     * atualizaAdapter or toasts the error.
     */
    private class GetOrcamentoTask extends AsyncTask<Void, Void, List<Orcamento>> {
        private ProgressBar progressBar;
        private SwipeRefreshLayout srOrcamentos;
        private String erro;
        /**
         * Decides both which indicator is managed and whether local data is cleared before the
         * fetch.
         */
        private final boolean pullToRefresh;

        GetOrcamentoTask(boolean pullToRefresh) {
            this.pullToRefresh = pullToRefresh;
        }

        @Override
        protected void onPreExecute() {
            if (getView() != null) {
                if (!pullToRefresh) {
                    // progressBar exibida quando a lista não é atualizada pelo swipe
                    progressBar = getView().findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // captura o objeto do swipe quando o usuário atualiza a lista (puxar para baixo)
                    try {
                        // On a swipe refresh the local orçamentos are deleted here, on the main
                        // thread and before the fetch; a failure is ignored so the reload still
                        // runs.
                        OrcamentoService.deleteOrcamentos(getContext());
                    } catch (Exception e) {
                        // Ignorado
                    }
                    // Captured only so onPostExecute can stop the spinner that the swipe gesture
                    // itself started.
                    srOrcamentos = getView().findViewById(R.id.srOrcamentos);
                }
            }
        }

        @Override
        protected List<Orcamento> doInBackground(Void... voids) {
            try {
                // Pauses 500 ms before calling the service; an interruption during the pause lands
                // in the generic catch.
                Thread.sleep(500);
                // Passes the status filter and the pullToRefresh flag on to the service.
                return OrcamentoService.getOrcamentos(getContext(), status, pullToRefresh);
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
                return null;
            } catch (Exception e) {
                erro = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Orcamento> orcamentos) {
            // If the view was gone when the task started, neither indicator was captured and only
            // the result is handled.
            if (!pullToRefresh && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            } else if (srOrcamentos != null) {
                srOrcamentos.setRefreshing(false);
            }
            // A null list means the fetch failed and erro holds the reason; an empty list still
            // goes to atualizaAdapter so the empty message appears.
            if (orcamentos != null) {
                atualizaAdapter(orcamentos);
            } else {
                Utils.toast(getActivity(), erro);
            }
        }
    }

    /********************************************************************************
     * Task que busca o vendedor do orçamento
     ********************************************************************************/
    private void taskVendedor(Orcamento orcamento) {
        // The orçamento is passed both to the constructor and to execute; the background step
        // reads it from the execute arguments.
        new GetVendedorTask(orcamento).execute(orcamento);
    }

    /**
     * Looks up the orçamento's seller for this app; onPostExecute reacts only to errors, ending
     * the app when it is blocked.
     */
    private class GetVendedorTask extends AsyncTask<Orcamento, Void, Vendedor> {
        private String erro;
        private final Orcamento orcamento;
        /**
         * Cleared when the service throws BloqAppException, which makes onPostExecute call sairApp
         * after the toast.
         */
        private boolean appOk = true;

        GetVendedorTask(Orcamento orcamento) {
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Abrindo tela de mais itens");
        }

        @Override
        protected Vendedor doInBackground(Orcamento... orcamentos) {
            try {
                Thread.sleep(1000);
                // The app name sent is the Utils.APP_NAME string resource in upper case with
                // surrounding spaces removed.
                return VendedorService.getVendedor(getContext(), orcamentos[0].vendedor,
                        getString(Utils.APP_NAME).toUpperCase().trim());
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException e) {
                appOk = false;
                erro = e.getMessage();
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Vendedor vendedor) {
            // The progress dialog is closed before any toast, on success and failure alike.
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
                if (!appOk) {
                    sairApp();
                }
            }
        }
    }

    private void taskCancelaOrcamento(Orcamento orcamento, String cracha, String motivo) {
        new CancelaOrcamentoTask(orcamento, cracha, motivo).execute();
    }

    /**
     * Sends the cancellation with the badge and reason code, shows the server's first message,
     * logs an analytics event and reloads the list.
     */
    private class CancelaOrcamentoTask extends AsyncTask<Void, Void, String[]> {
        private String erro;
        private final Orcamento orcamento;
          private final String codigoCracha;
        private final String codigoCancelamento;

        CancelaOrcamentoTask(Orcamento orcamento, String codigoCracha, String codigoCancelamento) {
            this.orcamento = orcamento;
            this.codigoCracha = codigoCracha;
            this.codigoCancelamento = codigoCancelamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Cancelando orçamento...");
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
                String[] resposta = OrcamentoService.cancelaOrcamento(getContext(), orcamento, codigoCracha, codigoCancelamento);
                // An answer with fewer than two elements is treated as failure with a fixed
                // message, so onPostExecute can rely on resposta[0].
                if (resposta == null || resposta.length < 2) {
                    erro = "Resposta inválida do servidor ao cancelar orçamento, tente novamente";
                    return null;
                }
                return resposta;
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] resposta) {
            Utils.closeProgress();
            // erro takes precedence; doInBackground sets it on every failure path.
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else if (resposta != null && resposta.length >= 2) {
                // The analytics event carries the store code, seller code and server address.
                Bundle b = new Bundle();
                b.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                b.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                b.putString("Servidor", Utils.URLWSSRVLOJ);
                mFirebaseAnalytics.logEvent("CancelaOrçamento", b);
                Utils.toast(getActivity(), resposta[0]);
                // Reloads with pullToRefresh true, so local orçamentos are deleted and fetched
                // again from the service.
                taskOrcamentos(true);
            } else {
                Utils.toast(getActivity(), "Erro ao cancelar orçamento: resposta inválida do servidor, tente novamente");
            }
        }
    }

    /**
     * Asks the service for the cancellation receipt of one orçamento; only errors reach the user.
     */
    private class ComprovanteCancelamentoTask extends AsyncTask<Void, Void, String> {
        private String erro;
        private final Orcamento orcamento;

        ComprovanteCancelamentoTask(Orcamento orcamento) {
            this.orcamento = orcamento;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando orçamento...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
                return OrcamentoService.comprovanteCancelamento(getContext(), orcamento);
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resposta) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            }
        }
    }

    // Verifica se o SOAP está ativo
    private class VerificaSoapTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Same check as the thread in onResume, done as an AsyncTask: any exception counts as
         * inactive, and the result is written on the main thread.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                return OrcamentoService.isSoapAtivo(getContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ativo) {
            soapAtivo = ativo;
        }
    }

    // Sincroniza o orçamento com o servidor
    private class SincronizeOrcamentoTask extends AsyncTask<Orcamento, Void, Boolean> {
        /**
         * Sends one orçamento to the server, using the orçamento from the constructor rather than
         * the execute arguments.
         */
        private String erro;
        private final Orcamento orcamento;

        private SincronizeOrcamentoTask(Orcamento orcamento) {
            this.orcamento = orcamento;  // Orçamento que será passado para a execução da task em background
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Gravando orçamento");
        }

        @Override
        protected Boolean doInBackground(Orcamento... orcamentos) {
            try {
                Thread.sleep(1000);
                OrcamentoService.sincronizeOrcamento(getContext(), this.orcamento);
                // True only when sincronizeOrcamento returns without throwing.
                return true;
            } catch (SocketTimeoutException e) {
                erro = "Falha ao acessar o servidor!\nErro: " + e.getMessage();
                return false;
            } catch (Exception e) {
                erro = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bRetorno) {
            Utils.closeProgress();
            if (bRetorno) {
                Utils.toast(getActivity(),"Orçamento incluído!" );
            } else if (erro != null) {
                Utils.toast(getActivity(), erro);
            }
        }
    }

    /**
     * Fetches the cancellation reasons and passes them to exibiMotivoCancelamento, which opens the
     * selection dialog.
     */
    private class BuscaMotivosCancelamento extends AsyncTask<Void, Void, List<MotivoCancelOrcamento>> {
        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando lista de motivos...");
        }

        @Override
        protected List<MotivoCancelOrcamento> doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
                return OrcamentoService.buscaMotivosCancelamentoOrcamento(getContext());
            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<MotivoCancelOrcamento> resposta) {
            Utils.closeProgress();
            if (erro != null) {
                Utils.toast(getActivity(), erro);
            } else {
                exibiMotivoCancelamento(resposta);
            }
        }
    }
    
     /*********************************************************************************************
     *  Detalhes do Orcamento - Lista produto do Orcamento 
     *********************************************************************************************/
     private void showDetalhesOrcamentoDialog(Orcamento orcamento) {
        // Builds a full-screen dialog listing the orçamento's products with code, description,
        // quantity and unit price, followed by the item count and total value.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_detalhes_orcamento, null);
        dialog.setView(view);

        AlertDialog alertDialog = dialog.create();
        TextView tvCodigo = view.findViewById(R.id.tvCodigo);
        TextView tvData = view.findViewById(R.id.tvData);
        TextView tvShopbag = view.findViewById(R.id.tvShopbag);
        TextView tvResponsavel = view.findViewById(R.id.tvResponsavel);
        TextView tvTotalItens = view.findViewById(R.id.tvTotalItens);
        TextView tvValorTotal = view.findViewById(R.id.tvValorTotal);
        LinearLayout containerProdutos = view.findViewById(R.id.containerProdutos);
        Button btnFechar = view.findViewById(R.id.btnFechar);
        // Unit prices and the total both use the money pattern returned by Utils.maskMoney.
        DecimalFormat inputFormat = new DecimalFormat(Utils.maskMoney());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        tvCodigo.setText("Orcamento: " + orcamento.codigo);
        // dataHora must be a value SimpleDateFormat.format accepts, such as a Date.
        tvData.setText("Data: " + sdf.format(orcamento.dataHora));
        tvShopbag.setText("ShopBag: " + orcamento.nomshopbag);
        tvResponsavel.setText("Operador: " + orcamento.nomvendedor);

        // Each product inflates a row; rows are separated by an extra one-pixel line in the
        // primary color, and the row's own divider is hidden on the last one.
        for (Produto produto : orcamento.produtos) {
            View itemView = inflater.inflate(R.layout.item_produto_troca, containerProdutos, false);

            TextView textCodigo = itemView.findViewById(R.id.textCodigo);
            TextView textDescricao = itemView.findViewById(R.id.textDescricao);
            TextView textQuantidade = itemView.findViewById(R.id.textQuantidade);
            TextView textValorUnitario = itemView.findViewById(R.id.textValorUnitario);
            View vDividerProdutos = itemView.findViewById(R.id.vDividerProdutos);

            // caso seja o ultimo item dos produtos da lista remove divider(padding)
            if (orcamento.produtos.indexOf(produto) == orcamento.produtos.size() - 1) {
                vDividerProdutos.setVisibility(View.GONE);
            }
            // The code is shown in groups of 6, 3, 2 and 2 characters, so it needs at least 13
            // characters or substring throws; "1234567890123" becomes "123456 789 01 23", and
            // characters past the 13th are not shown.
            textCodigo.setText(produto.codigo.substring(0, 6) + " " +
                    produto.codigo.substring(6, 9) + " " +
                    produto.codigo.substring(9, 11) + " " +
                    produto.codigo.substring(11, 13));
            // Descriptions longer than 27 characters are cut to 27 plus "...", so a 30-character
            // text shows its first 27; a null description shows "Sem descrição".
            textDescricao.setText(produto.descricao != null && produto.descricao.length() > 27 ?
                    produto.descricao.substring(0, 27) + "..." : produto.descricao != null ? produto.descricao : "Sem descrição");
            textQuantidade.setText("Qtd: " + produto.quantidade);
            textValorUnitario.setText(inputFormat.format(produto.valorUnitario));

            containerProdutos.addView(itemView);

            // se nao for o ultimo itera adiciona uma linha
            if (orcamento.produtos.indexOf(produto) < orcamento.produtos.size() - 1) {
                View divider = new View(getContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSbPrimary));
                containerProdutos.addView(divider);
            }
        }

        // The count sums quantities and the total sums unit price times quantity: 2 at 10.00 and 1
        // at 5.50 give "3 itens" and 25.50; an empty product list gives 0 and 0.
        int totalQuantidade = orcamento.produtos.stream().mapToInt(p -> p.quantidade).sum();
        double totalValor = orcamento.produtos.stream()
                .mapToDouble(p -> p.valorUnitario * p.quantidade)
                .sum();
        tvTotalItens.setText(totalQuantidade + " itens");
        tvValorTotal.setText("Total: " + inputFormat.format(totalValor));
        btnFechar.setOnClickListener(v -> alertDialog.dismiss());
        Window window = alertDialog.getWindow();
        if (window != null) {
            // The window is stretched to full screen with a transparent background so only the
            // inflated layout's own drawing shows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }
}
