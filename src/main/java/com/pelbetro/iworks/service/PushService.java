/*
 * Subclasses JCommonService without adding or overriding anything, so all behavior is inherited.
 */
package com.pelbetro.iworks.service;

import cn.jpush.android.service.JCommonService;

public final class PushService extends JCommonService {
}
