/*
 * Shows a dialog that lists quote cancellation reasons in a spinner next to a quote code, and
 * passes the reason the user confirms to a caller-supplied callback. The static show method packs
 * the reasons and the code into the fragment arguments and stores the callback in a field.
 * onCreateView reads those arguments back to fill the views and wire the buttons, and onResume
 * sizes the window. The callback lives only in the field and not in the arguments, so an instance
 * rebuilt from its arguments alone has no callback.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.MotivoCancelOrcamento;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MotivoCancOrcDialog extends DialogFragment {

    private CallBack callBack;

    /**
     * Removes any earlier dialog under the same tag in the same transaction, so a repeated call
     * replaces it instead of stacking a second one. The cast means the list must really be an
     * ArrayList at runtime, or a ClassCastException is thrown.
     */
    public static void show(FragmentManager fm, List<MotivoCancelOrcamento> motivos, String codigo, CallBack callBack){
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("motivo_canc_orc");
        if(prev != null)
            ft.remove(prev);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("motivos", (ArrayList) motivos);
        bundle.putString("codigo", codigo);
        ft.addToBackStack(null);
        MotivoCancOrcDialog dialog = new MotivoCancOrcDialog();
        dialog.setArguments(bundle);
        dialog.callBack = callBack;
        dialog.show(ft, "motivo_canc_orc");
    }

    @Override
    public void onResume() {
        // requireNonNull throws if the fragment has no dialog. Otherwise the width is set to the
        // full display width in pixels, the height wraps the content, and the window is centred
        // before the super call.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if(window != null) {
            Point p = new Point();
            Display d = window.getWindowManager().getDefaultDisplay();
            d.getSize(p);
            window.setLayout(p.x, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_motivo_canc_orc, container, false);

        Spinner sTipoCancelamento = view.findViewById(R.id.sTipoCancelamento);
        Button bConfirmar = view.findViewById(R.id.bConfirmar);
        Button bCancelar = view.findViewById(R.id.bCancelar);
        TextView tvCodigo = view.findViewById(R.id.tvCodigoOrcamento);

        // With no arguments the dialog shows an error toast and dismisses itself, but the inflated
        // view is still returned.
        if(getArguments() != null){
            List<MotivoCancelOrcamento> motivos = getArguments().getParcelableArrayList("motivos");
            tvCodigo.setText(getArguments().getString("codigo"));
            if(motivos != null){
                ArrayAdapter<MotivoCancelOrcamento> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_motivo_canc_orc, motivos);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                sTipoCancelamento.setAdapter(adapter);

                bCancelar.setOnClickListener(v -> {
                    if(callBack != null)
                        dismiss();
                });

                bConfirmar.setOnClickListener(v -> {
                    if(callBack != null){
                        // The spinner's adapter is backed by this same list, so the selected
                        // position indexes the chosen reason directly. A spinner that has items
                        // starts on position 0, so the first reason is sent if the user changes
                        // nothing.
                        callBack.onConfirma(motivos.get(sTipoCancelamento.getSelectedItemPosition()));
                        dismiss();
                    }
                });
            }
        } else{
            Utils.toast(getContext(), "Problema com a lista de motivos de cancelamento de orçamento!");
            dismiss();
        }

        return view;
    }

    /**
     * Receives the reason object the user confirmed; it is called just before the dialog dismisses
     * itself.
     */
    public interface CallBack {
        void onConfirma(MotivoCancelOrcamento motivo);
    }
}
