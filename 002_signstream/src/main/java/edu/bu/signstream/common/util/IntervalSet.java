/*
 * Stores intervals, each tagged with a caller key, and reports the keys of stored intervals that
 * overlap or contain a query under a given Bound. The list holds the intervals and the map
 * supplies each one's key. add and setIntervals update both together. The search helpers return
 * list indices, which the public queries turn back into keys.
 */
package edu.bu.signstream.common.util;

import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Optional;

public class IntervalSet<Key> {

  private final ArrayList<Interval> intervals = new ArrayList<>();
  /**
   * Keyed by the interval itself, so an interval equal to a stored one replaces that key here
   * while the list keeps both.
   */
  private final HashMap<Interval, Key> keys = new HashMap<>();

  /**
   * Scans every stored interval in list order and collects the index of each one whose overlaps
   * test against i passes.
   */
  private ArrayList<Integer> searchOverlap(Interval i, Bound b) {
    ArrayList<Integer> list = new ArrayList<>();
    for (int x = 0; x < this.intervals.size(); x++) {
      Interval o = this.intervals.get(x);
      if (o.overlaps(i, b)) {
        list.add(x);
      }
    }
    return list;
  }

  private ArrayList<Integer> searchContains(Interval i, Bound b) {
    ArrayList<Integer> list = new ArrayList<>();
    for (int x = 0; x < this.intervals.size(); x++) {
      Interval o = this.intervals.get(x);
      if (o.contains(i, b)) {
        list.add(x);
      }
    }
    return list;
  }


  /**
   * Collects keys before inserting i, so i never reports itself. Returns an empty Optional when
   * nothing overlaps, including the first add, which skips the scan and the sort.
   */
  public Optional<ArrayList<Key>> add(Key k, Interval i, Bound b) {
    if (this.intervals.isEmpty()) {
      this.intervals.add(i);
      this.keys.put(i, k);
      return Optional.empty();
    }
    ArrayList<Key> retKeys = new ArrayList<>();
    for (int x = 0; x < this.intervals.size(); x++) {
      Interval o = this.intervals.get(x);
      Key okey = this.keys.get(o);
      if (o.overlaps(i, b)) {
        retKeys.add(okey);
      }
    }
    this.intervals.add(i);
    this.keys.put(i, k);
    // Orders by start, then by end, under b. For example, [2,5] sorts before [2,7] because the
    // starts tie and 5 is less than 7.
    this.intervals.sort(new Comparator<Interval>() {
      @Override
      public int compare(Interval interval0, Interval interval1) {
        if (interval0.t0.less(interval1.t0, b)) {
          return -1;
        }
        if (interval0.t0.greater(interval1.t0, b)) {
          return 1;
        }
        if (interval0.t1.less(interval1.t1, b)) {
          return -1;
        }
        if (interval0.t1.greater(interval1.t1, b)) {
          return 1;
        }
        return 0;
      }
    });
    if (retKeys.size() > 0) {
      return Optional.of(retKeys);
    }
    return Optional.empty();
  }

  public Optional<ArrayList<Key>> testOverlap(Interval i, Bound b) {
    if (this.intervals.isEmpty()) {
      return Optional.empty();
    }
    ArrayList<Key> retKeys = new ArrayList<>();
    ArrayList<Integer> idxList = searchOverlap(i, b);
    for (int x = 0; x < idxList.size(); x++) {
      int idx = idxList.get(x);
      Interval interval = this.intervals.get(idx);
      retKeys.add(this.keys.get(interval));
    }
    // No match gives an empty Optional, so a present list is never empty.
    return retKeys.isEmpty() ? Optional.empty() : Optional.of(retKeys);
  }

  public Optional<ArrayList<Key>> testContains(Interval i, Bound b) {
    if (this.intervals.isEmpty()) {
      return Optional.empty();
    }
    ArrayList<Key> retKeys = new ArrayList<>();
    ArrayList<Integer> idxList = searchContains(i, b);
    for (int x = 0; x < idxList.size(); x++) {
      int idx = idxList.get(x);
      Interval interval = this.intervals.get(idx);
      retKeys.add(this.keys.get(interval));
    }
    return retKeys.isEmpty() ? Optional.empty() : Optional.of(retKeys);
  }

  public ArrayList<Interval> getIntervals() {
    // A shallow copy: reordering it leaves this set alone, but the Interval objects are shared.
    return (ArrayList<Interval>) this.intervals.clone();
  }

  /**
   * Pairs entries by index up to keys.size(), so intervals must be at least that long. The result
   * is not re-sorted.
   */
  public void setIntervals(ArrayList<Key> keys, ArrayList<Interval> intervals) {
    this.intervals.clear();
    this.keys.clear();
    for (int i = 0; i < keys.size(); i++) {
      Interval interval = intervals.get(i);
      this.keys.put(interval, keys.get(i));
      this.intervals.add(interval);
    }
  }
  
  public ArrayList<String> getKeys() {
    ArrayList<String> ret = new ArrayList<>();
    for (Interval i : this.intervals) {
      ret.add(this.keys.get(i).toString());
    }
    return ret;
  }
  
}
