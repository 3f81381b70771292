/*
 * Empty subclass of JCommonService that adds no behavior of its own.
 */
package com.zallemex.story.manager.push;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
