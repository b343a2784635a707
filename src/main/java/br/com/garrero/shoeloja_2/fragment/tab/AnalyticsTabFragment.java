/*
 * Builds the analytics screen: it inflates a layout with a ViewPager and a TabLayout, pairs eight
 * tab title resource ids with eight page fragments by list position, and hands both lists to
 * AnalyticsTabsAdapter. The tab strip is then linked to the pager. When the arguments carry
 * "selected_tab", the pager moves to that page once it has been laid out.
 */
package br.com.garrero.shoeloja_2.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.AnalyticsTabsAdapter;
import br.com.garrero.shoeloja_2.fragment.AnalyticsCarteiraFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsCategoriaFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsProdNegFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsProdPerformanceFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsRankProdFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsRankProdGeralFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsUtiProdFragment;
import br.com.garrero.shoeloja_2.fragment.AnalyticsVendedoresFragment;
import br.com.garrero.shoeloja_2.fragment.BaseFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_analytics_tab, container, false);

        // Título das Tabs
        List<Integer> tabtitles = new ArrayList<>();
        // The two lists are matched by index, so title i labels fragment i. Adding, removing or
        // reordering an entry in one list without the other puts the wrong title on every later
        // page.
        tabtitles.add(R.string.tab_carteira);
        tabtitles.add(R.string.tab_uti_produtos);
        tabtitles.add(R.string.tab_prod_neg);
        tabtitles.add(R.string.tab_performance_produto);
        tabtitles.add(R.string.tab_atendentes);
        tabtitles.add(R.string.tab_categoria);
        tabtitles.add(R.string.tab_prod_rank);
        tabtitles.add(R.string.tab_prod_geral_rank);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AnalyticsCarteiraFragment.newInstance());
        fragments.add(AnalyticsUtiProdFragment.newInstance());
        fragments.add(AnalyticsProdNegFragment.newInstance());
        fragments.add(AnalyticsProdPerformanceFragment.newInstance());
        fragments.add(AnalyticsVendedoresFragment.newInstance());
        fragments.add(AnalyticsCategoriaFragment.newInstance());
        fragments.add(AnalyticsRankProdFragment.newInstance());
        fragments.add(AnalyticsRankProdGeralFragment.newInstance());

        // ViewPager
        final ViewPager viewPager = rootView.findViewById(R.id.vpAnalyticsMain);
        // The pager keeps two pages alive on each side of the current one. For example, while page
        // 3 is shown, pages 1 to 5 stay created.
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager is used because the pages are nested inside this fragment and
        // follow its lifecycle.
        viewPager.setAdapter(new AnalyticsTabsAdapter(getContext(), getChildFragmentManager(), fragments, tabtitles));
        TabLayout tabLayout = rootView.findViewById(R.id.tbAnalyticsMain);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and swiping in sync.
        tabLayout.setupWithViewPager(viewPager);

        // Without the key, setCurrentItem is never called and the pager stays on its first page.
        if (getArguments() != null && getArguments().containsKey("selected_tab")) {
            final int selectedTab = getArguments().getInt("selected_tab", 0);
            // The move is posted so it runs after the pager is laid out with its adapter attached.
            // ViewPager clamps an index outside 0..7 to the nearest valid page.
            viewPager.post(() -> viewPager.setCurrentItem(selectedTab, true));
        }

        return rootView;
    }

}
