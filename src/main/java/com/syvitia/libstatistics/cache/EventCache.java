/*
 * Holds per-event counts in one shared table; flush turns them into "id*count+" entries appended
 * to the event file. Callers in StatisticsAgent lock events around both updates and flush.
 */
package com.syvitia.libstatistics.cache;

import android.content.Context;

import com.syvitia.libstatistics.util.Utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class EventCache {
	private static EventCache instance = new EventCache();

	public synchronized static EventCache getInstance() {
		return instance;
	}

	public Hashtable<String, Integer> events = new Hashtable<String, Integer>();

	public final void flush(Context context) {
		try {
			Iterator<Map.Entry<String, Integer>> it = events.entrySet()
					.iterator();
			StringBuffer b = new StringBuffer();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				String key = entry.getKey();
				int count = entry.getValue();
				// For example {a=3, b=1} gives "a*3+b*1+", in Hashtable iteration order.
				b.append(key).append("*").append(count).append("+");
				it.remove();
				events.remove(key);
			}
			Utils.writeFile(context, b.toString(), "EVENT_PATH.txt");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the remaining counts are dropped rather than kept for the next flush.
			events.clear();
		}
	}

	private EventCache() {
	}
}
