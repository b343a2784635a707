/*
 * Looks up a product for an exchange by code and returns it to the caller. show() passes the
 * customer flag through the fragment arguments and the callback through a field, and onCreateView
 * reads the flag back and wires the search button. A click launches GetProdutoTask, which calls
 * Utils.showProgress, waits half a second and queries ProdutoService.getProdutoTroca with the code
 * and flag. Back on the main thread it either reports an error or hands the product over and
 * closes. A BloqAppException also blanks the stored seller code, name and last access and finishes
 * the host activity.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.BloqAppException;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

public class ConsultarPrdTrocaDialog extends DialogFragment {
    private EditText etCodigoProduto;
    private Callback callback;
    private Produto produto;
    /**
     * Defaults to "N" and is replaced in onCreateView by the value given to show(), which is null
     * if the caller passed null.
     */
    private String clienteCredsystem = "N";

    public static void show(FragmentManager manager, String clienteCredsystem, Callback callback) {

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("codigo_produto");
        if (prev != null)
            fragmentTransaction.remove(prev);

        Bundle bundle = new Bundle();
        bundle.putString("clienteCredsystem", clienteCredsystem);

        fragmentTransaction.addToBackStack(null);

        ConsultarPrdTrocaDialog instance = new ConsultarPrdTrocaDialog();
        instance.callback = callback;
        instance.setArguments(bundle);
        instance.show(fragmentTransaction, "codigo_produto");

    }

    @Override
    public void onResume() {

        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Objects.requireNonNull(window).getWindowManager().getDefaultDisplay().getSize(size);
        // Set the width of the dialog to the width of the screen
        window.setLayout(size.x, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(br.com.garrero.shoeloja_2.R.layout.dialog_consultar_produto, container, false);

        // Because the flag is read from the arguments rather than only set as a field, it survives
        // the fragment being recreated.
        if (this.getArguments() != null)
            this.clienteCredsystem = this.getArguments().getString("clienteCredsystem");

        Button button;

        button = view.findViewById(R.id.btConsultarProduto);
        button.setOnClickListener(onClickConsultarProduto());
        button.setBackgroundResource(R.drawable.style_ss_button);

        this.etCodigoProduto = view.findViewById(R.id.etCodigoProduto);

        return view;
    }

    private View.OnClickListener onClickConsultarProduto() {
        return v -> {

            // Codes are trimmed and upper-cased, so " ab12 " is sent as "AB12".
            String codigoProduto = ConsultarPrdTrocaDialog.this.etCodigoProduto.getText().toString().trim().toUpperCase();

            if (!codigoProduto.isEmpty()) {
                try {

                    // The lookup runs off the main thread. Every failure inside the task yields
                    // null, and onPostExecute reports it or hands the product on.
                    new GetProdutoTask().execute(codigoProduto);

                } catch (Exception e) {
                    // Only exceptions from execute() itself land here; the task catches its own
                    // errors.
                    Utils.toast(getContext(), e.getMessage());
                }
            } else {
                Utils.toast(getContext(), "Favor informar o código do produto");
            }

        };
    }

    public interface Callback {
        void onProdutoConsulta(Produto produto);
    }

    // region GetProdutoTask

    private class GetProdutoTask extends AsyncTask<String, Void, Produto> {

        /**
         * Stays null on success; any caught exception sets it, and onPostExecute uses it to decide
         * whether to toast.
         */
        private String erro;
        /**
         * Cleared only by BloqAppException, which sets it apart from a plain lookup failure.
         */
        private boolean appOk = true;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultado produto!");
        }

        @Override
        protected Produto doInBackground(String... params) {

            try {

                // Adds a fixed 500 ms pause before the request; an interrupt here falls to the
                // generic catch and its message is shown.
                Thread.sleep(500);

                String codigoProduto = params[0];

                return ProdutoService.getProdutoTroca(getContext(), codigoProduto, ConsultarPrdTrocaDialog.this.clienteCredsystem);

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                // These three network failures share one fixed message instead of the exception
                // text.
                this.erro = "Falha ao acessar o servidor!";
            } catch (BloqAppException bloq) {
                this.appOk = false;
                this.erro = bloq.getMessage();
            } catch (Exception e) {
                this.erro = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Produto result) {
            Utils.closeProgress();

            if (this.erro != null) {
                Utils.toast(getContext(), this.erro);
                // The stored seller code, name and last access are blanked and the activity
                // finishes, so the app leaves the current session after the toast.
                if (!this.appOk) {
                    PrefsUtils prefsUtils = new PrefsUtils(getContext());
                    prefsUtils.setCodVendedor("");
                    prefsUtils.setNomeVendedor("");
                    prefsUtils.setUltimoAcesso("");

                    ConsultarPrdTrocaDialog.this.requireActivity().finish();
                }
            }

            // Reached on every path. After an error the result is null, so nothing more happens
            // and the dialog stays open for another try. A null result with no error shows nothing
            // at all.
            produto = result;
            if (produto != null) {

                if (ConsultarPrdTrocaDialog.this.callback != null)
                {
                    Utils.ocultarTeclado(requireContext(), ConsultarPrdTrocaDialog.this.etCodigoProduto);
                    ConsultarPrdTrocaDialog.this.callback.onProdutoConsulta(produto);
                }

                dismiss();
            }
        }

    }
    // endregion

}
