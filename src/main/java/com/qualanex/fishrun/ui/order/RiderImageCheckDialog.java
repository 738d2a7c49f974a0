/*
 * A prompt dialog whose confirm view opens RiderImageCheckActivity and then closes the dialog.
 * Apart from that listener, it has only the view-id cache, which is cleared when the view is
 * destroyed. FACTORY.newInstance creates the dialog with an 18 margin.
 */
package com.qualanex.fishrun.ui.order;

import android.content.Intent;
import android.view.View;

import com.qualanex.fishrun.R;
import com.solrebex.toolslibrary.base.ModuleViewHolder;
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog;

import java.util.HashMap;

public final class RiderImageCheckDialog extends BaseNiceDialog {
   public static final RiderImageCheckDialog.Factory FACTORY = new RiderImageCheckDialog.Factory();
   private HashMap _$_findViewCache;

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

   @Override
   public int intLayoutId() {
      return R.layout.dialog_rider_image_check;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void convertView(ModuleViewHolder holder, BaseNiceDialog dialog) {
      // confirmTv is found through the cache, which returns null until the dialog view exists. The
      // intent uses getActivity() as its context, so the tap has to happen while the dialog is
      // attached. The activity is started before dismiss is called.
      this._$_findCachedViewById(R.id.confirmTv).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Intent intent = new Intent(RiderImageCheckDialog.this.getActivity(), RiderImageCheckActivity.class);
            RiderImageCheckDialog.this.startActivity(intent);
            RiderImageCheckDialog.this.dismiss();
         }
      });
   }

   /**
    * The constructor is private, so FACTORY is the only Factory instance. newInstance sets no
    * arguments, only the margin.
    */
   public static final class Factory {
      public final RiderImageCheckDialog newInstance() {
         RiderImageCheckDialog dialog = new RiderImageCheckDialog();
         dialog.setMargin(18);
         return dialog;
      }

      private Factory() {
      }
   }
}
