/*
 * A pager adapter that serves fragments and tab titles by index from two lists given at
 * construction.
 */
package com.qualanex.fishrun.ui.order;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public final class OrderPagerAdapter extends FragmentStatePagerAdapter {
   /**
    * The page count comes from fragments alone, so titles needs at least as many entries, or
    * getPageTitle throws for the extra pages. Both lists are kept by reference, not copied.
    */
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
      return POSITION_NONE;
   }

   public OrderPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments, List<String> titles) {
      super(fm, behavior);
      this.fragments = fragments;
      this.titles = titles;
   }
}
