// Stand-in for the host's distributed cache: an in-memory map on this JVM, with no other nodes.
package com.torneno.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps values by key in memory.
 */
public class Cache {

  private final Map<Object, Object> entries = new ConcurrentHashMap<>();

  public void fastPut(Object key, Object value) {
    entries.put(key, value);
  }

  public Object get(Object key) {
    return entries.get(key);
  }

  public void remove(Object key) {
    entries.remove(key);
  }

  public void clear() {
    entries.clear();
  }
}
