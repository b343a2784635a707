/*
 * Static helpers shared by the whole app: server addresses read from BuildConfig, conversions
 * between string resource ids and the one-letter codes sent to the server, CPF and name checks,
 * money and date patterns, and UI helpers for toasts, a progress dialog, the keyboard and
 * notifications. URLWSSRVLOJ and progressDialog are shared static state. getfil(codLoja, false)
 * rewrites the store address that every caller reads afterwards. showProgress and closeProgress
 * keep at most one dialog alive. Each code helper maps the resource ids it knows to a letter and
 * every other id to a default letter.
 */
package br.com.garrero.shoeloja_2.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Vendedor;

/**
 * Shared helpers: the address of the store server, code and format conventions, and UI helpers.
 */
public class Utils {
    /**
     * Base address of the store's SOAP server. It becomes the store's REST contingency address
     * (getfil(codLoja, true)) when the store server is down, which switches the services to REST.
     */
    public static String URLWSSRVLOJ = BuildConfig.WS_URL_LOJ;
    public static final int APP_NAME = R.string.app_name;
    public static final int GARRERO = R.string.GARRERO;
    /**
     * Integer format in pt-BR, grouping with dots: 1234567 prints as "1.234.567", and fractions
     * are rounded half-even to a whole number.
     */
    public static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance(new Locale("pt", "BR"));

    /**
     * The only dialog that showProgress opens, kept here so that closeProgress, called from
     * anywhere, can dismiss it; it is null whenever none is shown.
     */
    private static ProgressDialog progressDialog;

    /**
     * With rest the store's REST contingency address; otherwise points URLWSSRVLOJ at the store's
     * SOAP server and returns it.
     */
    public static String getfil(String codLoja, boolean rest) {
        // The REST branch builds the address without touching URLWSSRVLOJ; only the SOAP branch
        // rewrites that field, so every later reader of it gets this store's server.
        if (rest) {
            return BuildConfig.REST_CONTIGENCIA + codLoja + "/";
        }
        // For codLoja "11" the field becomes WS_URL_LOJ + "/loja11".
        URLWSSRVLOJ = BuildConfig.WS_URL_LOJ + "/loja" + codLoja;
        return URLWSSRVLOJ;
    }

    public static String getUrlRestEsc_2() {
        return BuildConfig.REST_URL_ESC_2;
    }

    public static String getUrlRestEsc_3() {
        return BuildConfig.REST_URL_ESC_3;
    }

    public static String getUrlFotoProduto() {
        return BuildConfig.REST_URL_ESC_3 + "produto/foto/";
    }

    // Códigos

    public static String getTpAcesso(int tipo) {
        // Compares string resource ids, not texts: each known profile id maps to its letter, and
        // any other id, the seller's included, maps to "V".
        if (tipo == R.string.gerente) return "G";
        if (tipo == R.string.escritorio) return "E";
        if (tipo == R.string.setor) return "S";
        return "V";
    }

    /**
     * The description saved as the profile; its first letter is the profile's code.
     */
    public static String descTipoAcesso(Context context, String codigoPerfil) {
        // Only the first character decides, so "Gerente" and "G" give the same text. The code must
        // not be empty, and an unknown letter falls through to the seller's description.
        switch (codigoPerfil.substring(0, 1)) {
            case "G":
                return context.getString(R.string.gerente);
            case "E":
                return context.getString(R.string.escritorio);
            case "S":
                return context.getString(R.string.setor);
            default:
                return context.getString(R.string.vendedor);
        }
    }

    public static String getStatusOrcamento(int status) {
        // Any id other than finished or cancelled yields "A".
        if (status == R.string.status_orc_finalizado) return "F";
        if (status == R.string.status_orc_cancelado) return "C";
        return "A";
    }

    public static String getStatusTroca(int status) {
        // Only the authorized id gives "A"; every other id gives "O".
        return status == R.string.status_troca_autorizado ? "A" : "O";
    }

    public static String getStatusIntegrado(int status) {
        return status == R.string.status_integrado_sim ? "S" : "N";
    }

    public static Vendedor getVendedor(Context context) {
        // Reads the seller's code and name from the saved preferences on every call; the Vendedor
        // is built fresh each time, so changing it writes nothing back.
        PrefsUtils prefsUtils = new PrefsUtils(context);
        Vendedor vendedor = new Vendedor();
        vendedor.codigo = prefsUtils.isCodVendedor();
        vendedor.nome = prefsUtils.isNomeVendedor();
        return vendedor;
    }

    /**
     * Trims a name and writes each word with a capital first letter.
     */
    public static String formatNomeVendedor(String nome) {
        StringBuilder formatado = new StringBuilder();
        // Lower-casing first leaves the rest of each word in lower case, and splitting on runs of
        // whitespace collapses inner gaps, so "  ANA   souza " becomes "Ana Souza". A blank name
        // splits into one empty piece, which is skipped, and gives "".
        for (String parte : nome.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!parte.isEmpty()) {
                formatado.append(formatado.length() > 0 ? " " : "").append(Character.toUpperCase(parte.charAt(0))).append(parte.substring(1));
            }
        }
        return formatado.toString();
    }

    /**
     * CPF check digits: 11 digits, not all the same, both verifying digits right.
     */
    public static boolean validaCpf(String cpf) {
        // Repeated digits are refused up front because they pass the check arithmetic: for
        // "11111111111" the first sum is 54, and 540 % 11 = 1, which equals the tenth digit.
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        // With digito 9 the loop checks the tenth digit, weighting the first nine digits from 10
        // down to 2. With digito 10 it checks the eleventh digit, weighting the first ten from 11
        // down to 2, so the first verifying digit is included.
        for (int digito = 9; digito <= 10; digito++) {
            int soma = 0;
            for (int i = 0; i < digito; i++) {
                soma += (cpf.charAt(i) - '0') * (digito + 1 - i);
            }
            // Multiplying by 10 before % 11 gives the expected digit directly: a sum of 295 gives
            // 2950 % 11 = 2. A remainder of 10 can't be a single digit, so it counts as 0.
            int resto = (soma * 10) % 11;
            if (resto == 10) {
                resto = 0;
            }
            if (resto != cpf.charAt(digito) - '0') {
                return false;
            }
        }
        return true;
    }

    // Formatos

    public static String maskMoney() {
        return "#,##0.00";
    }

    public static String formatMoney(double valor) {
        // A DecimalFormat built from a pattern takes its separators from the default locale. Under
        // pt-BR, 1299.5 prints as "R$ 1.299,50"; under a locale that uses point decimals it prints
        // as "R$ 1,299.50".
        return "R$ " + new DecimalFormat(maskMoney()).format(valor);
    }

    /** Date and time kept in SQLite, readable by strftime. */
    public static String formatoDataHoraSQL() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /** Date and time sent to the server. */
    public static String formatoDataHora() {
        return "yyyyMMdd HH:mm:ss";
    }

    public static String formatoDataHoraM() {
        return "dd/MM/yyyy HH:mm";
    }

    public static String formatoData() {
        return "dd/MM/yyyy";
    }

    public static String formatoData2() {
        return "dd/MM/yy";
    }

    /** Today as the server's date (AAAAMMDD). */
    public static String getDataAtual() {
        // Uses the device's default time zone and calendar.
        return convertCalendarToString(Calendar.getInstance());
    }

    public static String convertCalendarToString(Calendar calendar) {
        // Locale.ROOT keeps the digits ASCII whatever the device language, and a new
        // SimpleDateFormat per call means no instance is shared.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(calendar.getTime());
    }

    // Interface

    public static void toast(Context context, String texto) {
        // A null context or text shows nothing instead of failing.
        if (context != null && texto != null) {
            Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
        }
    }

    public static void showProgress(Context context, String titulo, String mensagem) {
        // Closing first keeps at most one dialog. A finishing activity gets no dialog, and if
        // ProgressDialog.show throws, the field is left null so that closeProgress has nothing
        // stale to dismiss.
        closeProgress();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // The dialog is indeterminate and not cancelable, so the user can't dismiss it and
            // each showProgress needs a matching closeProgress.
            progressDialog = ProgressDialog.show(context, titulo, mensagem, true, false);
        } catch (RuntimeException e) {
            progressDialog = null;
        }
    }

    public static void closeProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window is already gone
            }
            // Cleared even when dismiss failed, so the next showProgress starts clean.
            progressDialog = null;
        }
    }

    public static void hideKeyboard(boolean esconder, Activity activity) {
        View view = activity.getCurrentFocus();
        // Does nothing when esconder is false or no view has focus, because the keyboard is hidden
        // through a focused view's window token.
        if (esconder && view != null) {
            ocultarTeclado(activity, view);
        }
    }

    public static void ocultarTeclado(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Posts a notification with the message body that opens the given intent.
     */
    public static void notification(Context context, String channelId, String body, PendingIntent pendingIntent, String chave) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 (O); on earlier versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(chave == null || chave.isEmpty() ? context.getString(R.string.app_name) : chave)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the current time in milliseconds cast to int, so posts made at different
        // moments get different ids and don't replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
