/*
 * Tests GenerationPipelineExecutorImpl as wired by TestServices. Tasks go to its thread pool,
 * either stored in the pipeline cache first or run without caching. The tests check that a task
 * runs on a pool thread under the submitting user's name, and that the active-generation count
 * reflects a task held open by latches. They also check that a submission that fails to cache, or
 * is rejected by a shut-down pool, still yields a finished future with FAILED result data and code
 * GP_005.
 */
package com.torneno.generation.services;

import static com.torneno.generation.services.TestServices.await;
import static com.torneno.generation.services.TestServices.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineFuture;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.generation.pipeline.SerializablePipelineInvocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class GenerationPipelineExecutorImplTest {

  private final TestServices services = new TestServices();

  @Test
  void runsTheTaskOnThePoolAsTheSubmittingUser() throws Exception {
    // The test thread's name, used later to show that the callable ran on another thread.
    String caller = Thread.currentThread().getName();
    // The callable puts the current username in the content and its own thread name in the task
    // id, so one result carries both facts.
    PipelineFuture future = services.escalator.runAsUserWithException("caller", () -> services.executor.cacheAndExecute(task("cached",
        () -> new StringPipelineData(services.escalator.getCurrentUsername(), "pipeline", Thread.currentThread().getName()))));

    PipelineData<?, ?> result = future.get();
    assertEquals("caller", result.getContent());
    assertNotEquals(caller, result.getTaskId());
    // cacheAndExecute leaves the task in the cache, while plain execute below leaves none.
    assertNotNull(services.pipelineCache.getPipelineInvocation("cached"));

    services.executor.execute(task("not-cached", () -> null)).get();
    assertNull(services.pipelineCache.getPipelineInvocation("not-cached"));
  }

  @Test
  void countsTheActiveGenerations() throws Exception {
    // started tells the test the task is running; release holds the task open until the count has
    // been read.
    CountDownLatch started = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    PipelineFuture future = services.executor.execute(task("task", () -> {
      started.countDown();
      await(release);
      return null;
    }));
    await(started);

    // The count is read while the task is blocked on release, so exactly one generation is active.
    assertEquals(1, services.executor.getActiveGenerationsCount());
    release.countDown();
    // Waiting on the future keeps the task from outliving the test.
    future.get();
  }

  @Test
  void aFailedOrRefusedSubmissionIsADoneFutureWithAsyncTaskError() throws Exception {
    // The Object inside the list cannot be serialized, so the caching step of cacheAndExecute
    // fails.
    ArrayList<Object> unserializableId = new ArrayList<>(List.of(new Object()));
    PipelineFuture notCached = services.executor.cacheAndExecute(
        new SerializablePipelineInvocation(null, unserializableId, "action", "task", 0L, () -> null, null));
    // A shut-down pool rejects new work, which gives the refused case.
    services.pool.shutdown();
    PipelineFuture refused = services.executor.execute(task("task", () -> null));

    for (PipelineFuture future : new PipelineFuture[] {notCached, refused}) {
      // Neither failure throws from the submit call; each is returned as a future that is already
      // done.
      assertTrue(future.isDone());
      ResultPipelineData<?, ?> result = (ResultPipelineData<?, ?>) future.get();
      assertEquals(PipelineStatus.FAILED, result.getPipelineStatus());
      assertEquals("GP_005", ((PipelineException) result.getContent()).getErrorCode().getErrorCodeName());
    }
  }
}
