package br.com.garrero.shoeloja_2.fragment.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Grupo;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UtiProdutoDialog extends DialogFragment {

    private Callback cb;

    /**
     * Replaces any earlier dialog tagged "uti_dialog". The group list must be an ArrayList at
     * runtime for the cast to succeed.
     */
    public static void show(FragmentManager fm, List<Grupo> listaGrupos, String auxFiltro, String qntDiasFiltro, Callback cb) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("uti_dialog");
        if (prev != null)
            ft.remove(prev);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("grupos", (ArrayList) listaGrupos);
        bundle.putString("qntDiasFiltro", qntDiasFiltro);
        bundle.putString("auxFiltro", auxFiltro);
        ft.addToBackStack(null);
        UtiProdutoDialog dialog = new UtiProdutoDialog();
        dialog.cb = cb;
        dialog.setArguments(bundle);
        dialog.show(ft, "uti_dialog");
    }

    @Override
    public void onResume() {
        // Both dimensions wrap the content and the window is centred. The window changes are made
        // before the super call.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if(window != null) {
            Point p = new Point();
            Display d = window.getWindowManager().getDefaultDisplay();
            d.getSize(p);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_uti_dialog, container, false);

        // These labels must start with two digits, because the OK handler sends only the first two
        // characters back (for example, "90 dias" becomes "90").
        List<String> prazos = Arrays.asList("30 dias", "60 dias", "90 dias");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_motivo_desistencia, prazos);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner sDias = view.findViewById(R.id.sDiasFiltro);
        sDias.setAdapter(adapter);

        LinearLayout llCheckBox = view.findViewById(R.id.llCheckBox);
        if(getArguments() != null){
            // A stored day count of "60" becomes "60 dias", which the adapter finds at position 1.
            sDias.setSelection(adapter.getPosition(getArguments().getString("qntDiasFiltro") + " dias"));
            List<Grupo> listaGrupos = getArguments().getParcelableArrayList("grupos");
            String auxFiltro = getArguments().getString("auxFiltro");
            if(listaGrupos != null && listaGrupos.size() > 0) {
                boolean allChecked = false;
                if(auxFiltro != null){
                    allChecked = !auxFiltro.isEmpty() && !auxFiltro.equals("TODOS");
                }

                // With exactly one group every radio button is disabled, so the preset selection
                // cannot be changed.
                boolean enabled = listaGrupos.size() != 1;

                final RadioButton[] radioButtons = new RadioButton[listaGrupos.size()+1];
                RadioGroup radioGroup = new RadioGroup(getContext());
                radioGroup.setOrientation(LinearLayout.VERTICAL);

                for(int i = 0; i <= listaGrupos.size(); i++){
                    radioButtons[i] = new RadioButton(getContext());
                    radioButtons[i].setId(i);
                    radioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_dialog_alt_prc));
                    radioButtons[i].setTypeface(ResourcesCompat.getFont(requireContext(), R.font.roboto_condensed));
                    radioButtons[i].setEnabled(enabled);
                    if(i == listaGrupos.size()) {
                        radioButtons[i].setText("TODOS");
                        radioButtons[i].setChecked(!allChecked);
                    }
                    else {
                        radioButtons[i].setText(listaGrupos.get(i).descricao);
                        if(allChecked)
                            if(listaGrupos.get(i).descricao.equals(auxFiltro))
                                radioButtons[i].setChecked(true);
                    }
                    // Putting the buttons in one RadioGroup makes them mutually exclusive.
                    radioGroup.addView(radioButtons[i]);
                }

                llCheckBox.addView(radioGroup);

                Button ok = view.findViewById(R.id.bOk);
                ok.setOnClickListener(v -> {
                    String descricao = "";
                    String codigoGrupo = "";
                    int id = 0;
                    // The handler finds the group by scanning llCheckBox for a RadioGroup child
                    // rather than keeping a reference to it. If there were several, the last one
                    // with a checked button would win.
                    for (int i = 0; i < llCheckBox.getChildCount(); i++) {
                        View rb = llCheckBox.getChildAt(i);
                        if (rb instanceof RadioGroup) {
                            RadioGroup rg = (RadioGroup) rb;
                            // When nothing is checked the id is -1, so the lookup, the index and
                            // getChildAt all yield null or -1. r ends up null and descricao stays
                            // empty.
                            int childIndex = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
                            RadioButton r = (RadioButton) rg.getChildAt(childIndex);
                            if (r != null) {
                                descricao = r.getText().toString();
                                id = r.getId();
                            }
                        }
                    }
                    if (descricao.isEmpty()) {
                        Utils.toast(getContext(), "Filtro inválido!");
                    }
                    else {
                        // The "TODOS" button has the id just past the last group
                        if (id < listaGrupos.size())
                            codigoGrupo = listaGrupos.get(id).codigo;
                        // A dialog recreated by the system has no callback; it just closes.
                        if (cb != null)
                            cb.onReturn(sDias.getSelectedItem().toString().substring(0, 2), descricao, codigoGrupo);
                        // The dialog closes after a valid choice whether or not a callback was
                        // set.
                        dismiss();
                    }
                });
            }
        }

        Button bFechar = view.findViewById(R.id.bFechar);
        // Closes the dialog without calling the callback.
        bFechar.setOnClickListener(v -> dismiss());

        return view;
    }

    public interface Callback {
        void onReturn(String qtdDias, String descricao, String codigoGrupo);
    }
}
