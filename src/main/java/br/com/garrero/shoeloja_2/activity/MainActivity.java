/*
 * Main screen: applies the theme before setting the layout, sets up the toolbar and navigation
 * drawer, then shows ExtratoFragment.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.ExtratoFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        alteraTema();

        setContentView(R.layout.activity_main);

        setUpToolBar();
        setupNavDrawer();

        // Only on a fresh start; after recreation the fragment manager restores whatever fragment
        // was shown.
        if (savedInstanceState == null) {
            replaceFragment(new ExtratoFragment());
        }
    }
}
