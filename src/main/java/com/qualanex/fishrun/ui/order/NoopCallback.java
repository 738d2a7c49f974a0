/*
 * A stateless one-argument Kotlin function over NetMsgBean that does nothing and returns Unit. Its
 * shared INSTANCE is passed as the last callback to remarkOrder in ProcessOrderDialog.
 */
package com.qualanex.fishrun.ui.order;

import com.solrebex.toolslibrary.net.bean.NetMsgBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoopCallback extends Lambda implements Function1 {
   public static final NoopCallback INSTANCE = new NoopCallback();

   NoopCallback() {
      super(1);
   }

   @Override
   public Object invoke(Object it) {
      this.invoke((NetMsgBean)it);
      return Unit.INSTANCE;
   }

   public final void invoke(NetMsgBean it) {
      // failures are ignored
   }
}
