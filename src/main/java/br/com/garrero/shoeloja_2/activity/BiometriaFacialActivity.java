/*
 * Runs a face-biometric payment authorisation in a WebView and settles the sale from its outcome.
 * The flow is a chain of callbacks. Camera permission is checked first. The installment dialog
 * gathers CPF, count and type. The service supplies establishment and machine codes, then starts
 * authentication and returns the tokens and page URL. The page is loaded, and a script is injected
 * that opens a popup and forwards its messages through the JavaScript bridge. An approved result
 * is captured and recorded, then a receipt screen opens. A refusal, error or failed capture
 * triggers a cancellation call that finishes the activity as cancelled. The fields filled along
 * the way are shared state: later steps read values set by earlier callbacks.
 */
package br.com.garrero.shoeloja_2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.dialog.DialogParcelamentoFacial;
import br.com.garrero.shoeloja_2.model.BiometriaDados;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.service.BiometriaFacialService;
import br.com.garrero.shoeloja_2.service.api.BiometriaAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity para autenticação biométrica facial.
 * 
 * Realiza todo o fluxo de:
 * - Autenticação biométrica via WebView
 * - Cancelamento automático em caso de erro
 * - Integração com Protheus
 * - Comunicação com WebApp
 */
public class BiometriaFacialActivity extends AppCompatActivity 
        implements DialogParcelamentoFacial.OnParcelamentoConfirmado {

    /**
     * Used both for the runtime permission request and to pick its answer out in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Shares the value 1001 with the camera code, but activity results and permission results
     * arrive through separate callbacks.
     */
    private static final int REQUEST_CODE_COMPROVANTE = 1001;
    
    // Views
    private WebView webViewBiometria;
    /**
     * Loading overlay and its text, shown or hidden only through showLoading and hideLoading.
     */
    private LinearLayout llLoading;
    private TextView tvStatus;
    
    // Service
    private BiometriaFacialService biometriaFacialService;
    
    // Dados do orçamento
    private Orcamento orcamento;
    
    // Dados da transação
    private String cpf;
    private String estabelecimento;
    private String codigoMaquina;
    
    // Resultado da biometria
    private String authToken;
    /**
     * Set together on the UI thread when authentication starts; onPageFinished injects the script
     * only once both tokens are non-null.
     */
    private String accessToken;
    /**
     * Origin reference for isPaginaBiometria, which gates script injection and bridge messages.
     */
    private String biometriaUrl;
    /**
     * Copied from the dialog in onConfirmar and later passed to authentication and to the recorded
     * BiometriaDados.
     */
    private String tipoParcelamento;
    private int parcelas;
    /**
     * Pre-authorisation id returned by the service; capture and the recorded data both need it.
     */
    private int preAutorizacao;
    
    /**
     * A camera request from the page that arrived before the app held the permission; it is
     * granted and cleared once the user allows the camera.
     */
    private PermissionRequest pendingPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometria_facial);
        
        // Views, data and the dialog are set up here only if the camera is already allowed;
        // otherwise onRequestPermissionsResult does the same setup after a grant.
        if (checkCameraPermission()) {
            initViews();
            initDependencies();
            mostrarDialogParcelamento();
        }
    }
    
    /**
     * Verifica se já tem permissão de câmera.
     */
    private boolean checkCameraPermission() {
        // Returns false whenever the permission is missing, so the caller skips setup and waits
        // for the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) 
                != PackageManager.PERMISSION_GRANTED) {
            
            // When Android says a rationale is due, the request is sent only after the user taps
            // OK; Cancel closes the activity.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permissão necessária")
                        .setMessage("Precisamos acessar sua câmera para a verificação biométrica")
                        .setPositiveButton("OK", (dialog, which) -> requestCameraPermission())
                        .setNegativeButton("Cancelar", (dialog, which) -> finish())
                        .show();
            } else {
                requestCameraPermission();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Solicita permissão de câmera.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, 
                new String[]{Manifest.permission.CAMERA}, 
                CAMERA_PERMISSION_REQUEST_CODE);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, for example an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
                initDependencies();
                mostrarDialogParcelamento();
                
                // Replays a WebView permission request parked by onPermissionRequest, so the page
                // gets the camera without asking again.
                if (pendingPermissionRequest != null) {
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    pendingPermissionRequest = null;
                }
            } else {
                // No rationale after a denial usually means "don't ask again" was chosen, so only
                // the settings screen can restore the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permissão necessária")
                            .setMessage("Por favor, habilite a permissão da câmera nas configurações do aplicativo")
                            .setPositiveButton("Configurações", (dialog, which) -> openAppSettings())
                            .setNegativeButton("Cancelar", (dialog, which) -> finish())
                            .show();
                } else {
                    Toast.makeText(this, "Permissão da câmera é necessária", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
    
    /**
     * Abre as configurações do aplicativo.
     */
    private void openAppSettings() {
        // Opens this app's details page in system settings and closes the activity; the flow
        // restarts from onCreate on the next launch.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }
    
    /**
     * Inicializa as views.
     */
    private void initViews() {
        llLoading = findViewById(R.id.llLoading);
        tvStatus = findViewById(R.id.tvStatus);
        webViewBiometria = findViewById(R.id.webViewBiometria);
        
        configurarWebView();
    }
    
    /**
     * Inicializa dependências.
     */
    private void initDependencies() {
        // The budget comes from the launching Intent; its valorTotal and codigo are read later by
        // authentication, capture and cancellation.
        orcamento = getIntent().getParcelableExtra("orcamento");
        biometriaFacialService = new BiometriaFacialService(this);
    }
    
    /**
     * Configura o WebView para biometria.
     */
    private void configurarWebView() {
        WebSettings webSettings = webViewBiometria.getSettings();
        // JavaScript is required for both the injected script and the AndroidBridge calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Both settings must be on, or window.open from the injected script never reaches
        // onCreateWindow and no popup appears.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        
        // Adiciona interface para comunicação JavaScript <-> Android
        webViewBiometria.addJavascriptInterface(new WebAppInterface(this), "AndroidBridge");
        
        // Configura WebChromeClient para permissões de câmera
        webViewBiometria.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Page camera access follows the app permission: granted at once if held,
                // otherwise parked in pendingPermissionRequest while the runtime request is made.
                if (ContextCompat.checkSelfPermission(BiometriaFacialActivity.this, 
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    request.grant(request.getResources());
                } else {
                    pendingPermissionRequest = request;
                    requestCameraPermission();
                }
            }
            
            /**
             * The page's window.open: the popup gets its own WebView over the page, with this
             * client, and goes away when the page closes it.
             */
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView popup = new WebView(BiometriaFacialActivity.this);
                popup.getSettings().setJavaScriptEnabled(true);
                popup.getSettings().setDomStorageEnabled(true);
                popup.setWebChromeClient(this);
                ((ViewGroup) view.getParent()).addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
                // The WebView completes the page's window.open only once the message carrying the
                // new view is sent; returning true reports that a window was created.
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                ((ViewGroup) window.getParent()).removeView(window);
                // Destroying the popup after detaching it releases its resources; the main WebView
                // stays.
                window.destroy();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                android.util.Log.d("WebViewConsole", 
                        consoleMessage.message() + " - Line: " + consoleMessage.lineNumber());
                // Returning true marks the message as handled, so page console output is logged
                // only under the WebViewConsole tag.
                return true;
            }
        });
        
        // Configura WebViewClient customizado
        webViewBiometria.setWebViewClient(new BiometriaWebViewClient());
    }
    
    /**
     * Classe WebViewClient customizada para biometria.
     */
    private class BiometriaWebViewClient extends WebViewClient {
        /**
         * Runs after every page load. The script is injected 800 ms later if both tokens are set
         * and the WebView still shows the biometric page's origin. Otherwise there is one retry
         * 1000 ms after that (1800 ms in total), and after the retry nothing is injected.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // Injeta JavaScript após carregar a página
            new Handler().postDelayed(() -> {
                // A handler created without a looper uses the current thread's looper;
                // onPageFinished runs on the UI thread, so both checks run there.
                if (authToken != null && accessToken != null && isPaginaBiometria()) {
                    setupBiometriaUnificado();
                } else {
                    // Fallback após delay adicional
                    new Handler().postDelayed(() -> {
                        if (authToken != null && accessToken != null && isPaginaBiometria()) {
                            setupBiometriaUnificado();
                        }
                    }, 1000);
                }
            }, 800);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView itself follow every navigation, so a redirect away
            // from the biometric origin makes isPaginaBiometria fail.
            return false;
        }
        
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is reported for subresources as well as the main page, so any failed
            // request closes the activity as cancelled.
            super.onReceivedError(view, request, error);
            Toast.makeText(BiometriaFacialActivity.this, 
                    "Erro ao carregar página", Toast.LENGTH_SHORT).show();
            finishWithError();
        }
    }
    
    /**
     * Configura a biometria unificada com popup.
     */
    private void setupBiometriaUnificado() {
        // Opening the popup triggers onCreateWindow. The listener accepts only messages whose
        // source is that popup, forwards them to AndroidBridge.onMessage, and closes the popup on
        // OnFinished or OnError. JSONObject.quote turns each token into a valid JS string literal
        // even if it holds quotes or backslashes. The getUserMedia wrapper forces the rear camera.
        // authData is then posted to the page's own window.
        String jsScript = 
            "(function() {" +
            "   var popupWindow = null;" +
            "   " +
            "   function abrirBiometria() {" +
            "       var params = 'width=' + (window.innerWidth - 14) + ',height=' + window.innerHeight + " +
            "                    ',top=' + (window.screenTop + 10) + ',left=' + (window.screenLeft + 7);" +
            "       " +
            "       if (popupWindow) {" +
            "           popupWindow.focus();" +
            "           return;" +
            "       }" +
            "       " +
            "       popupWindow = window.open('', 'BiometriaPopup', params);" +
            "       " +
            "       // Configurar listener ANTES de enviar dados\n" +
            "       window.addEventListener('message', function(event) {" +
            "           if (event.source === popupWindow) {" +
            "               AndroidBridge.onMessage(JSON.stringify(event.data));" +
            "               " +
            "               if (event.data.type === 'OnFinished' || event.data.type === 'OnError') {" +
            "                   if (popupWindow) {" +
            "                       popupWindow.close();" +
            "                       popupWindow = null;" +
            "                   }" +
            "               }" +
            "           }" +
            "       });" +
            "       " +
            "       // Enviar dados de autenticação APÓS configurar o listener\n" +
            "       var authData = {" +
            "           type: 'OnInit'," +
            "           detail: {" +
            "               authorization: " + JSONObject.quote(accessToken) + "," +
            "               token: " + JSONObject.quote(authToken) + "," +
            "               theme: { primaryColor: '#000000' }," +
            "               allowedOrigin: location.origin," +
            "               isOperador: false," +
            "               cameraType: 'back'" +
            "            }" +
            "       };" +
            "       " +
            "       // Forçar camera traseira\n" +
            "       if (navigator.mediaDevices && navigator.mediaDevices.getUserMedia) {" +
            "           const originalGetUserMedia = navigator.mediaDevices.getUserMedia.bind(navigator.mediaDevices);" +
            "           navigator.mediaDevices.getUserMedia = function(constraints) {" +
            "               if (constraints && constraints.video !== false) {" +
            "                   constraints.video = Object.assign({}, constraints.video, { facingMode: { exact: 'environment' } });" +
            "               }" +
            "               return originalGetUserMedia(constraints);" +
            "           };" +
            "       }" +
            "       " +
            "       window.postMessage(authData, '*');" +
            "   };" +
            "   " +
            "   abrirBiometria();" +
            "})();";
        
        // Runs asynchronously and discards the script's result.
        evaluateJavascript(jsScript);
    }
    
    /**
     * Indica se a página carregada no WebView pertence à origem da biometria.
     */
    private boolean isPaginaBiometria() {
        // With no WebView yet, no URL from authentication or nothing loaded, the page is not
        // treated as the biometric one.
        if (webViewBiometria == null || biometriaUrl == null) {
            return false;
        }
        String urlAtual = webViewBiometria.getUrl();
        if (urlAtual == null) {
            return false;
        }
        Uri esperada = Uri.parse(biometriaUrl);
        Uri carregada = Uri.parse(urlAtual);
        // Only scheme, host and port are compared, so any path on the same origin matches. With no
        // explicit port, getPort returns -1 on both sides, which is equal; the same host over http
        // instead of https does not match.
        return esperada.getScheme() != null
                && esperada.getScheme().equalsIgnoreCase(carregada.getScheme())
                && esperada.getHost() != null
                && esperada.getHost().equalsIgnoreCase(carregada.getHost())
                && esperada.getPort() == carregada.getPort();
    }
    
    /**
     * Executa JavaScript no WebView.
     */
    private void evaluateJavascript(String script) {
        // O WebView só existe depois que a permissão de câmera foi concedida
        if (webViewBiometria == null) {
            return;
        }
        // A null callback ignores the script's return value.
        webViewBiometria.evaluateJavascript(script, null);
    }
    
    /**
     * Exibe o diálogo de parcelamento.
     */
    private void mostrarDialogParcelamento() {
        // The activity is both context and listener; confirming in the dialog calls onConfirmar.
        new DialogParcelamentoFacial(this, this).show();
    }
    
    @Override
    public void onConfirmar(String cpf, int parcelas, String tipoParcelamento) {
        // Stores the dialog's choices before the chained service calls, which read them from
        // fields, not parameters.
        this.cpf = cpf;
        this.parcelas = parcelas;
        this.tipoParcelamento = tipoParcelamento;
        
        // Obtém parâmetros do Protheus
        obterParametrosProtheus();
    }
    
    /**
     * Obtém parâmetros do Protheus.
     */
    private void obterParametrosProtheus() {
        // On success, stores the two codes and starts authentication; on error, shows the message
        // and finishes as cancelled.
        biometriaFacialService.getParametrosProtheus(new BiometriaFacialService.ParametrosCallback() {
            @Override
            public void onSuccess(String estabelecimento, String codigoMaquina) {
                BiometriaFacialActivity.this.estabelecimento = estabelecimento;
                BiometriaFacialActivity.this.codigoMaquina = codigoMaquina;
                // Called directly from the service callback; the thread switch happens later,
                // inside the authentication callbacks.
                iniciarBiometria();
            }
            
            @Override
            public void onError(String mensagem) {
                runOnUiThread(() -> {
                    Toast.makeText(BiometriaFacialActivity.this, mensagem, Toast.LENGTH_LONG).show();
                    finishWithError();
                });
            }
        });
    }
    
    /**
     * Inicia o processo de biometria.
     */
    private void iniciarBiometria() {
        // Requires orcamento from the Intent and all dialog and parameter fields to be set, since
        // each is passed here.
        biometriaFacialService.iniciarAutenticacao(
            estabelecimento,
            codigoMaquina,
            cpf,
            orcamento.valorTotal,
            parcelas,
            tipoParcelamento,
            new BiometriaFacialService.Callback() {
                @Override
                public void onSuccess(String authToken, String accessToken, String url, int preauth) {
                    runOnUiThread(() -> {
                        BiometriaFacialActivity.this.authToken = authToken;
                        BiometriaFacialActivity.this.accessToken = accessToken;
                        BiometriaFacialActivity.this.biometriaUrl = url;
                        BiometriaFacialActivity.this.preAutorizacao = preauth;
                        
                        // The tokens are stored before loadUrl, so the onPageFinished check for
                        // this load can already see them.
                        webViewBiometria.setVisibility(View.VISIBLE);
                        webViewBiometria.loadUrl(url);
                    });
                }
                
                @Override
                public void onError(String mensagem) {
                    runOnUiThread(() -> {
                        Toast.makeText(BiometriaFacialActivity.this, mensagem, Toast.LENGTH_LONG).show();
                        finishWithError();
                    });
                }
            }
        );
    }
    
    // ========== INTERFACE JAVASCRIPT <-> ANDROID ==========
    
    /**
     * Interface para comunicação JavaScript <-> Android.
     */
    public class WebAppInterface {
        /**
         * Bridge methods are called by the WebView on a background thread; work is posted to the
         * main looper so it can touch views and shared fields.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        
        WebAppInterface(Context context) {
            this.context = context;
        }
        
        @JavascriptInterface
        public void onMessage(String message) {
            try {
                // A message missing "type" or holding invalid JSON ends in the catch below.
                JSONObject json = new JSONObject(message);
                String type = json.getString("type");
                
                // Messages without a "detail" object are dropped silently.
                if (json.has("detail")) {
                    JSONObject detail = json.getJSONObject("detail");
                    
                    // The origin check runs when the post executes on the main thread, not when
                    // the message arrives, so a page that navigated away in between is ignored.
                    handler.post(() -> {
                        if (isPaginaBiometria()) {
                            handleBiometriaEvent(type, detail);
                        }
                    });
                }
                
            } catch (JSONException e) {
                // A malformed message cancels the activity only while the biometric page is still
                // shown.
                handler.post(() -> {
                    if (!isPaginaBiometria()) {
                        return;
                    }
                    Toast.makeText(context, "Erro no processamento da biometria", Toast.LENGTH_SHORT).show();
                    finishWithError();
                });
            }
        }
        
        /**
         * Runs on the main thread. OnFinished and OnError are handled, and any other type is
         * ignored. A missing "decision" or "message" key throws and leads to cancellation with the
         * exception text.
         */
        private void handleBiometriaEvent(String type, JSONObject detail) {
            try {
                switch (type) {
                    case "OnFinished":
                        // Any decision other than exactly "APPROVED", including a different letter
                        // case, counts as a refusal and cancels the operation.
                        if ("APPROVED".equals(detail.getString("decision"))) {
                            handler.post(() -> {
                                // Capture runs on a worker thread, off the main thread, and
                                // everything after it happens from that thread.
                                new Thread(() -> {
                                    try {
                                        // Uses the auth token (not the access token), the
                                        // pre-authorisation id and the budget's code and total;
                                        // the response must be a JSON object or the catch below
                                        // cancels.
                                        String respostaCaptura = BiometriaAPI.Captura(authToken, estabelecimento, preAutorizacao, orcamento.codigo, orcamento.valorTotal);
                                        JSONObject jsonCaptura = new JSONObject(respostaCaptura);

                                        // Without a "comprovante" field in the capture response,
                                        // nothing is recorded and the operation is cancelled.
                                        if (jsonCaptura.has("comprovante")) {
                                            // Gathers the budget, payment choices, CPF and machine
                                            // code into the record that is saved and then shown on
                                            // the receipt screen.
                                            BiometriaDados biometriaDados = new BiometriaDados(
                                                orcamento.codigo, preAutorizacao, orcamento.valorTotal, parcelas, tipoParcelamento, cpf, codigoMaquina);

                                            biometriaDados.comprovante = jsonCaptura.getString("comprovante");
                                            
                                            // Only after this save succeeds does the receipt
                                            // screen open; a failed save cancels even though the
                                            // capture already returned a receipt.
                                            biometriaFacialService.setBiometriaProtheus(biometriaDados, new BiometriaFacialService.ProtheusCallback() {
                                                @Override
                                                public void onSuccess(String mensagemSucesso) {
                                                    // The receipt data is passed as an extra, and this
                                                    // activity finishes so Back does not return to the
                                                    // biometric page.
                                                    Intent intent = new Intent(BiometriaFacialActivity.this, ComprovanteBiometriaActivity.class);
                                                    intent.putExtra("biometriaDados", biometriaDados);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                
                                                @Override
                                                public void onError(String mensagemErro) {
                                                    runOnUiThread(() -> realizarCancelamentoAutomatico(mensagemErro));
                                                }
                                            });
                                        } else {
                                            realizarCancelamentoAutomatico("Captura sem comprovante");
                                        }
                                    } catch (Exception e) {
                                        // Any failure in capture, parsing or the save call falls
                                        // back to cancellation; the exception message may be null.
                                        realizarCancelamentoAutomatico(e.getMessage());
                                    }
                                }).start();
                            });
                        } else {
                            // A refused decision goes straight to cancellation without any capture
                            // attempt.
                            realizarCancelamentoAutomatico("Biometria não aprovada");
                        }
                        break;
                        
                    // The page's own error text is forwarded; a missing "message" key throws and
                    // ends in the outer catch.
                    case "OnError":
                        String errorMessage = detail.getString("message");
                        realizarCancelamentoAutomatico(errorMessage);
                        break;
                }
            } catch (JSONException e) {
                realizarCancelamentoAutomatico(e.getMessage());
            }
        }
    }
    
    /**
     * Realiza cancelamento automático quando há erro na biometria.
     */
    private void realizarCancelamentoAutomatico(String mensagemErro) {
        // Runs on a worker thread. Cancellation uses the access token plus establishment, machine,
        // CPF and total. The success path and each catch branch show a toast and end with
        // finishWithError on the UI thread.
        new Thread(() -> {
            try {
                String respostaCancelamento = BiometriaAPI.Cancelamento(accessToken, estabelecimento, codigoMaquina, cpf, orcamento.valorTotal);
                // Parsing only checks that the reply is a JSON object; nothing in it is read, and
                // a non-JSON reply lands in the JSONException branch.
                new JSONObject(respostaCancelamento);
                
                runOnUiThread(() -> {
                    Toast.makeText(this, "Operação cancelada com sucesso", Toast.LENGTH_SHORT).show();
                    finishWithError();
                });
                
            } catch (JSONException e) {
                runOnUiThread(() -> {
                    Toast.makeText(this, "Cancelamento realizado mas com resposta inesperada", Toast.LENGTH_LONG).show();
                    finishWithError();
                });
            } catch (IOException e) {
                // Branches on the exception text. A message containing "motivoNegacao" is shown as
                // is, checked first so it wins even if "500" also appears. Otherwise "500"
                // anywhere, for example in "HTTP 500", gives the server-error text, and anything
                // else, including a null message, gives the connection-error text.
                if (e.getMessage() != null && e.getMessage().contains("motivoNegacao")) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        finishWithError();
                    });
                } else if (e.getMessage() != null && e.getMessage().contains("500")) {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Erro interno no servidor ao cancelar", Toast.LENGTH_LONG).show();
                        finishWithError();
                    });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Erro ao conectar com o servidor", Toast.LENGTH_LONG).show();
                        finishWithError();
                    });
                }
            } catch (Exception e) {
                // Catches runtime failures as well, such as a null orcamento or tokens.
                runOnUiThread(() -> {
                    Toast.makeText(this, "Erro inesperado ao cancelar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finishWithError();
                });
            }
        }).start();
    }
    
    // ========== UTILIDADES ==========
    
    /**
     * Mostra o loading.
     */
    private void showLoading(String text) {
        // Needs initViews to have run, since all three views are dereferenced; it can be called
        // from any thread.
        runOnUiThread(() -> {
            tvStatus.setText(text);
            llLoading.setVisibility(View.VISIBLE);
            webViewBiometria.setVisibility(View.GONE);
        });
    }
    
    /**
     * Esconde o loading.
     */
    private void hideLoading() {
        runOnUiThread(() -> {
            llLoading.setVisibility(View.GONE);
            webViewBiometria.setVisibility(View.VISIBLE);
        });
    }
    
    /**
     * Finaliza a activity com erro.
     */
    private void finishWithError() {
        // The caller sees RESULT_CANCELED for every error, refusal and cancellation path.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    // ========== LIFECYCLE ==========
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only an OK result with the receipt code is forwarded as this activity's own success.
        if (requestCode == REQUEST_CODE_COMPROVANTE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; finishWithError then sets
        // RESULT_CANCELED.
        super.onBackPressed();
        finishWithError();
    }
    
    @Override
    protected void onDestroy() {
        // Fecha popup se estiver aberto
        evaluateJavascript("if (popupWindow) { popupWindow.close(); popupWindow = null; }");
        // evaluateJavascript returns without effect if the WebView was never created.
        super.onDestroy();
    }
    
    // ========== MÉTODOS DE COMPROVANTE (FAKE) ==========
    
    private String gerarComprovanteFake() {
        // Builds a fixed-layout receipt text. Only the AVC numbers, amounts, installment count,
        // due dates and check digits vary; every other line is a constant.
        StringBuilder comprovante = new StringBuilder();
        
        comprovante.append("COMPROVANTE DE DESPESA                        \n");
        comprovante.append("     COM BIOMETRIA FACIAL\n\t \n");
        comprovante.append("CREDSYSTEM\n");
        comprovante.append("COMPROVANTE DE TESTE                                   \n");
        comprovante.append("ESTABELECIMENTO:31191\n");
        comprovante.append("LOJA EXEMPLO (CENTRO)             \n");
        comprovante.append("9999.99*.*.9999 18/11/2025 15:58\n\n");
        comprovante.append("USUARIO:C39\n");
        // "%.2f" uses the default locale, so a total of 100 prints as 100.00, or 100,00 under a
        // comma-decimal locale.
        comprovante.append("AVC:").append(gerarNumeroAVC()).append("  VALOR:R$ ")
                .append(String.format("%.2f", orcamento.valorTotal)).append("\n");
        // The installment amount shown is the total times 1.075: a total of 100 prints PREST
        // 107.50.
        comprovante.append("PLANO:").append(parcelas).append("\t")
                .append("DV: 0\t")
                .append("PREST:R$ ").append(String.format("%.2f", orcamento.valorTotal * 1.075)).append("\n\n");
        comprovante.append("1o. VENCTO: ").append(gerarDataVencimento()).append("\n");
        comprovante.append("ATRASO: MULTA 2.00% + 0.7% A.D\n");
        comprovante.append("E APOS 4 DIAS ATRASO + R$ 6.9 DE SERVICO\nDE COBRANCA\n\n");
        comprovante.append("RECONHECO E PAGAREI A DIVIDA\n");
        comprovante.append("AQUI REPRESENTADA.\n\n");
        comprovante.append("----------------------------------------\n");
        comprovante.append("       VENCIMENTOS AVC: ").append(gerarNumeroAVC()).append("        \n");
        comprovante.append("Parc.\tVencimento\tValor:R$\tDV\n");
        comprovante.append("........................................\t\n");
        // The 1.075-scaled total is split across the chosen installment count.
        comprovante.append(gerarParcelas(parcelas, orcamento.valorTotal * 1.075));
        comprovante.append("----------------------------------------\n");
        comprovante.append("Limite Disponivel Compras: R$ 999.99\n");
        comprovante.append("Situacao do cartao       : OK");
        
        return comprovante.toString();
    }
    
    private String gerarNumeroAVC() {
        // Math.random gives 0 to 9999999 with no zero padding, so the result is "91" plus one to
        // seven digits; each call draws a new number, so the two AVC lines can differ.
        return "91" + (int)(Math.random() * 10000000);
    }
    
    private String gerarDataVencimento() {
        // Due date is 30 days from today, formatted as day/month/year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 30);
        return sdf.format(cal.getTime());
    }
    
    private String gerarParcelas(int numParcelas, double valorTotal) {
        StringBuilder parcelas = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        // With 3 installments over 107.50, each is 35.8333…, printed as 35.83. A count of zero
        // gives infinity here, but the loop then runs no times and the result is empty.
        double valorParcela = valorTotal / numParcelas;
        
        // Due dates start one month from today and advance one month per line.
        for (int i = 1; i <= numParcelas; i++) {
            cal.add(Calendar.MONTH, 1);
            String dataVencimento = sdf.format(cal.getTime());
            // The check digit is a random two-digit number from 10 to 99.
            int dv = (int)(Math.random() * 90) + 10;
            
            parcelas.append(i).append("\t")
                   .append(dataVencimento).append("\t")
                   .append(String.format("%.2f", valorParcela)).append("\t\t")
                   .append(dv).append("\n");
        }
        
        return parcelas.toString();
    }
}
