/*
 * Shows an About box as a DialogFragment: the static entry point swaps out any dialog already open
 * under the same tag and opens a new one on the back stack. onCreateDialog then builds an alert
 * whose body is HTML text with the app's version filled in, and its links respond to taps.
 */
package br.com.garrero.shoeloja_2.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class AboutDialog extends DialogFragment {

    public static void showAbout(@NonNull FragmentManager manager) {

        FragmentTransaction transaction = manager.beginTransaction();

        // Removing the old instance in the same transaction keeps at most one About dialog under
        // this tag.
        Fragment fragment = manager.findFragmentByTag("dialog_about");
        if (fragment != null)
            transaction.remove(fragment);

        transaction.addToBackStack(null);

        new AboutDialog().show(transaction, "dialog_about");

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        SpannableStringBuilder mensagem = new SpannableStringBuilder();
        mensagem.append(Html.fromHtml(getString(R.string.about_dialog_text, Utils.getVersionName(requireActivity()))));

        TextView text = (TextView) getLayoutInflater().inflate(R.layout.dialog_about, null);
        text.setText(mensagem);
        // Without a LinkMovementMethod, anchors from the HTML are drawn but do nothing when
        // tapped.
        text.setMovementMethod(new LinkMovementMethod());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about_dialog_title)
                .setView(text)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

}
