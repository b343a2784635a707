/*
 * Supplies the three pages of a ViewPager listing budgets by status: position 0 is cancelled, 1 is
 * open, and 2 is finished. getPageTitle and getItem use the same string resource for each
 * position. The fragment receives that resource id and the tab shows its text, so the two methods
 * must keep the same order.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.OrcamentosFragment;

public class OrcamentosTabsAdapter extends FragmentPagerAdapter {

    private final Context context;

    public OrcamentosTabsAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 or 1 falls to the finished title. getCount limits positions to
        // 0 through 2.
        if (position == 0) {
            return context.getString(R.string.status_orc_cancelado);
        } else if (position == 1) {
            return context.getString(R.string.status_orc_aberto);
        } else {
            return context.getString(R.string.status_orc_finalizado);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Passes the status string resource id, not its text, to the fragment factory.
            return OrcamentosFragment.newInstance(R.string.status_orc_cancelado);
        } else if (position == 1) {
            return OrcamentosFragment.newInstance(R.string.status_orc_aberto);
        } else {
            return OrcamentosFragment.newInstance(R.string.status_orc_finalizado);
        }
    }

    @Override
    public int getCount() {
        // Fixed at three pages, which matches the three branches above.
        return 3;
    }
}
