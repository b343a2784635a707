/*
 * Stores the app's session in the default SharedPreferences: store and company descriptions,
 * seller, access profile, release codes and tokens, login CPF and password, the FCM token, and
 * whether a branch was chosen. Each key has a getter named is* that returns "" (or false) when
 * absent, and a setter that writes with apply. getLiberacao gathers the string values into a
 * Liberacao with a nested Vendedor. clearData wipes every key, the stored budgets and exchanges,
 * and the cache folders. Instances hold no state of their own, so any number can be created from
 * any Context and all see the same values.
 */
package br.com.garrero.shoeloja_2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import br.com.garrero.shoeloja_2.model.Liberacao;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.service.OrcamentoService;
import br.com.garrero.shoeloja_2.service.TrocaService;

public class PrefsUtils {
    // Prefs Filial

    public static final String PREF_COD_LOJA = "PREF_COD_LOJA";
    /**
     * These key names are what is saved on the device; renaming one leaves data saved under the
     * old name unread.
     */
    public static final String PREF_DESC_FIL = "PREF_DESC_FIL";
    public static final String PREF_DESC_EMP = "PREF_DESC_EMP";
    public static final String PREF_COD_VENDEDOR = "PREF_COD_VENDEDOR";
    public static final String PREF_NOME_VENDEDOR = "PREF_NOME_VENDEDOR";
    public static final String PREF_PERFIL_ACESSO = "PREF_PERFIL_ACESSO";
    public static final String PREF_ULTIMO_ACESSO = "PREF_ULTIMO_ACESSO";
    public static final String PREF_LIB_COD = "PREF_LIB_COD";
    public static final String PREF_LIB_TOKEN = "PREF_LIB_TOKEN";
    public static final String PREF_SOL_TOKEN = "PREF_SOL_TOKEN";

    // Prefs APP login
    private static final String PREF_CPF = "PREF_CPF";
    private static final String PREF_SENHA = "PREF_SENHA";

    // Prefs FCM
    private static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private static final String PREF_FILIAL_SELECIONADA = "PREF_FILIAL_SELECIONADA";
    /**
     * Writes through apply update this in-memory map at once and reach disk in the background, so
     * a getter right after a setter already sees the new value.
     */
    private final SharedPreferences sharedPreferences;


    public PrefsUtils(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Se retornar falso, significa que não possui login e senha salvos, então deve-se logar primeiro.
     */
    public boolean hasCredentials() {
        // Missing keys read as "", and storing null removes a key, so both cases count as having
        // no credentials; a string of spaces counts as present.
        return !isCPF().isEmpty() && !isSENHA().isEmpty();
    }

    /**
     * Builds new objects from the current values on each call. Fields never saved come back as "",
     * and changes to the returned objects are not written back.
     */
    public Liberacao getLiberacao() {
        Liberacao liberacao = new Liberacao();
        Vendedor vendedor = new Vendedor();

        liberacao.codigoLoja = isCodLoja();
        liberacao.descricaoEmpresa = isDescEmp();
        liberacao.descricaoFilial = isDescFil();
        liberacao.solicitacaoToken = isSolToken();
        liberacao.liberacaoCodigo = isLibCodigo();
        liberacao.liberacaoToken = isLibToken();
        liberacao.perfilAcesso = isPerfilAcesso();
        liberacao.ultimoAcesso = isUltimoAcesso();
        liberacao.cpf = isCPF();
        liberacao.senha = isSENHA();

        vendedor.codigo = isCodVendedor();
        vendedor.nome = isNomeVendedor();
        liberacao.vendedor = vendedor;

        return liberacao;
    }

    public String isCodLoja() {
        // Every string getter uses "" as its default, so callers test isEmpty rather than null.
        return sharedPreferences.getString(PREF_COD_LOJA, "");
    }

    /**
     * All setters follow one pattern of edit, put and apply. apply reports no failure, and a null
     * value removes the key.
     */
    public void setCodLoja(String codLoja) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_COD_LOJA, codLoja);
        editor.apply();
    }

    public String isDescFil() {
        return sharedPreferences.getString(PREF_DESC_FIL, "");
    }

    public void setDescFil(String descFil) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DESC_FIL, descFil);
        editor.apply();
    }

    public String isDescEmp() {
        return sharedPreferences.getString(PREF_DESC_EMP, "");
    }

    public void setDescEmp(String descEmp) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DESC_EMP, descEmp);
        editor.apply();
    }

    public String isCodVendedor() {
        return sharedPreferences.getString(PREF_COD_VENDEDOR, "");
    }

    public void setCodVendedor(String codVendedor) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_COD_VENDEDOR, codVendedor);
        editor.apply();
    }

    public String isNomeVendedor() {
        return sharedPreferences.getString(PREF_NOME_VENDEDOR, "");
    }

    public void setNomeVendedor(String nomeVendedor) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_NOME_VENDEDOR, nomeVendedor);
        editor.apply();
    }

    public String isPerfilAcesso() {
        return sharedPreferences.getString(PREF_PERFIL_ACESSO, "");
    }

    public void setPerfilAcesso(String perfilAcesso) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_PERFIL_ACESSO, perfilAcesso);
        editor.apply();
    }

    public String isUltimoAcesso() {
        return sharedPreferences.getString(PREF_ULTIMO_ACESSO, "");
    }

    public void setUltimoAcesso(String ultimoAcesso) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ULTIMO_ACESSO, ultimoAcesso);
        editor.apply();
    }

    public String isLibCodigo() {
        return sharedPreferences.getString(PREF_LIB_COD, "");
    }

    public void setLibCodigo(String libCodigo) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LIB_COD, libCodigo);
        editor.apply();
    }

    public String isLibToken() {
        return sharedPreferences.getString(PREF_LIB_TOKEN, "");
    }

    public void setLibToken(String libToken) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LIB_TOKEN, libToken);
        editor.apply();
    }

    public String isSolToken() {
        return sharedPreferences.getString(PREF_SOL_TOKEN, "");
    }

    public void setSolToken(String solToken) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_SOL_TOKEN, solToken);
        editor.apply();
    }

    public String isCPF() {
        return sharedPreferences.getString(PREF_CPF, "");
    }

    public void setCPF(String cpf) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_CPF, cpf);
        editor.apply();
    }

    public String isSENHA() {
        return sharedPreferences.getString(PREF_SENHA, "");
    }

    public void setSENHA(String senha) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_SENHA, senha);
        editor.apply();
    }

    public String isFcmToken() {
        // Returns "" until FCMUtils.register's callback stores a token.
        return sharedPreferences.getString(PREF_FCM_TOKEN, "");
    }

    public void setFcmToken(String token) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_FCM_TOKEN, token);
        editor.apply();
    }

    public void setFilialSelecionada(boolean valor) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_FILIAL_SELECIONADA, valor);
        editor.apply();
    }

    public boolean isFilialSelecionada() {
        // Reads false until setFilialSelecionada(true) runs, and again after clearData.
        return sharedPreferences.getBoolean(PREF_FILIAL_SELECIONADA, false);
    }

    /**
     * Removes every key in the default preferences, including keys written elsewhere, so
     * hasCredentials returns false afterwards and the FCM token must be fetched again.
     */
    public void clearData(Context context) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        // Limpar dados temporários
        try {
            // Failures here are ignored so that cache cleanup still runs; if the first call
            // throws, the second is skipped.
            OrcamentoService.deleteOrcamentos(context);
            TrocaService.deletarTrocas(context);
        } catch (Exception ignored) {
        }

        // Limpar cache
        try {
            apagar(context.getCacheDir());
            // The external cache is null when shared storage is not available.
            if (context.getExternalCacheDir() != null) {
                apagar(context.getExternalCacheDir());
            }
        } catch (Exception exception) {
            Log.e("Utils", "Erro ao limpar cache", exception);
        }
    }

    // A folder is only deleted once it is empty, so its files go first.
    private static void apagar(File arquivo) {
        // listFiles returns null for a plain file or on an I/O error, so such entries go straight
        // to delete.
        File[] filhos = arquivo.listFiles();
        if (filhos != null) {
            for (File filho : filhos) {
                apagar(filho);
            }
        }
        arquivo.delete();
    }
}
