/*
 * Builds a single-tab order screen. processLogic calls initTabs, which refills the fragment list
 * with one OrderIngItemFragment and sets a pager adapter that reads the titles and fragments from
 * this fragment. It then links the TabLayout to the pager and gives each tab a custom layout.
 * Views are found through the id cache, so initTabs has to run after the fragment's view exists.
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

public final class OrderSingleTabFragment extends BaseFragment {
   private HashMap _$_findViewCache;
   /**
    * The adapter takes its page count from titles but its pages from fragments, so the two lists
    * must stay the same length. Here each holds one entry.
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
      // Clearing first stops repeated calls from piling up duplicate pages.
      this.fragments.clear();
      this.fragments.add(OrderIngItemFragment.Companion.newInstance(""));
      ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.viewPager);
      // The child fragment manager ties the page fragments to this fragment's lifecycle, and this
      // behavior resumes only the visible page.
      viewPager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
         @Override
         public int getCount() {
            return OrderSingleTabFragment.this.getTitles().size();
         }

         @Override
         public Fragment getItem(int position) {
            return OrderSingleTabFragment.this.getFragments().get(position);
         }

         @Override
         public CharSequence getPageTitle(int position) {
            return OrderSingleTabFragment.this.getTitles().get(position);
         }
      });
      viewPager.setOffscreenPageLimit(1);
      ((TabLayout)this._$_findCachedViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
      // Tabs exist only after setupWithViewPager, so custom views are set afterwards. The loop
      // walks the fragment list only to count indexes: one fragment gives tab 0 only.
      Iterator<Fragment> iterator = this.fragments.iterator();
      int index = 0;

      // give every tab the custom tab layout
      while (iterator.hasNext()) {
         iterator.next();
         // index is an int and can go negative only by overflowing, which the Kotlin helper turns
         // into an exception.
         if (index < 0) {
            kotlin.collections.CollectionsKt.throwIndexOverflow();
         }

         TabLayout.Tab tab = ((TabLayout)this._$_findCachedViewById(R.id.tabLayout)).getTabAt(index);
         // getTabAt returns null for an index with no tab, and that index is skipped.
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
      // The cache is cleared with the view so that a rebuilt view gets fresh lookups.
      this._$_clearFindViewByIdCache();
   }

   public OrderSingleTabFragment() {
      this.titles = kotlin.collections.CollectionsKt.listOf("全部订单");
      this.fragments = new ArrayList<>();
   }
}
