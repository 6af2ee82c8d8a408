package com.syvitia.libstatistics.event;

import android.content.Context;

import com.syvitia.libstatistics.storage.StatUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Event variable cache class, to record the event that the need to be reported the number and event ID
 *
 */
public final class EventBuffer {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static EventBuffer instance = new EventBuffer();
	
	/**
	 * Storage events. the key means eventId, the values means the count of the event.
	 */
	public Hashtable<String, Integer> events = new Hashtable<String, Integer>();
	
	/**
	 * get EventBuffer instance
	 * @return EventBuffer
	 */
	public synchronized static EventBuffer getInstance() {
		return instance;
	}
	
	/**
	 * flush events to disk
	 */
	public final void flush(Context context) {
		try {
			Iterator<Map.Entry<String, Integer>> iterator = events.entrySet().iterator();
			// save events
			StringBuffer value = new StringBuffer();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				String key = entry.getKey();
				Integer intValue = entry.getValue();
				int times = intValue;
				// Writes "id*count+" pairs, the format mergeEventCounts parses; the trailing '+'
				// is dropped by its split.
				value.append(key).append("*").append(times).append("+");
				iterator.remove();
				events.remove(key);
			}
			// Appends, so events from earlier flushes stay in the file until a successful report
			// deletes it.
			StatUtils.writeFile(context, value.toString(), "EVENT_PATH.txt");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the in-memory counts are discarded rather than kept for the next flush.
			events.clear();
		}
	}
	
	private EventBuffer() {}
}
