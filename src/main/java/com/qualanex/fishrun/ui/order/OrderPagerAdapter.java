package com.qualanex.fishrun.ui.order;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * getCount uses fragments, so titles must be at least as long or getPageTitle goes out of range.
 */
public final class OrderPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
   private List<Fragment> fragments;
   private List<String> titles;

   @Override
   public int getCount() {
      return this.fragments.size();
   }

   @Override
   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   @Override
   public CharSequence getPageTitle(int position) {
      return this.titles.get(position);
   }

   // forces the pager to rebuild every page on notifyDataSetChanged
   @Override
   public int getItemPosition(Object object) {
      return -2;
   }

   /**
    * Keeps the caller's lists as given. Changes made to them later appear after
    * notifyDataSetChanged.
    */
   public OrderPagerAdapter(FragmentManager fm, int behavior, List<Fragment> list, List<String> titls) {
      super(fm, behavior);
      this.fragments = list;
      this.titles = titls;
   }
}
