package com.valtavik.kyazanga.ui;

import android.util.Log;

import e5.q_2;

import f5.p_2;

import kotlin.Unit;

/**
 * Logs the outcome of the connection started in ReadCardActivity.onCreate. All calls share the
 * single INSTANCE.
 */
final class KernelConnectionCallback extends p_2 implements q_2 {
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
   public Object e(Object success, Object errorCode, Object errorMessage) {
      this.onConnectionResult((Boolean) success, (Integer) errorCode, (String) errorMessage);
      return Unit.INSTANCE;
   }
}
