// Stand-in for the host's cache factory: hands out in-memory caches, one per name.
package com.torneno.core.cache;

import com.torneno.cache.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the same cache for the same name; the name is not read as a configuration file.
 */
public class PortableAppianCacheFactory {

  private final Map<String, Cache> caches = new ConcurrentHashMap<>();

  public Cache getCache(String name) {
    return caches.computeIfAbsent(name, ignored -> new Cache());
  }
}
