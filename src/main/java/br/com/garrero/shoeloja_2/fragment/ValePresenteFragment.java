/*
 * Looks up a gift voucher (vale presente) by its 13-character number, typed into a SearchView, and
 * shows its code, expiry date, value and status. Both the text-change and the submit listeners
 * start consultaVale once the trimmed input reaches 13 characters. consultaVale calls
 * ValePresenteService asynchronously through a Retrofit callback. A successful response fills the
 * text views, while an empty body or an HTTP error is sent through onFailure. Each finished lookup
 * records an analytics event with the store code and "Ok" or "nOk".
 */
package br.com.garrero.shoeloja_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.dialog.AboutDialog;
import br.com.garrero.shoeloja_2.model.ValePresente;
import br.com.garrero.shoeloja_2.service.ValePresenteService;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValePresenteFragment extends BaseFragment {

    private SearchView textNumeroVale;
    private TextView textCodigo;
    private TextView textDataVencimento;
    private TextView textValor;
    private TextView textStatus;

    public ValePresenteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vale_presente, container, false);

        this.setHasOptionsMenu(true);

        LinearLayout linear = view.findViewById(R.id.header_layout);
        textNumeroVale = view.findViewById(R.id.textNumeroVale);
        textCodigo = view.findViewById(R.id.text_codigo);
        textDataVencimento = view.findViewById(R.id.text_data_vencimento);
        textValor = view.findViewById(R.id.text_valor);
        textStatus = view.findViewById(R.id.text_status);

        // Typing the 13th character starts a lookup from onQueryTextChange, and pressing search on
        // the same text starts another.
        textNumeroVale.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit upper-cases the number before checking its length, while the text-change
                // path only trims it, so the two paths can send different casing.
                String value = s.toUpperCase().trim();
                // Only an input of exactly 13 characters after trimming is looked up; for any
                // other length the listener returns false, so the SearchView default handling
                // applies.
                if (value.length() == 13) {
                    Utils.showProgress(getContext(), "Atenção...", "Consultando vale presente...");
                    consultaVale(value);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String value = s.trim();
                if (value.length() == 13) {
                    Utils.showProgress(getContext(), "Atenção...", "Consultando vale presente...");
                    consultaVale(value);
                    return true;
                }
                return false;
            }
        });

        return view;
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

    private void consultaVale(String valor) {
        // An empty value shows a toast instead of calling the service; the listeners only pass
        // 13-character values here.
        if (!valor.isEmpty()) {
            // A progress dialog was already opened by the listener; every result path calls
            // closeProgress once.
            Utils.showProgress(getContext(), "Aguarde...", "Consultando Vale Presente!");
            ValePresenteService valeService = new ValePresenteService(getContext());
            valeService.consultaValePresente(valor, new Callback<ValePresente>() {
                @Override
                public void onResponse(Call<ValePresente> call, Response<ValePresente> response) {
                    if (response.isSuccessful()) {
                        ValePresente vale = response.body();
                        if (vale != null) {
                            Utils.closeProgress();
                            Utils.hideKeyboard(true, requireActivity());
                            textCodigo.setText("Código: " + vale.getCodigo());
                            textDataVencimento.setText("Data de Vencimento: " + vale.getDataVencimento());
                            textValor.setText("Valor: " + vale.getValor());
                            textStatus.setText("Status: " + vale.getStatus());
                            fbEvent("Ok");
                        } else {
                            // A successful HTTP response with no body is treated as a failure,
                            // with the message "Resposta vazia".
                            onFailure(call, new Throwable("Resposta vazia"));
                        }
                    } else {
                        // Any non-2xx response uses one fixed message, whatever the status code.
                        onFailure(call, new Throwable("Cartão inválido ou serviço indisponivel"));
                    }
                }

                @Override
                public void onFailure(Call<ValePresente> call, Throwable t) {
                    Utils.closeProgress();
                    Utils.toast(getContext(), t.getMessage());
                    fbEvent("nOk");
                }
            });
        } else
            Utils.toast(getContext(), "Favor informar o número do vale presente!");
    }

    /**
     * The event carries the stored store code and the outcome text passed in.
     */
    private void fbEvent(String result) {
        Bundle params = new Bundle();
        params.putString("Loja", new PrefsUtils(getContext()).isCodLoja());
        params.putString("Consulta", result);
        mFirebaseAnalytics.logEvent("valepresente", params);
    }
}
