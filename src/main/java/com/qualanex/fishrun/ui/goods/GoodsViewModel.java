/*
 * Holds state shared by the goods screens: the loaded goods order as network live data and the
 * chosen size as a single-delivery event. Each is created once per view model and exposed through
 * a getter.
 */
package com.qualanex.fishrun.ui.goods;

import com.qualanex.fishrun.bean.GoodsOrderBean;
import com.solrebex.net.NetLiveData;
import com.solrebex.toolslibrary.net.BaseViewModel;
import com.solrebex.toolslibrary.net.SingleLiveEvent;

public final class GoodsViewModel extends BaseViewModel {
   private final NetLiveData<GoodsOrderBean> goodsOrder = new NetLiveData<>();
   private final SingleLiveEvent<String> sizeEvent = new SingleLiveEvent<>();

   public final NetLiveData<GoodsOrderBean> getGoodsOrder() {
      return this.goodsOrder;
   }

   public final SingleLiveEvent<String> getSizeEvent() {
      return this.sizeEvent;
   }
}
