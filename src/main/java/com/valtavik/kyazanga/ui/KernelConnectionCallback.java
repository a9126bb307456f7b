/*
 * Logs whether the kernel service connection succeeded; ReadCardActivity passes the shared
 * INSTANCE to connectKernelService, and each call arrives through invoke, which casts the three
 * arguments for onConnectionResult.
 */
package com.valtavik.kyazanga.ui;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class KernelConnectionCallback extends Lambda implements Function3 {
   public static final KernelConnectionCallback INSTANCE = new KernelConnectionCallback();

   KernelConnectionCallback() {
      super(3);
   }

   public final void onConnectionResult(boolean success, Integer errorCode, String errorMessage) {
      if (success) {
         Log.d(ReadCardActivity.getLogTag(), "Connected to Kernel successfully");
      } else if (!success) {
         Log.e(ReadCardActivity.getLogTag(), "Could not connect to Kernel. Code: " + errorCode + ". Message: " + errorMessage);
      }

   }

   @Override
   public Object invoke(Object success, Object errorCode, Object errorMessage) {
      // Unboxing needs a non-null Boolean, while a null code or message is simply printed as null.
      this.onConnectionResult((Boolean) success, (Integer) errorCode, (String) errorMessage);
      return Unit.INSTANCE;
   }
}
