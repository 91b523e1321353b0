/*
 * Stand-in for ADM's receiver (the ADM SDK is not served): it hands each ADM intent that it
 * receives to the message handler service that it was constructed with.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	final Class<? extends ADMMessageHandlerBase> handlerClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		this.handlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, handlerClass));
	}
}
