/*
 * Shows a size-picker dialog for a goods order. convertView takes the GoodsViewModel from the host
 * activity and fills the description text and a grid of size strings from the order in
 * getGoodsOrder. A tap writes the chosen size into getSizeEvent. The grid adapter marks an item as
 * selected when it equals the current sizeEvent value, so calling updateUI after a tap moves the
 * highlight. The model belongs to the activity, so the chosen size can still be read there after
 * the dialog closes, and confirm only closes the dialog once a size is set.
 */
package com.qualanex.fishrun.ui.goods;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.GoodsOrderBean;
import com.solrebex.toolslibrary.base.ModuleViewHolder;
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullGridView;
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullViewAdapter;
import com.solrebex.toolslibrary.library.nestfulllistview.NestFullViewHolder;
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog;
import com.solrebex.toolslibrary.net.SingleLiveEvent;
import com.solrebex.toolslibrary.net.bean.BaseResult;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class GoodsSizeDialog extends BaseNiceDialog {
   /**
    * Caches views found under getView() by id. It is created on the first lookup and cleared in
    * onDestroyView, so views from an old view tree are not handed out.
    */
   private HashMap _$_findViewCache;
   private GoodsViewModel viewModel;

   /**
    * The anonymous listeners reach viewModel through this. It throws the uninitialized-property
    * exception if convertView has not assigned the model yet.
    */
   public static final GoodsViewModel getViewModel(GoodsSizeDialog dialog) {
      GoodsViewModel model = dialog.viewModel;
      if (model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      }

      return model;
   }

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
         // With no view tree there is nothing to search. The miss is not cached, so a later call
         // made after the view exists still does the lookup.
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
   public void convertView(ModuleViewHolder holder, BaseNiceDialog dialog) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         // Scoping to the activity means this dialog shares one GoodsViewModel instance with
         // everything else on the activity that asks for it, including the order data read below.
         this.viewModel = ViewModelProviders.of(activity).get(GoodsViewModel.class);
         TextView describeTv = holder.findViewById(R.id.goodsSizeDescribeTv);
         TextView cancelTv = holder.findViewById(R.id.goodsSizeCancelTv);
         TextView confirmTv = holder.findViewById(R.id.goodsSizeConfirmTv);
         final NestFullGridView sizeGrid = holder.findViewById(R.id.goodsSizeGrid);

         // If the result or bean is missing, describe stays null, so the text view is set to null
         // rather than keeping earlier text.
         CharSequence describe = null;
         BaseResult result = this.viewModel.getGoodsOrder().getValue();
         GoodsOrderBean bean;
         if (result != null) {
            bean = (GoodsOrderBean)result.getData();
         } else {
            bean = null;
         }

         if (bean != null) {
            describe = bean.getDescribe();
         }

         describeTv.setText(describe);
         // Lets a long description scroll inside the text view instead of being cut off.
         describeTv.setMovementMethod(ScrollingMovementMethod.getInstance());

         // sizes stays null when no order is loaded, and the adapter then gets null as its list.
         List sizes = null;
         LiveData goodsOrder = this.viewModel.getGoodsOrder();
         if (goodsOrder != null) {
            result = (BaseResult)goodsOrder.getValue();
            if (result != null) {
               bean = (GoodsOrderBean)result.getData();
               if (bean != null) {
                  sizes = bean.getSize();
               }
            }
         }

         sizeGrid.setAdapter(new NestFullViewAdapter<String>(R.layout.item_goods_size, sizes) {
            @Override
            public void onBind(int pos, String item, NestFullViewHolder holder) {
               TextView textView = holder.findViewById(R.id.goodsSizeItemTv);
               textView.setText(item);
               // Selection is recomputed on every bind against sizeEvent. For example, item "M" is
               // highlighted only while sizeEvent holds "M", and nothing is highlighted while it
               // holds null.
               textView.setSelected(Intrinsics.areEqual(item, GoodsSizeDialog.getViewModel(GoodsSizeDialog.this).getSizeEvent().getValue()));
            }
         });
         sizeGrid.setOnItemClickListener(new NestFullGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(NestFullGridView container, View itemView, int position) {
               SingleLiveEvent<String> sizeEvent = GoodsSizeDialog.getViewModel(GoodsSizeDialog.this).getSizeEvent();
               LiveData goodsOrder = GoodsSizeDialog.getViewModel(GoodsSizeDialog.this).getGoodsOrder();
               GoodsOrderBean bean = null;
               if (goodsOrder != null) {
                  BaseResult result = (BaseResult)goodsOrder.getValue();
                  if (result != null) {
                     bean = (GoodsOrderBean)result.getData();
                  }
               }

               // The order is read again at tap time. If the live data no longer holds a bean,
               // this throws a NullPointerException instead of storing a size.
               if (bean == null) {
                  Intrinsics.throwNpe();
               }

               // Stores the size string at the tapped position. updateUI then rebinds the items,
               // so onBind highlights the new choice and clears the old one.
               sizeEvent.setValue(bean.getSize().get(position));
               sizeGrid.updateUI();
            }

            @Override
            public void onLongItemClick(NestFullGridView container, View itemView, int position) {
            }
         });
         cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               GoodsSizeDialog.this.dismiss();
            }
         });
         confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               // While no size is chosen, confirm shows a toast and the dialog stays open. Once a
               // size is set, confirm only dismisses and leaves the value in sizeEvent for readers
               // of the view model.
               if (GoodsSizeDialog.getViewModel(GoodsSizeDialog.this).getSizeEvent().getValue() == null) {
                  ToastUtilsKt.showToast("请选择尺码");
               } else {
                  GoodsSizeDialog.this.dismiss();
               }

            }
         });
      } else {
         // With no host activity, convertView throws a NullPointerException and builds no view.
         Intrinsics.throwNpe();
      }

   }

   @Override
   public int intLayoutId() {
      return R.layout.dialog_goods_size;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after the view is torn down, so a recreated view is looked up afresh.
      this._$_clearFindViewByIdCache();
   }
}
