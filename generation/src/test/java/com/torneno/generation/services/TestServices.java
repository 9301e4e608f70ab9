/*
 * Builds one set of pipeline services per instance, all sharing one in-memory Cache and one
 * SecurityEscalator, and offers helpers to create tasks and to wait on latches.
 */
package com.torneno.generation.services;

import com.torneno.cache.Cache;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.pipeline.SerializablePipelineInvocation;
import com.torneno.security.auth.SecurityEscalator;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The cache, executor and controller wired as GenerationPipelineServicesSpringConfig wires them,
 * around the host's classes from stubs/.
 */
public final class TestServices {

  public final Cache cache = new Cache();
  public final SecurityEscalator escalator = new SecurityEscalator("host-user");
  public final GenerationPipelineCacheImpl pipelineCache = new GenerationPipelineCacheImpl(cache);
  public final ThreadPoolExecutor pool;
  public final GenerationPipelineExecutorImpl executor;
  public final GenerationPipelineControllerImpl controller;

  public TestServices() {
    // Uses the pool factory the executor class provides, so tests run on that pool's settings.
    this(GenerationPipelineExecutorImpl.createThreadPoolExecutor());
  }

  public TestServices(ThreadPoolExecutor pool) {
    this.pool = pool;
    // The executor is created before the controller, which takes it as an argument; both get the
    // same pipelineCache and escalator.
    this.executor = new GenerationPipelineExecutorImpl(pool, pipelineCache, escalator);
    this.controller = new GenerationPipelineControllerImpl(pipelineCache, executor, escalator);
  }

  public static SerializablePipelineInvocation task(String taskId, Callable<PipelineData<?, ?>> callable) {
    // Tasks made here differ only in task id, callable and creation time; every other argument is
    // fixed.
    return new SerializablePipelineInvocation(null, "pipeline", "action", taskId, System.currentTimeMillis(), callable, null);
  }

  public static void await(CountDownLatch latch) {
    try {
      // The five-second limit keeps a stuck task from hanging the test; the boolean result is
      // ignored, so on a timeout the test simply goes on.
      latch.await(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, which is cleared when await throws.
      Thread.currentThread().interrupt();
    }
  }
}
