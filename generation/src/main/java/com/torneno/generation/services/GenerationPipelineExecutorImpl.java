/*
 * Runs PipelineInvocation tasks on a bounded thread pool, each one wrapped in a PipelineFuture
 * that runs the task as the user who submitted it. cacheAndExecute stores the task in
 * GenerationPipelineCache before submitting it, while execute skips that step. Problems at
 * submission time, such as a shut-down pool, a cache failure or a submit error, do not throw. They
 * come back as an already-completed future holding ErrorPipelineData with ASYNC_TASK_ERROR.
 */
package com.torneno.generation.services;

import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineFuture;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.monitoring.prometheus.MonitoredThreadPoolExecutor;
import com.torneno.security.auth.SecurityEscalator;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GenerationPipelineExecutorImpl implements GenerationPipelineExecutor<PipelineFuture> {

  private static final Logger LOG = LoggerFactory.getLogger(GenerationPipelineExecutorImpl.class);

  private static final int CORE_THREAD_POOL_SIZE = 2;
  private static final int MAX_THREAD_POOL_SIZE = 10;
  /**
   * 30 seconds becomes 30000 milliseconds, matching the MILLISECONDS unit passed to the pool.
   */
  private static final int THREAD_KEEP_ALIVE = (int) TimeUnit.SECONDS.toMillis(30);

  private static final String THREAD_POOL_NAME = "GenerationPipelineThreadPool";

  /**
   * Daemon threads do not keep the JVM alive. The names are numbered by the builder, as
   * executor-0, executor-1 and so on.
   */
  private static final ThreadFactory APPIAN_THREAD_FACTORY =
      new ThreadFactoryBuilder()
      .setDaemon(true)
      .setNameFormat("Appian GenerationPipelineExecutor - executor-%d")
      .build();

  private final ThreadPoolExecutor threadPool;
  private final GenerationPipelineCache cacheManager;
  private final SecurityEscalator securityEscalator;

  public GenerationPipelineExecutorImpl(
      ThreadPoolExecutor threadPool,
      GenerationPipelineCache cacheManager,
      SecurityEscalator securityEscalator) {
    this.threadPool = threadPool;
    this.cacheManager = cacheManager;
    this.securityEscalator = securityEscalator;
  }

  public static ThreadPoolExecutor createThreadPoolExecutor() {
    // A SynchronousQueue holds no tasks. Each submit goes to an idle thread or starts a new one,
    // up to 10. An eleventh concurrent task is run by CallerRunsPolicy on the submitting thread,
    // which blocks until that task finishes.
    return new MonitoredThreadPoolExecutor(
        CORE_THREAD_POOL_SIZE,
        MAX_THREAD_POOL_SIZE,
        THREAD_KEEP_ALIVE,
        TimeUnit.MILLISECONDS,
        new SynchronousQueue<Runnable>(),
        APPIAN_THREAD_FACTORY,
        new ThreadPoolExecutor.CallerRunsPolicy(),
        THREAD_POOL_NAME);
  }

  @Override
  public PipelineFuture execute(final PipelineInvocation task) {
    return internalExecute(task, false);
  }

  @Override
  public PipelineFuture cacheAndExecute(final PipelineInvocation task) {
    return internalExecute(task, true);
  }

  private PipelineFuture internalExecute(final PipelineInvocation task, final boolean cacheBeforeSubmit) {
    try {
      // This is checked before caching, so a stopped pool leaves no new cache entry behind.
      if (isThreadPoolInactive()) {
        LOG.warn("Cannot submit task. ThreadPool is terminating or already terminated: {}", task.getTaskId());
        return createErrorFuture(task, "Cannot execute the generation task because ThreadPool is terminating or already terminated", null);
      }

      if (cacheBeforeSubmit) {
        // The task is cached before it is submitted, so a status lookup by its id finds it before
        // it runs. If caching throws, nothing is submitted and the catch returns an error future.
        cacheManager.putPipelineInvocation(task);
      }
      PipelineFuture future = createFutureForCurrentUser(task);
      // The same future object is both run by the pool and returned, so the caller waits on the
      // work itself.
      threadPool.submit(future);
      return future;
    } catch (Exception error) {
      LOG.warn("Failed to execute the generation task: {}", task.getTaskId(), error);
      return createErrorFuture(task, "Cannot execute the generation task because of the error: " + error.getMessage(), error);
    }
  }

  public PipelineFuture createFutureForCurrentUser(final PipelineInvocation task) {
    // The username is read on the calling thread, so the task runs as this user on whichever pool
    // thread picks it up.
    String runAsUsername = securityEscalator.getCurrentUsername();
    return new PipelineFuture(() -> securityEscalator.runAsUserWithException(runAsUsername, task), task.getTaskId(), task.getActionName());
  }

  private static PipelineFuture createErrorFuture(final PipelineInvocation task, final String errorMessage, final Exception rootError) {
    PipelineException error = new PipelineException(errorMessage, rootError, PipelineException.ASYNC_TASK_ERROR);
    ErrorPipelineData<?> errorData = new ErrorPipelineData<>(error, null, task.getPipelineId(), task.getTaskId());
    PipelineFuture errorFuture = new PipelineFuture(() -> errorData, task.getTaskId(), task.getActionName());
    // Run at once, so the returned future is already done and holds the error data.
    errorFuture.run();
    return errorFuture;
  }

  public boolean isThreadPoolInactive() {
    // isTerminating covers the span between shutdown and full termination.
    return threadPool.isShutdown() || threadPool.isTerminating() || threadPool.isTerminated();
  }

  public int getActiveGenerationsCount() {
    // ThreadPoolExecutor reports this count as an approximation.
    return threadPool.getActiveCount();
  }

}
