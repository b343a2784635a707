/*
 * Asks for a card number or CPF, checks only its length, and hands it to the caller. show()
 * creates the dialog and stores the callback straight in a field. onCreateView wires the button
 * and focuses the input. The click listener then either calls back and closes, or toasts an error
 * and stays open. onResume stretches the window to the screen width.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.Objects;

public class ConsultarCartaoDialog extends DialogFragment {
    private TextView etNumeroCartao;
    /**
     * Set only by show() and not kept in the fragment arguments, so an instance the system
     * recreates has it null and a valid click then just dismisses.
     */
    private CallBack callBack;

    public static void show(FragmentManager manager, @NonNull CallBack onConsultarCartao) {
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("numero_cartao");
        if (prev != null)
            fragmentTransaction.remove(prev);
        fragmentTransaction.addToBackStack(null);

        ConsultarCartaoDialog instance = new ConsultarCartaoDialog();
        instance.callBack = onConsultarCartao;
        instance.show(fragmentTransaction, "numero_cartao");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_consultar_cartao, container, false);

        Button button;

        button = view.findViewById(R.id.btConsultarCartao);
        button.setOnClickListener(onClickConsultarCartao());
        button.setBackgroundResource(R.drawable.style_ss_button);

        etNumeroCartao = view.findViewById(R.id.etNumeroCartao);
        etNumeroCartao.requestFocus();

        return view;
    }

    @Override
    public void onResume() {

        // Runs on every resume, so the full-width layout is applied again each time the dialog
        // comes back to the foreground.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Objects.requireNonNull(window).getWindowManager().getDefaultDisplay().getSize(size);
        // Set the width of the dialog to the width of the screen
        window.setLayout(size.x, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();

    }

    private View.OnClickListener onClickConsultarCartao() {
        return v -> {
            String numeroCartao = ConsultarCartaoDialog.this.etNumeroCartao.getText().toString().trim();
            boolean ok = true;
            String msg = "";

            if (numeroCartao.isEmpty()) {
                msg = "Favor digitar o Número do cartão ou CPF!";
                ok = false;
            }
            else {
                // Only the character count is checked, not the characters themselves: 11 matches a
                // CPF and 16 a card, so "12345678901" passes while a 12-character entry gets the
                // invalid toast. The input is trimmed first, so surrounding spaces do not count.
                if ((numeroCartao.length() != 11) && (numeroCartao.length() != 16)) {
                    msg = "Número do cartão ou CPF inválido!";
                    ok = false;
                }
            }

            if (ok) {
                if (ConsultarCartaoDialog.this.callBack != null) {
                    // Called only when a callback exists; with a null callback the dialog closes
                    // without it.
                    Utils.ocultarTeclado(requireContext(), ConsultarCartaoDialog.this.etNumeroCartao);
                    ConsultarCartaoDialog.this.callBack.onConsultaCartao(numeroCartao);
                }
                dismiss();
            } else {
                Utils.toast(getContext(), msg);
            }

        };
    }

    public interface CallBack {
        void onConsultaCartao(String numeroCartao);
    }

}
