package br.com.garrero.shoeloja_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.garrero.shoeloja_2.R;

/**
 * The price changes of the store (drawer item Alteração de preço).
 */
public class AlteracaoPrecoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alteracao_preco, container, false);
    }
}
