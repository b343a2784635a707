/*
 * Supplies a fixed set of pre-built fragments as pager pages. Each tab title is loaded from a
 * string resource id kept at the same index in a parallel list.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class AnalyticsTabsAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Fragment> fragments;
    private final List<Integer> strings;

    public AnalyticsTabsAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<Integer> strings) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.strings = strings;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // strings holds resource ids that are resolved through the context; it needs an entry for
        // every fragment index.
        return context.getString(strings.get(position));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
