/*
 * show copies the caller's Calendars, so the picks in this dialog change only the copies until
 * Aplicar hands them to callBack. Aplicar refuses a start later than the end with a toast and
 * leaves the dialog open; Limpar sets both dates back to the current time.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.utils.Utils;

/**
 * Asks for a period (from, to), each date picked with DataDialog, and hands it to CallBack.
 */
public class ExtratoDataDialog extends DialogFragment {

    private CallBack callBack;
    private Calendar dataDe;
    private Calendar dataAte;
    private EditText etDataDe;
    private EditText etDataAte;

    public static void show(FragmentManager manager, Calendar dataDe, Calendar dataAte, @NonNull CallBack callBack) {
        ExtratoDataDialog dialog = new ExtratoDataDialog();
        // These are plain fields, not fragment arguments, so they are unset when the system
        // recreates the dialog.
        dialog.callBack = callBack;
        dialog.dataDe = (Calendar) dataDe.clone();
        dialog.dataAte = (Calendar) dataAte.clone();
        dialog.show(manager, "ExtratoDataDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_extrato_data, null);
        etDataDe = view.findViewById(R.id.etDataDe);
        etDataAte = view.findViewById(R.id.etDataAte);
        // After a recreation the dates fall back to the current time.
        if (dataDe == null) {
            dataDe = Calendar.getInstance();
            dataAte = Calendar.getInstance();
        }
        // Sets day, month and year on the copy, keeping its time of day, then shows the dates
        // again.
        View.OnClickListener escolheDe = v -> DataDialog.show(getChildFragmentManager(), dataDe, (dia, mes, ano) -> {
            dataDe.set(ano, mes, dia);
            mostraDatas();
        });
        View.OnClickListener escolheAte = v -> DataDialog.show(getChildFragmentManager(), dataAte, (dia, mes, ano) -> {
            dataAte.set(ano, mes, dia);
            mostraDatas();
        });
        etDataDe.setOnClickListener(escolheDe);
        view.findViewById(R.id.ibCalendarioDataDe).setOnClickListener(escolheDe);
        etDataAte.setOnClickListener(escolheAte);
        view.findViewById(R.id.ibCalendarioDataAte).setOnClickListener(escolheAte);
        view.findViewById(R.id.bLimpar).setOnClickListener(v -> {
            dataDe = Calendar.getInstance();
            dataAte = Calendar.getInstance();
            mostraDatas();
        });
        view.findViewById(R.id.bAplicar).setOnClickListener(v -> {
            // after is strict and compares full instants, so the same day for both passes as long
            // as dataDe's time of day is not later.
            if (dataDe.after(dataAte)) {
                Utils.toast(getContext(), getString(R.string.maior_que));
                return;
            }
            // The caller receives this dialog's own Calendar objects, not its original ones.
            callBack.onAlteraData(dataDe, dataAte);
            dismiss();
        });
        mostraDatas();
        // No dialog buttons are set; Aplicar and Limpar are views in the layout.
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.fm_filtro).setView(view).create();
    }

    private void mostraDatas() {
        SimpleDateFormat formato = new SimpleDateFormat(Utils.formatoData());
        etDataDe.setText(formato.format(dataDe.getTime()));
        etDataAte.setText(formato.format(dataAte.getTime()));
    }

    public interface CallBack {
        void onAlteraData(Calendar dataDe, Calendar dataAte);
    }
}
