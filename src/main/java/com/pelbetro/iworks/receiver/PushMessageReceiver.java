/*
 * Overrides nothing, so every JPushMessageReceiver callback keeps its inherited behavior.
 */
package com.pelbetro.iworks.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public final class PushMessageReceiver extends JPushMessageReceiver {
}
