/*
 * Supplies two tabs of exchanges to a ViewPager: the first for authorised exchanges and the second
 * for open ones. Each tab is a TrocasFragment created with the matching status string resource.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.TrocasFragment;

public class TrocasTabsAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final int NUM_TABS = 2;

    public TrocasTabsAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 falls to the open tab; since getCount returns 2, that is only
        // position 1. Titles and fragments use the same resource ids, so each label matches its
        // content.
        if (position == 0) {
            return context.getString(R.string.status_troca_autorizado);
        } else {
            return context.getString(R.string.status_troca_aberto);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return TrocasFragment.newInstance(R.string.status_troca_autorizado);
        } else {
            return TrocasFragment.newInstance(R.string.status_troca_aberto);
        }
    }

    @Override
    public int getCount() {
        return NUM_TABS;
    }
}
