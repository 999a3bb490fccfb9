package edu.bu.signstream.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A simple class to keep track of various named events' start time, accumulated total time and count.
 */

public final class SingletonTimeLog {
	
	/**
	 * Per-name timing entries; replaced wholesale by setMap and emptied by dump.
	 */
	HashMap<String, TimeLogValue> map = new HashMap<String, TimeLogValue>();
	private static SingletonTimeLog log = null;//Singleton instance
	 
	/**
	 * Lazily creates the shared instance; there is no synchronization, so concurrent first calls
	 * can create two.
	 */
	public static SingletonTimeLog getSingletonTimeLog() {
		if (log == null) {
			log = new SingletonTimeLog();
		} else {
			return log;
		}
		return log;
	}
	
	public void setMap(HashMap<String, TimeLogValue> map) {
		this.map = map;
	}

	
	public void resetTotal(String name) {
		TimeLogValue curr = map.get(name);
		if (curr == null) {
			return;
		}
		
		curr.setTotal(0);
		curr.setCount(0);
	}

	
	/**
	 * Calling again before setStop moves the start forward, discarding the earlier interval.
	 */
	public void setStart(String name) {
		 TimeLogValue curr = map.get(name);
		 //If an entry for this event does not already exist
		 if (curr == null) {
			 //Create a new entry with the current time as start time
			 map.put(name, new TimeLogValue(System.nanoTime()));
		 }
		 //Otherwise reset the start time
		 else {
			 curr.setStart(System.nanoTime());
		 }
	 }
	 
	/**
	 * Adds the nanoTime since the last start to the total and bumps the count; calling twice
	 * without a new start counts the same start twice.
	 */
	public void setStop(String name) {
		TimeLogValue curr = map.get(name);
		//Nothing should be done if no start was recorded for this event
		 if (curr == null) {
			 return;
		 }
		 
		 long start = curr.getStart();
		 long total = curr.getTotal();
		 long now = System.nanoTime();
		 long diff = now - start;
		 long newTotal = diff + total;
		 curr.setTotal(newTotal);
		 
		 int count = curr.getCount();
		 count++;
		 curr.setCount(count);
	 }
	
	/**
	 * Returns -1 for an unknown name, which callers must tell apart from a real total of 0.
	 */
	public long getTotal(String name) {
		TimeLogValue curr = map.get(name);
		
		if(curr == null) {
			return -1;
		}
		else {
			return curr.getTotal();
		}
	}

	
	/**
	 * Prints entries sorted by name, then clears them all; the average uses integer division, e.g.
	 * total 10, count 3 gives 3.
	 */
	public void dump() {
		ArrayList<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		for (String name : keys) {
			TimeLogValue tuple = map.get(name);
			long total = tuple.getTotal();
			int count = tuple.getCount();
			if(count == 0) {
				System.out.println("samtesting " + name + "-- total: " + total);
			}
			else {
				long div = total/count;
				System.out.println("samtesting " + name + "-- total: " + total + ", count: " + count + ", (total/count): " + div);
			}
			
		}
		
		map.clear();
	}
	
	class TimeLogValue {
		private long start;
		private long total;
		private int count;
		
		public TimeLogValue(long start) {
			this.start = start;
			this.total = 0;
			this.count = 0;
		}

		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getTotal() {
			return total;
		}

		public void setTotal(long total) {
			this.total = total;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
