/*
 * Builds the six-tab order screen. processLogic calls initTabs, which refills the fragment list
 * with six OrderEndItemFragment pages and sets a pager adapter that reads the titles and fragments
 * from this fragment. It then links the TabLayout to the pager and sets a custom layout on each
 * tab. Tab i shows titles[i] over fragments[i], so the order of the two lists has to match.
 */
package com.qualanex.fishrun.ui.order;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualanex.fishrun.R;
import com.solrebex.toolslibrary.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class OrderTabsFragment extends BaseFragment {
   private HashMap _$_findViewCache;
   /**
    * The adapter takes its count from titles and its pages from fragments. Both hold six entries,
    * so adding a page means adding to both in the same position.
    */
   private final List<String> titles;
   private final List<Fragment> fragments;

   @Override
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   public final List<String> getTitles() {
      return this.titles;
   }

   public final List<Fragment> getFragments() {
      return this.fragments;
   }

   @Override
   protected void liveDataListener() {
   }

   public final void initTabs() {
      // Clearing first means a second call rebuilds the six pages instead of adding six more.
      this.fragments.clear();
      // Pages are added in title order, each with a string argument for newInstance: empty for the
      // first page, then "2", "1", "3", "4", "5". The arguments do not run in the same order as
      // the positions.
      this.fragments.add(OrderEndItemFragment.Companion.newInstance(""));
      this.fragments.add(OrderEndItemFragment.Companion.newInstance("2"));
      this.fragments.add(OrderEndItemFragment.Companion.newInstance("1"));
      this.fragments.add(OrderEndItemFragment.Companion.newInstance("3"));
      this.fragments.add(OrderEndItemFragment.Companion.newInstance("4"));
      this.fragments.add(OrderEndItemFragment.Companion.newInstance("5"));
      ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.viewPager);
      // The child fragment manager scopes the page fragments to this fragment, and only the page
      // on screen is resumed.
      viewPager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
         @Override
         public int getCount() {
            return OrderTabsFragment.this.getTitles().size();
         }

         @Override
         public Fragment getItem(int position) {
            return OrderTabsFragment.this.getFragments().get(position);
         }

         @Override
         public CharSequence getPageTitle(int position) {
            return OrderTabsFragment.this.getTitles().get(position);
         }
      });
      // With six pages, a limit of 6 keeps every page fragment alive once it is created, so
      // switching tabs does not rebuild them.
      viewPager.setOffscreenPageLimit(6);
      ((TabLayout)this._$_findCachedViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
      // setupWithViewPager has already created one tab per title. The loop uses the fragment list
      // only to count indexes 0 through 5.
      Iterator<Fragment> iterator = this.fragments.iterator();
      int index = 0;

      // give every tab the custom tab layout
      while (iterator.hasNext()) {
         iterator.next();
         // index only goes negative on int overflow, which the Kotlin helper reports as an
         // exception.
         if (index < 0) {
            kotlin.collections.CollectionsKt.throwIndexOverflow();
         }

         TabLayout.Tab tab = ((TabLayout)this._$_findCachedViewById(R.id.tabLayout)).getTabAt(index);
         // A null tab, where the index has no tab, is skipped.
         if (tab != null) {
            tab.setCustomView(R.layout.tab_order_item);
         }
         ++index;
      }
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_order_tabs;
   }

   @Override
   protected void processLogic() {
      this.initTabs();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after the view is destroyed so that no stale views are reused.
      this._$_clearFindViewByIdCache();
   }

   public OrderTabsFragment() {
      this.titles = kotlin.collections.CollectionsKt.listOf(new String[]{"全部订单", "帮我送", "帮我取", "帮我买", "帮我排", "万能帮帮"});
      this.fragments = new ArrayList<>();
   }
}
