/*
 * Runs a screen that links a shop bag code to a seller and lists the operators already linked.
 * onCreateView wires the views, checks the stored access profile, starts the linked-operator load
 * on a single background executor, and starts CarregarVendedoresTask to fill the seller spinner. A
 * scan fills the code field through onActivityResult, and the link button runs VinculaShopBagTask,
 * which reloads the operator list after it succeeds. The removal dialog reads
 * vendedoresDisponiveis, so it has sellers only after CarregarVendedoresTask has finished without
 * error. Its checkboxes feed vendedoresSelecionados, which RemoverVendedoresTask works through one
 * seller at a time.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.CustomScannerActivity;
import br.com.garrero.shoeloja_2.adapter.OperadoresAdapter;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.Operadores;
import br.com.garrero.shoeloja_2.model.VendedorShopBag;
import br.com.garrero.shoeloja_2.service.ShopBagService;
import br.com.garrero.shoeloja_2.service.VendedorService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Screen fragment that adds options-menu handling, scanning and background loading on top of
 * BaseFragment.
 */
public class ShopBagFragment extends BaseFragment {
    
    private static final String TAG = "ShopBagFragment";
    
    private AppCompatEditText textCodigoShopbag;
    private Spinner spinnerVendedor;
    private TextView textRemoverVinculos;
    private TextView textSemOperadores;
    private TextView textVinculados;
    /**
     * Points at the list inside the most recently opened removal dialog, not at the fragment's own
     * list.
     */
    private RecyclerView recyclerVendedores;
    /**
     * Holds the latest removal dialog so its button handlers can dismiss it.
     */
    private AlertDialog removerDialog;
    private VendedoresAdapter vendedoresAdapter;
    /**
     * Stays null until CarregarVendedoresTask succeeds. The spinner and the removal dialog then
     * share this same list instance.
     */
    private List<VendedorShopBag> vendedoresDisponiveis;
    /**
     * Mirrors the checked rows of the open removal dialog. It is emptied on cancel, on any dismiss
     * and after a removal that ends without an exception.
     */
    private final List<VendedorShopBag> vendedoresSelecionados = new ArrayList<>();

    /**
     * A single thread runs operator loads one at a time in the order they are submitted, so a
     * pull-to-refresh during a load queues behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Sends results from background threads back to the main thread, the only thread allowed to
     * touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout llLoading;
    private TextView tvStatus;
    private RecyclerView recyclerOperadores;
    private OperadoresAdapter operadoresAdapter;
    private SwipeRefreshLayout swipeRefresh;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Lets an already queued load finish but makes the executor accept no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The up arrow appears only when the host is an AppCompatActivity with a support action
        // bar. Its tap reaches onOptionsItemSelected as android.R.id.home.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_bag, container, false);

        textCodigoShopbag = rootView.findViewById(R.id.text_codigo_shopbag);
        spinnerVendedor = rootView.findViewById(R.id.spinner_vendedor);
        Button buttonScanner = rootView.findViewById(R.id.button_scanner);
        Button buttonVincular = rootView.findViewById(R.id.button_vincular);
        textRemoverVinculos = rootView.findViewById(R.id.text_remover_vinculos);
        textSemOperadores = rootView.findViewById(R.id.text_sem_operadores);
        textVinculados = rootView.findViewById(R.id.text_vinculados);
        llLoading = rootView.findViewById(R.id.llLoading);
        tvStatus = rootView.findViewById(R.id.tvStatus);
        CardView cardListaVendedores = rootView.findViewById(R.id.card_lista_vendedores);
        LinearLayout cardVinc = rootView.findViewById(R.id.card_vinc);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        // A pull gesture reruns the operator load, and hideLoading stops the refresh spinner when
        // that load ends.
        swipeRefresh.setOnRefreshListener(this::carregarOperadoresVinculados);

        // Setup RecyclerView
        recyclerOperadores = rootView.findViewById(R.id.recycler_vendedores);
        recyclerOperadores.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerOperadores.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The list starts empty, and its item callback does nothing.
        operadoresAdapter = new OperadoresAdapter(new ArrayList<>(), operadores -> {});
        recyclerOperadores.setAdapter(operadoresAdapter);
        
        buttonScanner.setOnClickListener(v -> iniciarScanner());
        buttonVincular.setOnClickListener(v -> vincularShopBag());
        textRemoverVinculos.setOnClickListener(v -> mostrarDialogRemocao());

        // The role is decided by prefix: a profile that starts with the manager, office or sector
        // access type counts as manager. A null profile gets the operator view.
        String userAccess = new PrefsUtils(getContext()).isPerfilAcesso();
        boolean isGerenteOuSuperior = userAccess != null && 
            (userAccess.startsWith(Utils.getTpAcesso(R.string.gerente)) || 
             userAccess.startsWith(Utils.getTpAcesso(R.string.escritorio)) || 
             userAccess.startsWith(Utils.getTpAcesso(R.string.setor)));

        // Both views show the same cards and load the same operator list. Only the manager view
        // shows the remove-links action, and the heading text differs.
        if (isGerenteOuSuperior) {
            // Manager/Admin View
            textRemoverVinculos.setVisibility(View.VISIBLE);
            textVinculados.setText("Operadores Vinculados");
            textVinculados.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_link_blue));
            cardListaVendedores.setVisibility(View.VISIBLE);
            cardVinc.setVisibility(View.VISIBLE);
             carregarOperadoresVinculados();
        } else {
            // Operator View
            textVinculados.setText("Suas Bags Vinculadas");
            textVinculados.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_link_blue));

            cardListaVendedores.setVisibility(View.VISIBLE);
            cardVinc.setVisibility(View.VISIBLE);
            
            // Carrega os operadores para exibir
             carregarOperadoresVinculados();
        }
        
        // Load vendedores for Spinner
        new CarregarVendedoresTask().execute();
        
        return rootView;
    }

    /**
     * Shows the loading state, calls the service off the main thread, and posts the outcome back
     * through handler. A null or empty list and an exception both end with the empty-state text
     * visible and the list hidden.
     */
    private void carregarOperadoresVinculados() {
        showLoading("Carregando operadores vinculados...");
        
        executor.execute(() -> {
            try {
                List<Operadores> operadores = ShopBagService.getOperadoresVinculados(requireContext());
                
                handler.post(() -> {
                    hideLoading();
                    if (operadores != null && !operadores.isEmpty()) {
                        operadoresAdapter.atualizarLista(operadores);
                        recyclerOperadores.setVisibility(View.VISIBLE);
                        textSemOperadores.setVisibility(View.GONE);
                    } else {
                        recyclerOperadores.setVisibility(View.GONE);
                        textSemOperadores.setVisibility(View.VISIBLE);
                    }
                });
                
            } catch (Exception e) {
                handler.post(() -> {
                    hideLoading();
                    textSemOperadores.setVisibility(View.VISIBLE); // Show sem operadores or error state
                });
            }
        });
    }

    /**
     * Hides both the list and the empty text so that only the loading panel shows. It does nothing
     * if the loading views were not found.
     */
    private void showLoading(String message) {
        if (llLoading != null && tvStatus != null) {
            llLoading.setVisibility(View.VISIBLE);
            tvStatus.setText(message);
            recyclerOperadores.setVisibility(View.GONE);
            textSemOperadores.setVisibility(View.GONE);
        }
    }

    /**
     * Also clears the swipe indicator, because a load started by a pull gesture would otherwise
     * keep spinning after it ends.
     */
    private void hideLoading() {
        if (llLoading != null) {
            llLoading.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }
    
    /**
     * Each call inflates a new dialog and a new adapter over vendedoresDisponiveis. If that list
     * is still null, the adapter falls back to an empty list.
     */
    private void mostrarDialogRemocao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_remover_vendedores, null);
        builder.setView(view);

        recyclerVendedores = view.findViewById(R.id.recycler_vendedores);
        Button buttonCancelar = view.findViewById(R.id.button_cancelar);
        Button buttonRemover = view.findViewById(R.id.button_remover);

        recyclerVendedores.setLayoutManager(new LinearLayoutManager(getContext()));
        vendedoresAdapter = new VendedoresAdapter(vendedoresDisponiveis, this::onVendedorSelecionado);
        recyclerVendedores.setAdapter(vendedoresAdapter);

        buttonCancelar.setOnClickListener(v -> {
            vendedoresSelecionados.clear();
            // atualizarLista also clears the adapter's own checked set, so both selection records
            // are emptied before dismissing.
            vendedoresAdapter.atualizarLista(vendedoresDisponiveis);
            removerDialog.dismiss();
        });

        buttonRemover.setOnClickListener(v -> {
            if (vendedoresSelecionados.isEmpty()) {
                Utils.toast(getContext(), "Selecione pelo menos um vendedor");
                return;
            }
            // The task gets a copy because dismiss, on the next line, fires the dismiss listener,
            // which clears vendedoresSelecionados before doInBackground runs. Passing the list
            // itself would leave the task with nothing to remove.
            new RemoverVendedoresTask(new ArrayList<>(vendedoresSelecionados)).execute();
            removerDialog.dismiss();
        });

        removerDialog = builder.create();
        // However the dialog closes, the next one starts with no seller selected, like its
        // checkboxes.
        removerDialog.setOnDismissListener(d -> vendedoresSelecionados.clear());
        removerDialog.show();
    }

    /**
     * Opens the custom scanner restricted to CODE_128 barcodes. Because it is started for this
     * fragment, the result comes back through this fragment's onActivityResult.
     */
    private void iniciarScanner() {
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats("CODE_128");
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * Checks that the trimmed code is not empty and that the spinner has a seller selected, then
     * sends that seller's codigo with the code. For example, "  AB12 " is sent as "AB12".
     */
    private void vincularShopBag() {
        String codigoShopbag = textCodigoShopbag.getText().toString().trim();
        if (codigoShopbag.isEmpty()) {
            Toast.makeText(getContext(), "Digite o código da ShopBag", Toast.LENGTH_SHORT).show();
            return;
        }
        VendedorShopBag vendedorSelecionado = (VendedorShopBag) spinnerVendedor.getSelectedItem();
        if (vendedorSelecionado == null) {
            Toast.makeText(getContext(), "Nenhum vendedor selecionado", Toast.LENGTH_SHORT).show();
            return;
        }
        
        new VinculaShopBagTask(codigoShopbag, vendedorSelecionado.codigo).execute();
    }
    
    /**
     * Called by the dialog adapter on each checkbox change. remove matches by equals, so it
     * removes the same object that was added.
     */
    private void onVendedorSelecionado(VendedorShopBag vendedor, boolean selecionado) {
        if (selecionado) {
            vendedoresSelecionados.add(vendedor);
        } else {
            vendedoresSelecionados.remove(vendedor);
        }
    }
    
    /**
     * Sends a shop bag link in the background. erro is written in doInBackground and read in
     * onPostExecute.
     */
    private class VinculaShopBagTask extends AsyncTask<Void, Void, String> {
        private final String codShopBag;
        private final String codVendedor;
        private String erro;
        
        VinculaShopBagTask(String codShopBag, String codVendedor) {
            this.codShopBag = codShopBag;
            this.codVendedor = codVendedor;
        }
        
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The text the service returns on success becomes the toast message.
                return ShopBagService.putShopBag(getContext(), codVendedor, codShopBag);
            } catch (Exception e) {
                erro = e.getMessage();
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(String resultado) {
            // Success is decided by erro alone. If no exception occurred, the returned text is
            // shown as is, even when null. Nothing is shown once the user has left the screen.
            if (!isAdded() || getContext() == null) {
                return;
            } else if (erro != null) {
                Toast.makeText(getContext(), erro, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), resultado, Toast.LENGTH_SHORT).show();
                // Clears the field only on success, so a failed code stays there to be corrected.
                textCodigoShopbag.setText("");
                // Atualiza a lista de operadores vinculados após a vinculação bem-sucedida
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    carregarOperadoresVinculados();
                }, 1000);
            }
        }
    }
    
    /**
     * Fills the seller spinner. Managers get the full seller list from the service, and anyone
     * else gets a one-item list built from their own stored code and name.
     */
    private class CarregarVendedoresTask extends AsyncTask<Void, Void, List<VendedorShopBag>> {
        private String erro;
        private PrefsUtils prefsUtils;
        private boolean isGerente;
        
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts and applies the same prefix rule as
            // onCreateView, so the spinner matches the view that was chosen.
            prefsUtils = new PrefsUtils(getContext());
            String userAccess = prefsUtils.isPerfilAcesso();
            isGerente = userAccess != null && 
                       (userAccess.startsWith(Utils.getTpAcesso(R.string.gerente)) || 
                        userAccess.startsWith(Utils.getTpAcesso(R.string.escritorio)) || 
                        userAccess.startsWith(Utils.getTpAcesso(R.string.setor)));
        }
        
        @Override
        protected List<VendedorShopBag> doInBackground(Void... voids) {
            try {
                if (isGerente) {
                    return VendedorService.getVendedores(getContext());
                } else {
                    // Se não for gerente, usa o próprio vendedor
                    List<VendedorShopBag> vendedores = new ArrayList<>();
                    VendedorShopBag vendedor = new VendedorShopBag();
                    // These values are read from stored preferences, not from the server.
                    vendedor.codigo = prefsUtils.isCodVendedor();
                    vendedor.nome = prefsUtils.isNomeVendedor();
                    vendedores.add(vendedor);
                    return vendedores;
                }
            } catch (Exception e) {
                erro = e.getMessage();
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(List<VendedorShopBag> vendedores) {
            // On error, the spinner and vendedoresDisponiveis keep their previous contents and
            // only a toast is shown.
            if (erro != null) {
                if (isAdded() && getContext() != null) {
                    Utils.toast(getContext(), "Erro: " + erro);
                }
                return;
            }
            
            if (isAdded() && getContext() != null) {
                // A null result without an error becomes an empty list, so the removal dialog and
                // the spinner never receive null from here.
                vendedoresDisponiveis = vendedores != null ? vendedores : new ArrayList<>();
                ArrayAdapter<VendedorShopBag> adapter = new ArrayAdapter<>(
                    getContext(),
                    android.R.layout.simple_spinner_item,
                    vendedoresDisponiveis
                );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerVendedor.setAdapter(adapter);
                
                // Selecionar automaticamente se não for gerente
                if (!isGerente && !vendedoresDisponiveis.isEmpty()) {
                    // Selects the user's own seller, the only entry in the list.
                    spinnerVendedor.setSelection(0);
                }
            }
        }
    }

    /**
     * Removes each chosen seller's link in the background. The work list comes from the
     * constructor, not from execute arguments.
     */
    private class RemoverVendedoresTask extends AsyncTask<List<VendedorShopBag>, Void, Boolean> {
        private final List<VendedorShopBag> vendedoresARemover;
        private String erro;
        private int totalRemovidos = 0;

        RemoverVendedoresTask(List<VendedorShopBag> vendedores) {
            this.vendedoresARemover = vendedores;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Removendo vendedores...");
        }

        @Override
        protected Boolean doInBackground(List<VendedorShopBag>... lists) {
            try {
                for (VendedorShopBag vendedor : vendedoresARemover) {
                    // A seller counts as removed only when the response contains "sucesso". Any
                    // other response is counted as failed, and the loop goes on.
                    String resultado = ShopBagService.removeShopBag(getContext(), vendedor.codigo);

                    if (resultado != null && resultado.contains("sucesso")) {
                        totalRemovidos++;
                    }
                }
                return true;
            } catch (Exception e) {
                // An exception stops the loop, so the remaining sellers are not tried, and the
                // partial count is not reported.
                erro = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            // Closes the progress dialog before any message, on both error and success.
            Utils.closeProgress();

            if (erro != null) {
                Utils.toast(getContext(), "Erro: " + erro);
            } else {
                // With 3 sellers chosen and 2 responses containing "sucesso", the message reads "2
                // vendedor(es) removido(s) com sucesso!" followed by "1 não puderam ser
                // removidos".
                String mensagem = totalRemovidos + " vendedor(es) removido(s) com sucesso!";
                if (totalRemovidos < vendedoresARemover.size()) {
                    mensagem += "\n" + (vendedoresARemover.size() - totalRemovidos) + " não puderam ser removidos";
                }

                Utils.toast(getContext(), mensagem);
                // Reloads the sellers so the spinner and the next removal dialog reflect the
                // removal. The linked-operator list is not reloaded here.
                vendedoresSelecionados.clear();
                textCodigoShopbag.setText("");
                new CarregarVendedoresTask().execute(); // Recarrega a lista
            }
        }
    }

    // Adapter para a lista de vendedores
    private static class VendedoresAdapter extends RecyclerView.Adapter<VendedoresAdapter.VendedorViewHolder> {

        /**
         * Replaced as a whole by atualizarLista, and never changed in place by the adapter.
         */
        private List<VendedorShopBag> vendedores;
        /**
         * The adapter's own checked set, which decides checkbox state when a row is rebound. It is
         * kept apart from the fragment's list, which the callback updates.
         */
        private final List<VendedorShopBag> selecionados = new ArrayList<>();
        private final BiConsumer<VendedorShopBag, Boolean> onSelectionChanged;

        VendedoresAdapter(List<VendedorShopBag> vendedores,
                          BiConsumer<VendedorShopBag, Boolean> onSelectionChanged) {
            this.vendedores = vendedores != null ? vendedores : new ArrayList<>();
            this.onSelectionChanged = onSelectionChanged;
        }

        /**
         * Swaps in the new list, clears every check, and redraws all rows.
         */
        void atualizarLista(List<VendedorShopBag> novaLista) {
            this.vendedores = novaLista != null ? novaLista : new ArrayList<>();
            selecionados.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VendedorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vendedor, parent, false);
            return new VendedorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VendedorViewHolder holder, int position) {
            VendedorShopBag vendedor = vendedores.get(position);
            // contains compares by equals, so a row shows as checked only if that same seller
            // object was checked earlier.
            boolean isSelected = selecionados.contains(vendedor);
            holder.bind(vendedor, isSelected, position);
        }

        @Override
        public int getItemCount() {
            return vendedores.size();
        }

        class VendedorViewHolder extends RecyclerView.ViewHolder {
            private final CardView cardView;
            private final CheckBox checkBox;
            private final TextView textNome;
            private final TextView textCodigo;

            VendedorViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_vendedor);
                checkBox = itemView.findViewById(R.id.checkbox_vendedor);
                textNome = itemView.findViewById(R.id.text_nome_vendedor);
                textCodigo = itemView.findViewById(R.id.text_codigo_vendedor);
            }

            /**
             * Fills a recycled row for this seller and attaches a new checkbox listener tied to
             * this seller.
             */
            void bind(VendedorShopBag vendedor, boolean isSelected, int position) {
                textNome.setText(vendedor.nome != null ? vendedor.nome : "");
                textCodigo.setText(vendedor.codigo != null ? "Cód: " + vendedor.codigo : "");

                // The old listener belongs to whichever seller this view last showed. Removing it
                // first keeps setChecked from reporting a change for the wrong seller.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isSelected);

                // On rebind, checked rows get colorSbPrimary and others white.
                int backgroundColor = isSelected ? itemView.getContext().getResources().getColor(R.color.colorSbPrimary) : ContextCompat.getColor(itemView.getContext(), android.R.color.white);
                cardView.setCardBackgroundColor(backgroundColor);

                // When the user toggles a checkbox, the adapter's set is updated, the background
                // changes to colorPrimary or white, and the fragment is notified.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        selecionados.add(vendedor);
                    } else {
                        selecionados.remove(vendedor);
                    }

                    int newBackgroundColor = isChecked ? itemView.getContext().getResources().getColor(R.color.colorPrimary) : ContextCompat.getColor(itemView.getContext(), android.R.color.white);
                    cardView.setCardBackgroundColor(newBackgroundColor);
                    onSelectionChanged.accept(vendedor, isChecked);
                });

                // A tap anywhere on the row flips the checkbox, which runs the same listener as a
                // direct tap.
                itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about item opens the dialog and then falls through to the superclass result. The up
        // arrow goes back and reports the event as handled.
        if (item.getItemId() == R.id.action_about) {
            AboutDialog.showAbout(getChildFragmentManager());
        } else if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * parseActivityResult returns null for requests other than the scan. A cancelled scan has null
     * contents, so the field keeps what it had.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            textCodigoShopbag.setText(result.getContents());
        }
    }
}
