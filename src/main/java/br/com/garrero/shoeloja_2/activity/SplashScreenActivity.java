/*
 * Runs the app's start screen. It shows a background image chosen by weekday, then shows either a
 * CPF/password form or, when credentials are already stored, goes straight to checking them. Every
 * check runs CheckLocalConnectionTask, which fetches a local release through LiberacaoService,
 * deletes stored budgets and exchanges, resolves the access profile and saves its data in
 * PrefsUtils. The result picks the next screen: an update dialog, the login form with stored data
 * cleared, a branch picker for profiles starting with E, or MainActivity. PrefsUtils is the state
 * shared between these steps, and the three panels llLogin, llFilial and llLoading are switched so
 * that only one is visible at a time.
 */
package br.com.garrero.shoeloja_2.activity;

import br.com.garrero.shoeloja_2.BuildConfig;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Liberacao;
import br.com.garrero.shoeloja_2.service.LiberacaoService;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.TrocaService;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.FCMUtils;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplashScreenActivity extends BaseActivity {

        private ImageView ivBackground;
        private LinearLayout llLogin, llFilial, llLoading;
        private EditText etCpf, etSenha;
        private Button btnAcessar;
        private ProgressBar progressBar;
        private TextView tvStatus, tvDicaSenha;
        private Spinner sFiliais;
        /**
         * Branch label from the spinner, upper-cased. An empty value means nothing is selected,
         * and confirmFilialSelection rejects it.
         */
        private String selectedFilial = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);

            // Inicializa as views
            initViews();

            // Configura a imagem de fundo baseada no dia da semana
            setupBackground();

            // Verifica se já tem credenciais salvas
            checkInitialState();
        }

        private void initViews() {
            ivBackground = findViewById(R.id.ivBackground);
            llLogin = findViewById(R.id.llLogin);
            llFilial = findViewById(R.id.llFilial);
            llLoading = findViewById(R.id.llLoading);
            etCpf = findViewById(R.id.etCpf);
            etSenha = findViewById(R.id.etSenha);
            btnAcessar = findViewById(R.id.btnAcessar);
            progressBar = findViewById(R.id.progressBar);
            tvStatus = findViewById(R.id.tvStatus);
            tvDicaSenha = findViewById(R.id.tvDicaSenha);
            sFiliais = findViewById(R.id.sFiliais);

            // Adiciona máscara ao CPF
            etCpf.addTextChangedListener(MaskUtils.insert(etCpf, MaskUtils.MaskType.CPF, isValid -> {
                // The value the mask passes as isValid goes to Utils.validaCpf. When that check
                // fails, the field is emptied and a toast is shown.
                if (!Utils.validaCpf(isValid)) {
                    Utils.toast(getContext(), "CPF invalido!");
                    etCpf.setText("");
                }
            }));

            // Configura o clique no botão Acessar
            btnAcessar.setOnClickListener(v -> attemptLogin());
        }

        private void setupBackground() {
            // Obtém o dia da semana (1=Domingo, 2=Segunda, ..., 7=Sábado)
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 to 7, so on a Wednesday the value 4 picks the fourth image.
            // Glide shows the placeholder color while loading and the error color if the download
            // fails.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // Monta a URL da imagem
            String imageUrl = "https://portalrh.loja.example/home/Logo_app_" + dayOfWeek + ".png";

            // Carrega a imagem com Glide
            Glide.with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.colorSbPrimaryDarkTransparent)
                    .error(R.color.colorSbPrimaryDark)
                    .into(ivBackground);
        }

        private void checkInitialState() {
            PrefsUtils prefsUtils = new PrefsUtils(this);

            // With stored credentials the form is skipped. If the check then fails, onPostExecute
            // clears the stored data and brings the form back.
            if (!prefsUtils.hasCredentials()) {
                // Primeira vez ou sem credenciais
                showLoginScreen();
            } else {
                // Já tem credenciais, loga automaticamente
                showLoading("Conectando...");
                new CheckLocalConnectionTask().execute();
            }
        }

        private void showLoginScreen() {
            llLogin.setVisibility(View.VISIBLE);
            llFilial.setVisibility(View.GONE);
            llLoading.setVisibility(View.GONE);

            // Shown each time the login panel opens, so the hint is present after a failed attempt
            // too.
            String dicaSenha = "Formato da senha:\n" +
                    "• 2 últimos dígitos do ano Nascimento (ex: 04)\n" +
                    "• Dia da admissão (ex: 01)\n" +
                    "• 2 últimos dígitos do CPF (ex: 09)";
            tvDicaSenha.setText(dicaSenha);
        }

        private void showFilialSelection() {
            llLogin.setVisibility(View.GONE);
            llFilial.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);

            // Configura o Spinner de filiais
            setupFilialSpinner();
        }

        private void showLoading(String message) {
            llLogin.setVisibility(View.GONE);
            llFilial.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            tvStatus.setText(message);
        }

        /**
         * The labels here must match the cases in getFilialCode. Any label with no case there,
         * such as PI, gets the default code.
         */
        private void setupFilialSpinner() {
            List<String> filiais = new ArrayList<>();
            filiais.add("G2");
            filiais.add("PI");
            filiais.add("OS1");
            filiais.add("AM2");
            filiais.add("SV");
            filiais.add("MC");
            filiais.add("SM");
            filiais.add("SO");
            filiais.add("SB2");
            filiais.add("JAC");
            filiais.add("SJC");
            filiais.add("CBT");
            filiais.add("ITA");
            filiais.add("GRA");
            filiais.add("LP3");
            filiais.add("OCI");
            filiais.add("SH5");
            filiais.add("SUZ");
            filiais.add("TB");
            filiais.add("SH1");
            filiais.add("BUT");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_empresa, filiais);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            sFiliais.setAdapter(adapter);

        // Quando o usuário selecionar uma filial
        sFiliais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only this listener sets selectedFilial.
                selectedFilial = parent.getItemAtPosition(position).toString().toUpperCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedFilial = "";
            }
        });
    }

    private void attemptLogin() {

        //region Validação CPF
        String cpf = etCpf.getText().toString().replaceAll("[^0-9]", "");
        String senha = etSenha.getText().toString();

        // Non-digits are stripped first, so "123.456.789-09" becomes "12345678909" and passes this
        // length test of 11.
        if (cpf.length() != 11) {
            etCpf.setError("CPF inválido");
            return;
        }

        if (senha.isEmpty()) {
            etSenha.setError("Digite a senha");
            return;
        }
        //endregion

        showLoading("Verificando credenciais...");

        // Salva as credenciais
        PrefsUtils prefsUtils = new PrefsUtils(this);
        // Credentials are saved before the server confirms them, because CheckLocalConnectionTask
        // reads them from PrefsUtils. On failure, onPostExecute calls clearData.
        prefsUtils.setCPF(cpf);
        prefsUtils.setSENHA(senha);

        new CheckLocalConnectionTask().execute();
    }

    public void confirmFilialSelection(View view) {
        // The View parameter is not used.
        if (selectedFilial.isEmpty()) {
            Toast.makeText(this, "Selecione uma filial", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading("Configurando filial...");

        PrefsUtils prefsUtils = new PrefsUtils(this);
        // Set before the task runs, so a failed release reports a branch-specific error and an E
        // profile is not sent back to the picker.
        prefsUtils.setFilialSelecionada(true);

        // The numeric code is stored as the store code, and the label is stored as its
        // description.
        String codLoja = getFilialCode(selectedFilial);
        prefsUtils.setCodLoja(codLoja);
        prefsUtils.setDescFil(selectedFilial);

        Utils.getfil(codLoja,false);


        new CheckLocalConnectionTask().execute();
    }

    /**
     * Maps a branch label to its store code, for example "SV" gives "39" and "BUT" gives "72". Any
     * label not listed, including "PI", falls to the default "13".
     */
    private String getFilialCode(String filial) {
        switch(filial) {
            case "G2": return "11";
            case "OS1": return "21";
            case "AM2": return "23";
            case "SV": return "39";
            case "MC": return "48";
            case "SM": return "50";
            case "SO": return "51";
            case "SB2": return "52";
            case "JAC": return "53";
            case "SJC": return "54";
            case "CBT": return "59";
            case "ITA": return "60";
            case "GRA": return "61";
            case "LP3": return "62";
            case "OCI": return "64";
            case "SH5": return "65";
            case "SUZ": return "68";
            case "TB": return "70";
            case "SH1": return "71";
            case "BUT": return "72";
            default: return "13"; // PI
        }
    }

    private void startMainActivity() {
        PrefsUtils prefsUtils = new PrefsUtils(this);
        // Guards against an empty store code, CPF or password. These can be missing if clearData
        // ran or no branch code was ever stored, and in that case the user goes back to login
        // instead of MainActivity.
        if (prefsUtils.isCodLoja().isEmpty() || prefsUtils.isCPF().isEmpty() || prefsUtils.isSENHA().isEmpty()) {
            Toast.makeText(this, "Credenciais inválidas", Toast.LENGTH_SHORT).show();
            showLoginScreen(); // Retorna para a tela de login
            return;
        }
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(intent);
        // The activity finishes before FCM registration and the background call, so neither of
        // them can delay the move to MainActivity.
        finish();
        FCMUtils.register(getApplicationContext());

        // The office release call runs off the main thread with the stored store code, app name,
        // CPF and password. Any exception it throws is ignored, so navigation does not depend on
        // it.
        new Thread(() -> {
            try {
                LiberacaoService.getLiberacaoEscritorio(this, prefsUtils.isCodLoja(), getString(R.string.app_name), prefsUtils.isCPF(), prefsUtils.isSENHA());
            }
            catch (Exception ex)
            {

            }
        }).start();

    }

    private void showUpdateDialog(String errorMessage)
    {
        String messageLink = errorMessage.substring(errorMessage.indexOf("https://"));
        String message = errorMessage.replace(messageLink,"").trim();

        new AlertDialog.Builder(this)
                .setTitle("Atualização necessária")
                .setMessage(message)
                .setPositiveButton("Atualizar agora", (dialog, which) -> {
                    try {
                        // Tenta abrir na Google Play (app instalado)
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageLink));
                        // Limits the intent to the Play Store app. If starting it throws, the
                        // catch opens the same link without a package so a browser can handle it.
                        marketIntent.setPackage("com.android.vending");
                        startActivity(marketIntent);
                        finish();
                    } catch (Exception e) {
                        // Fallback: abre no navegador
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(messageLink)));
                        finish();
                    }
                })
                .setNegativeButton("Sair", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    ///////////////////////////////////////////////////
    // Classes Internas
    ///////////////////////////////////////////////////

    /**
     * Classe para verificar conexão com servidor local
     */
    private class CheckLocalConnectionTask extends AsyncTask<Void, Void, Liberacao> {

        /**
         * An empty string means no failure. It becomes null when a caught exception has no
         * message, and onPostExecute handles both cases.
         */
        private String error = "";
        /**
         * liberacao holds the local release that gets filled in.
         */
        private Liberacao liberacao,liber;

        @Override
        protected Liberacao doInBackground(Void... voids) {
            try {
                PrefsUtils prefsUtils = new PrefsUtils(SplashScreenActivity.this);

                // Tenta pegar liberação local
                liberacao = LiberacaoService.getLiberacaoLocal(SplashScreenActivity.this);

                // Sem liberação válida: avisa se havia filial selecionada
                if (liberacao == null || !"ok".equals(liberacao.status)) {
                    // A missing release, or a status other than "ok", returns null. An error
                    // message is added only when a branch had been chosen, so otherwise
                    // onPostExecute shows its generic server-down message.
                    if(prefsUtils.isFilialSelecionada())
                        error = "Falha ao conectar na filial selecionada";
                    return null;
                }
                // Deleta orçamentos e trocas
                OrcamentoService.deleteOrcamentos(getContext());
                TrocaService.deletarTrocas(getContext());

                // Monta objeto de acesso
                liberacao.cpf = prefsUtils.isCPF();
                liberacao.senha = prefsUtils.isSENHA();

                // Verifica tipo de acesso
                LiberacaoService.getTipoAcesso(getContext(), liberacao);

                // Profile, release, seller and request data are saved only when getTipoAcesso set
                // a non-empty perfilAcesso. An empty one falls through to return null without an
                // error.
                if (!liberacao.perfilAcesso.isEmpty()) {
                    prefsUtils.setPerfilAcesso(Utils.descTipoAcesso(getContext(), liberacao.perfilAcesso));
                    prefsUtils.setLibCodigo(liberacao.liberacaoCodigo);
                    prefsUtils.setLibToken(liberacao.liberacaoToken);
                    prefsUtils.setCodVendedor(liberacao.vendedor.codigo);
                    prefsUtils.setNomeVendedor(liberacao.vendedor.nome);
                    prefsUtils.setSolToken(liberacao.solicitacaoToken);
                    return liberacao;
                }

            } catch (Exception ex) {
                // An "Aplicativo desatualizado" message with no store link gets this app's Play
                // Store link added, so onPostExecute will show the update dialog with a working
                // link.
                error = ex.getMessage();
                if(error != null && error.contains("Aplicativo desatualizado") && !error.contains("play.google.com"))
                    error += "\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Liberacao result) {
            PrefsUtils prefsUtils = new PrefsUtils(SplashScreenActivity.this);

            // An error takes priority over the result. A message containing the store link opens
            // the update dialog and keeps the stored data, while any other error clears the data
            // and returns to login.
            if (error != null && !error.isEmpty()) {
                if(error.contains("play.google.com"))
                    showUpdateDialog(error);
                else {
                    Toast.makeText(SplashScreenActivity.this, error, Toast.LENGTH_LONG).show();
                    new PrefsUtils(SplashScreenActivity.this).clearData(getContext());
                    prefsUtils.setFilialSelecionada(false);
                    showLoginScreen();
                }
            } else if (result != null && !prefsUtils.isPerfilAcesso().isEmpty()) {
                // Acesso OK
                String perfil = prefsUtils.isPerfilAcesso().substring(0, 1);

                // Se for E, precisa escolher filial
                if ("E".equals(perfil) && !prefsUtils.isFilialSelecionada() && !Utils.URLWSSRVLOJ.equals(BuildConfig.REST_CONTIGENCIA+ prefsUtils.isCodLoja()+"/")) {
                    // Reached only for profiles starting with "E" when no branch was chosen yet
                    // and Utils.URLWSSRVLOJ differs from BuildConfig.REST_CONTIGENCIA plus the
                    // stored store code plus "/".
                    showFilialSelection();
                } else {
                    // Vai direto pra Main
                    prefsUtils.setFilialSelecionada(false);
                    // The flag is reset first, so the next launch with an E profile asks for a
                    // branch again.
                    startMainActivity();
                }

            } else {
                //Erro
                prefsUtils.setFilialSelecionada(false);
                // Covers a null result or an empty stored profile when no error was recorded.
                showLoginScreen();
                new PrefsUtils(SplashScreenActivity.this).clearData(getContext());

                // Makes sure a message is always shown, even when the task gave no reason for
                // failing.
                if(error == null || error.isEmpty())
                    error = "Servidor fora do ar. Contate o helpdesk.";

                Toast.makeText(SplashScreenActivity.this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
