// Stand-in for the host's product metrics: counts each key in memory and logs it, with no
// metrics server.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds up how often each metric key was recorded.
 */
public final class ProductMetricsAggregatedDataCollector {

  private static final Logger LOG = LoggerFactory.getLogger(ProductMetricsAggregatedDataCollector.class);
  private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {}

  public static void recordData(String key) {
    long count = COUNTS.merge(key, 1L, Long::sum);
    LOG.info("Metric '{}' recorded, count {}", key, count);
  }
}
