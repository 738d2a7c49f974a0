/*
 * A dialog that takes a typed reason and submits it as a remark on the order already held by
 * OrderViewModel. The factory stores a type argument, and convertView uses it to pick who owns the
 * view model. convertView then copies the current order from getOrderLiveData into orderBean and
 * wires the submit view to call remarkOrder with the order number. On success it shows a toast and
 * dismisses the dialog.
 */
package com.qualanex.fishrun.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.solrebex.toolslibrary.base.ModuleViewHolder;
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog;
import com.solrebex.toolslibrary.net.bean.BaseResult;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class ProcessOrderDialog extends BaseNiceDialog {
   /**
    * The single Factory instance, since the Factory constructor is private.
    */
   public static final ProcessOrderDialog.Factory FACTORY = new ProcessOrderDialog.Factory();
   private HashMap _$_findViewCache;
   /**
    * Set in convertView from the view model's current order. getOrderBean throws until then.
    */
   public OrderBean orderBean;
   private OrderViewModel viewModel;

   /**
    * The click listeners reach viewModel through this. It throws if convertView has not set the
    * model.
    */
   public static final OrderViewModel getViewModel(ProcessOrderDialog dialog) {
      OrderViewModel model = dialog.viewModel;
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
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   public final OrderBean getOrderBean() {
      OrderBean bean = this.orderBean;
      if (bean == null) {
         Intrinsics.throwUninitializedPropertyAccessException("orderBean");
      }

      return bean;
   }

   @Override
   public int intLayoutId() {
      return R.layout.dialog_process_order;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void convertView(ModuleViewHolder holder, BaseNiceDialog dialog) {
      Bundle arguments = this.getArguments();
      // type 0 shares the activity's view model, any other type the parent fragment's
      if ((arguments != null ? arguments.getInt("type", 0) : 0) == 0) {
         FragmentActivity activity = this.getActivity();
         if (activity == null) {
            Intrinsics.throwNpe();
         }
         // Scoping to the activity gives access to the order the activity's OrderViewModel already
         // holds.
         this.viewModel = ViewModelProviders.of(activity).get(OrderViewModel.class);
      } else {
         Fragment parentFragment = this.getParentFragment();
         if (parentFragment == null) {
            Intrinsics.throwNpe();
         }
         this.viewModel = ViewModelProviders.of(parentFragment).get(OrderViewModel.class);
      }

      // The order must already be loaded. A null result or null data throws a NullPointerException
      // here, before any view is wired.
      BaseResult result = this.viewModel.getOrderLiveData().getValue();
      if (result == null) {
         Intrinsics.throwNpe();
      }

      Object data = result.getData();
      if (data == null) {
         Intrinsics.throwNpe();
      }

      this.orderBean = (OrderBean)data;
      // The view with id loginTv serves as the submit control. It is found through the cache, so
      // the dialog view must exist at this point.
      this._$_findCachedViewById(R.id.loginTv).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            EditText markEt = (EditText)ProcessOrderDialog.this._$_findCachedViewById(R.id.markEt);
            String reason = markEt.getText().toString();
            // Empty input shows a toast and sends nothing. Text of spaces only has a nonzero
            // length and is sent as it is.
            if (reason.length() == 0) {
               ToastUtilsKt.showToast("请输入平台处理原因");
            } else {
               // The success callback shows a toast and closes the dialog. NoopCallback is the
               // second callback, so in that path the dialog stays open without a message.
               ProcessOrderDialog.getViewModel(ProcessOrderDialog.this).remarkOrder(ProcessOrderDialog.this.getOrderBean().getNo(), reason, new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     ToastUtilsKt.showToast("提交成功");
                     ProcessOrderDialog.this.dismiss();
                     return Unit.INSTANCE;
                  }
               }, NoopCallback.INSTANCE);
            }

         }
      });
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Entry point for the default argument. Bit 1 of mask means type was left out, so 0 is used:
       * mask 1 with type 5 gives newInstance(0), and mask 0 with type 2 gives newInstance(2).
       */
      public static ProcessOrderDialog newInstance$default(Factory factory, int type, int mask, Object marker) {
         return factory.newInstance((mask & 1) != 0 ? 0 : type);
      }

      /**
       * Puts type into the arguments, where convertView reads it back, and sets an 18 margin on
       * the dialog.
       */
      public final ProcessOrderDialog newInstance(int type) {
         ProcessOrderDialog dialog = new ProcessOrderDialog();
         Bundle arg = new Bundle();
         arg.putInt("type", type);
         dialog.setMargin(18);
         dialog.setArguments(arg);
         return dialog;
      }
   }
}
