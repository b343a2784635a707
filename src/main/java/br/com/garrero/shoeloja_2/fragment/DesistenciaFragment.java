/*
 * Records a customer's withdrawal from a quote by sending a chosen reason, the customer's sex and
 * an optional note. When the view is created, BuscaMotivosDesistenciaTask loads the reasons from
 * OrcamentoService in the background, and carregaMotivosDesistencia puts them in the spinner. The
 * send button checks the form and asks for confirmation, then runs EnviaDesistenciaTask, which on
 * success logs an analytics event and clears the form. Each task opens a progress dialog in
 * onPreExecute and closes it in onPostExecute, and any error is kept in the task's erro field and
 * shown as a toast.
 */
package br.com.garrero.shoeloja_2.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.MotivoDesistencia;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.android.material.textfield.TextInputLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

public class DesistenciaFragment extends BaseFragment {

    private TextInputLayout tilObservacao;
    private RadioGroup rgSexo;
    private Spinner sMotivo;

    /**
     * Stays null until a load succeeds. The spinner adapter is built from this same list, so a
     * spinner position is also an index into it.
     */
    private List<MotivoDesistencia> motivosDesistencia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_desistencia, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        tilObservacao = view.findViewById(R.id.tilObservacao);
        rgSexo = view.findViewById(R.id.rgSexo);
        sMotivo = view.findViewById(R.id.sMotivo);

        Button bEnvia = view.findViewById(R.id.bEnvia);
        bEnvia.setOnClickListener(v -> {

            // Checks that the reasons have loaded. getSelectedItemPosition gives -1 when the
            // spinner has nothing selected, for example with no adapter.
            if (motivosDesistencia == null || sMotivo.getSelectedItemPosition() < 0) {
                Utils.toast(getContext(), "Favor selecionar o motivo da desistência!!");
                return;
            }
            MotivoDesistencia motivoDesistencia = motivosDesistencia.get(sMotivo.getSelectedItemPosition());

            // requireNonNull throws if the TextInputLayout holds no EditText.
            String observacao = Objects.requireNonNull(tilObservacao.getEditText()).getText().toString();

            // getCheckedRadioButtonId gives -1 when no button is checked, so the test below treats
            // any value of 0 or less as no sex chosen.
            int selectedOption = rgSexo.getCheckedRadioButtonId();

            // A reason whose codigo is "00" counts as no reason. For example, with a sex checked
            // and reason "00", control goes to the else branch and the reason toast is shown.
            if (selectedOption > 0 && !motivoDesistencia.codigo.equals("00")) {

                // The first option of the group is female; the other one gives "M".
                String sexo = selectedOption == rgSexo.getChildAt(0).getId() ? "F" : "M";

                // The reason, note and sex are captured when the button is clicked and handed to
                // the task, so edits made while the dialog is open are not sent.
                new AlertDialog.Builder(getContext())
                        .setTitle("Atenção!!!")
                        .setMessage("Confirma o envio da Desistência?")
                        .setNegativeButton("Não", null)
                        .setPositiveButton("Sim", (dialog, which) -> new EnviaDesistenciaTask(motivoDesistencia, observacao, sexo).execute())
                        .show();

            } else {

                if (selectedOption <= 0) {
                    Utils.toast(getContext(), "Favor selecionar o sexo do cliente!");
                } else {
                    Utils.toast(getContext(), "Favor selecionar o motivo da desistência!!");
                }
            }

        });

        // Runs each time the view is created, so a recreated view fetches the reasons again.
        new BuscaMotivosDesistenciaTask().execute();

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

        // The About item is handled here but the result still comes from super, so the selection
        // is not marked as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void carregaMotivosDesistencia(List<MotivoDesistencia> motivosDesistencia) {

        // verifica se o fragment ainda está anexado, para não tentar atualizar
        // uma tela que não existe mais.
        if (getActivity() == null || !isAdded()) return;

        // A null list leaves the field and any current spinner adapter as they were.
        if (motivosDesistencia != null) {

            this.motivosDesistencia = motivosDesistencia;

            // ArrayAdapter shows each MotivoDesistencia through its toString().
            ArrayAdapter<MotivoDesistencia> arrayMotivoDesistencia = new ArrayAdapter<>(
                    requireContext(), R.layout.spinner_motivo_canc_orc, motivosDesistencia);
            arrayMotivoDesistencia.setDropDownViewResource(R.layout.spinner_dropdown_item);

            sMotivo.setAdapter(arrayMotivoDesistencia);
        }
    }

    private void limpaFormulario() {

        if (getActivity() == null || !isAdded()) return;

        Objects.requireNonNull(tilObservacao.getEditText()).setText("");
        // Goes back to the first reason rather than to no selection, and clearing the radio group
        // below means sex must be picked again before the next send.
        sMotivo.setSelection(0);

        rgSexo.clearCheck();
    }

    /**
     * Sends one withdrawal. On success the first element of the String array returned by the
     * service is shown as a toast.
     */
    private class EnviaDesistenciaTask extends AsyncTask<Void, Void, String[]> {

        private final MotivoDesistencia motivoDesistencia;
        private final String observacao;
        private final String sexo;
        /**
         * Set in doInBackground only when an exception is caught, and read in onPostExecute to
         * choose between showing the error and the success path.
         */
        private String erro;

        EnviaDesistenciaTask(MotivoDesistencia motivoDesistencia, String observacao, String sexo) {
            this.motivoDesistencia = motivoDesistencia;
            this.observacao = observacao;
            this.sexo = sexo;
        }

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Enviando desistência...");
        }

        @Override
        protected String[] doInBackground(Void... voids) {

            try {

                // Waits one second before the request. An InterruptedException from the wait falls
                // into the generic catch.
                Thread.sleep(1000);
                // envia a desistência
                return OrcamentoService.enviaDesistencia(getContext(), motivoDesistencia, sexo, observacao);

            } catch (SocketTimeoutException | UnknownHostException | ConnectException err) {
                // Network failures get a fixed message; any other exception shows its own message,
                // or its name when it has none.
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                erro = e.getMessage() != null ? e.getMessage() : e.toString();
            }

            // Reached only after erro has been set by one of the catches.
            return null;

        }

        @Override
        protected void onPostExecute(String[] itens) {

            Utils.closeProgress();

            if (erro != null) {
                Utils.toast(getContext(), erro);
            } else {

                // Both codes are read from PrefsUtils, and the bundle also carries the server URL
                // constant.
                Bundle params = new Bundle();
                params.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
                params.putString("Vendedor", new PrefsUtils(getContext()).isCodVendedor());
                params.putString("Servidor", Utils.URLWSSRVLOJ);

                // mFirebaseAnalytics is inherited from BaseFragment.
                mFirebaseAnalytics.logEvent("Desistência", params);

                Utils.toast(getContext(), itens[0]);

                // The form is cleared only after a successful send, so a failed send leaves the
                // user's input in place.
                limpaFormulario();
            }
        }
    }

    /**
     * Fetches the reason list. It returns null with erro set on failure.
     */
    private class BuscaMotivosDesistenciaTask extends AsyncTask<Void, Void, List<MotivoDesistencia>> {

        private String erro;

        @Override
        protected void onPreExecute() {
            Utils.showProgress(getContext(), "Aguarde...", "Consultando lista de motivos...");
        }

        @Override
        protected List<MotivoDesistencia> doInBackground(Void... voids) {

            try {

                Thread.sleep(1000);
                // consulta a lista de motivos de desistência
                return OrcamentoService.buscaMotivosDesistencia(getContext());

            } catch (SocketTimeoutException | UnknownHostException | ConnectException err) {
                erro = "Falha ao acessar o servidor!";
            } catch (Exception e) {
                // If the exception has no message, erro stays null. onPostExecute then passes the
                // null list to carregaMotivosDesistencia, which ignores it, so no toast appears.
                erro = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(List<MotivoDesistencia> itens) {

            Utils.closeProgress();
            if (erro != null) {
                // Uses the activity as the toast context.
                Utils.toast(getActivity(), erro);
            } else {
                carregaMotivosDesistencia(itens);
            }
        }
    }
}
