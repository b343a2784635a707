/*
 * Hosts a settings screen that displays stored session values read-only. The activity applies its
 * theme, sets up the toolbar and adds PrefsFragment only on first creation; the fragment inflates
 * R.xml.preferences, then fills each preference summary from PrefsUtils and disables it. While the
 * fragment is resumed it listens to the shared preferences, so a value changed elsewhere refreshes
 * its summary, and the listener is removed again on pause.
 */
package br.com.garrero.shoeloja_2.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;

import java.util.Objects;

public class ConfiguracoesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alteraTemaSP();

        setContentView(R.layout.activity_configuracoes);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a configuration change the fragment manager restores the existing fragment itself,
        // so adding one again here would stack a second copy in flConfiguracoes.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flConfiguracoes, new PrefsFragment());
            fragmentTransaction.commit();
        }
    }

    public static class PrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // onCreatePreferences is called from super.onCreate, so the preferences from
            // R.xml.preferences already exist when findPreference runs below; requireNonNull makes
            // a key missing from that XML fail at once with a NullPointerException.
            PrefsUtils prefs = new PrefsUtils(getContext());

            EditTextPreference prefCodLoja = findPreference("PREF_COD_LOJA");
            Objects.requireNonNull(prefCodLoja).setSummary(prefs.isCodLoja());
            // Disabled preferences can't be opened for editing, so the screen only displays these
            // values.
            prefCodLoja.setEnabled(false);

            EditTextPreference prefDescFil = findPreference("PREF_DESC_FIL");
            Objects.requireNonNull(prefDescFil).setSummary(prefs.isDescFil());
            prefDescFil.setEnabled(false);

            EditTextPreference prefDescEmp = findPreference("PREF_DESC_EMP");
            Objects.requireNonNull(prefDescEmp).setSummary(prefs.isDescEmp());
            prefDescEmp.setEnabled(false);

            EditTextPreference prefCodVendedor = findPreference("PREF_COD_VENDEDOR");
            Objects.requireNonNull(prefCodVendedor).setSummary(prefs.isCodVendedor());
            prefCodVendedor.setEnabled(false);

            EditTextPreference prefNomeVendedor = findPreference("PREF_NOME_VENDEDOR");
            Objects.requireNonNull(prefNomeVendedor).setSummary(prefs.isNomeVendedor());
            prefNomeVendedor.setEnabled(false);

            EditTextPreference prefPerfilAcesso = findPreference("PREF_PERFIL_ACESSO");
            Objects.requireNonNull(prefPerfilAcesso).setSummary(prefs.isPerfilAcesso());
            prefPerfilAcesso.setEnabled(false);

            EditTextPreference prefUltimoAcesso = findPreference("PREF_ULTIMO_ACESSO");
            Objects.requireNonNull(prefUltimoAcesso).setSummary(prefs.isUltimoAcesso());
            prefUltimoAcesso.setEnabled(false);

            EditTextPreference prefLibCod = findPreference("PREF_LIB_COD");
            Objects.requireNonNull(prefLibCod).setSummary(prefs.isLibCodigo());
            prefLibCod.setEnabled(false);

            EditTextPreference prefLibToken = findPreference("PREF_LIB_TOKEN");
            // Only the first five characters of each token are shown, followed by five asterisks;
            // the stored token must be at least five characters long or substring throws
            // StringIndexOutOfBoundsException. For "abcdef123" the summary is "abcde*****".
            Objects.requireNonNull(prefLibToken).setSummary(prefs.isLibToken().substring(0,5)+"*****");
            prefLibToken.setEnabled(false);

            EditTextPreference prefSolToken = findPreference("PREF_SOL_TOKEN");
            Objects.requireNonNull(prefSolToken).setSummary(prefs.isSolToken().substring(0,5)+"*****");
            prefSolToken.setEnabled(false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering in onResume and unregistering in onPause keeps the listener active only
            // while the screen is visible and pairs each register with one unregister.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference p = findPreference(key);
            // Only text preferences are handled; for any other key, or a key not on this screen
            // where findPreference returns null, instanceof is false and nothing changes.
            if (p instanceof EditTextPreference) {
                EditTextPreference etp = (EditTextPreference) p;
                p.setSummary(etp.getText());
            }
        }
    }
}
