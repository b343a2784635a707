/*
 * Shows a system date picker preset to a given day and reports the chosen day, month and year
 * through a callback. show() puts the Calendar in the arguments and the callback in a field.
 * onCreateDialog reads the Calendar back and falls back to today when it is missing, and onDateSet
 * forwards the picked date.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

public class DataAlteracaoDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private CallBack callBack;

    public static void show(FragmentManager manager, Calendar data, @NonNull CallBack onAlteraData) {

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("DatePicker");
        if (prev != null)
            fragmentTransaction.remove(prev);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);

        fragmentTransaction.addToBackStack(null);

        DataAlteracaoDialog dataDialog = new DataAlteracaoDialog();
        dataDialog.callBack = onAlteraData;
        dataDialog.setArguments(bundle);
        dataDialog.show(manager, "DatePicker");

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Calendar calendar = null;
        if (getArguments() != null)
            calendar = (Calendar) this.getArguments().getSerializable("data");

        if (calendar == null)
            calendar = Calendar.getInstance();

        int ano = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as is DatePickerDialog's month, so no offset is needed:
        // March is passed as 2.
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(requireActivity(), this, ano, mes, dia);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        if (this.callBack != null) {
            // Arguments are reordered to day, month, year, and the month stays zero-based, so
            // picking the 5th of March calls back with (5, 2, year).
            this.callBack.onAlteraData(dayOfMonth, month, year);
        }
    }

    public interface CallBack {
        void onAlteraData(int dayOfMonth, int month, int year);
    }

}
