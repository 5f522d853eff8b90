/*
 * Process-wide wrapper around the default bus of org.simple.eventbus. It is a lazily created
 * singleton whose register, unregister and post methods ignore null arguments, log, and then
 * delegate. Posting with a tag routes by that tag only when the tag is non-empty and known to
 * BusTagConstats; otherwise the event is posted untagged.
 */
package com.torretix.main.bus;

import android.util.Log;

import com.torretix.main.constant.BusTagConstats;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

/**
 * EventBus全局管理中心
 * @ClassName: EventBus
 *
 */
public class EventBus {

	/**
	 * Volatile, so the double-checked locking in getDefault publishes a fully built instance.
	 */
	private static volatile EventBus sDefaultBus;

	public static EventBus getDefault() {
		if (sDefaultBus == null) {
			synchronized (EventBus.class) {
				if (sDefaultBus == null) {
					sDefaultBus = new EventBus();
				}
			}
		}
		return sDefaultBus;
	}

	public void register(Object subscriber) {
		if (subscriber != null) {
			LogUtil.e("register====" + subscriber);
			org.simple.eventbus.EventBus.getDefault().register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		if (subscriber != null) {
			LogUtil.e("unregister====" + subscriber);
			org.simple.eventbus.EventBus.getDefault().unregister(subscriber);
		}
	}

	public void post(Object event) {
		if (event != null) {
			if(event instanceof BaseEvent){
				String tag = null;
				try {
					// getTag is looked up by reflection only for logging; if the lookup fails, the
					// error is logged and the event is still posted.
					tag = String.valueOf(event.getClass().getMethod("getTag").invoke(event));
				} catch (Exception e) {
				    LogUtil.e(Log.getStackTraceString(e));
				}
				LogUtil.e("a>tag===" + tag);
			}
			org.simple.eventbus.EventBus.getDefault().post(event);
		}
	}

	public void post(Object event, String tag) {
		if (event != null) {
			if (!RemoteUtils.isEmpty(tag)&&BusTagConstats.isExistBusTag(tag)) {
                LogUtil.e("b1>tag===" + tag);
                org.simple.eventbus.EventBus.getDefault().post(event, tag);
			}else{
				LogUtil.e("b2>tag===" + tag);
				org.simple.eventbus.EventBus.getDefault().post(event);
			}
		}

	}
}
