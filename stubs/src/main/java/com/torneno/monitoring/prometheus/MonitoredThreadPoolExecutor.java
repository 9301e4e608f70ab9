// Stand-in for the host's monitored thread pool: a plain ThreadPoolExecutor that keeps its name,
// with no metrics server.
package com.torneno.monitoring.prometheus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool known by a name.
 */
public class MonitoredThreadPoolExecutor extends ThreadPoolExecutor {

  private final String poolName;

  public MonitoredThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
      BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, String poolName) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    this.poolName = poolName;
  }

  @Override
  public String toString() {
    return poolName + super.toString();
  }
}
