/*
 * Tests the status lifecycle of a serializable invocation. It is REQUESTED before call,
 * IN_PROGRESS while the callable and then the observer run, and COMPLETED afterwards. A throwing
 * callable marks it FAILED, the same exception is rethrown, and the observer is never told. Copies
 * keep the ids, start time and observer with the new status and code, but neither a copy nor an
 * instance read back from the cache can be called.
 */
package com.torneno.generation.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.cache.Cache;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.services.GenerationPipelineCacheImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class SerializablePipelineInvocationTest {

  /**
   * The lambdas are built before the task exists, so they read it through this reference, which is
   * set right after construction.
   */
  private final AtomicReference<PipelineInvocation> self = new AtomicReference<>();
  private final List<PipelineStatus> seen = new CopyOnWriteArrayList<>();
  /**
   * Records the task's status at the moment the observer receives the result.
   */
  private final Consumer<PipelineData<?, ?>> observer = result -> seen.add(self.get().getStatus());

  @Test
  void callIsInProgressWhileRunningAndCompletedAfterTheObserverTookTheResult() throws Exception {
    StringPipelineData result = new StringPipelineData("answer", "pipeline", "task");
    SerializablePipelineInvocation task = new SerializablePipelineInvocation(null, "pipeline", "action", "task", 42L, () -> {
      seen.add(self.get().getStatus());
      return result;
    }, observer);
    self.set(task);

    assertEquals(PipelineStatus.REQUESTED, task.getStatus());
    assertSame(result, task.call());
    // The first entry comes from inside the callable and the second from the observer, so
    // COMPLETED is set only after the observer has returned.
    assertEquals(List.of(PipelineStatus.IN_PROGRESS, PipelineStatus.IN_PROGRESS), seen);
    assertEquals(PipelineStatus.COMPLETED, task.getStatus());
  }

  @Test
  void aFailureMarksTheInvocationFailedAndIsRethrown() {
    IllegalStateException failure = new IllegalStateException("broken");
    SerializablePipelineInvocation task = new SerializablePipelineInvocation(null, "pipeline", "action", "task", 42L, () -> {
      throw failure;
    }, observer);

    assertSame(failure, assertThrows(IllegalStateException.class, task::call));
    assertEquals(PipelineStatus.FAILED, task.getStatus());
    // Nothing was recorded, so the observer is not called when the callable fails.
    assertEquals(List.of(), seen);
  }

  @Test
  void copiesKeepIdsStartTimeAndObserverButNeitherACopyNorADeserializedInstanceCanRun() throws Exception {
    SerializablePipelineInvocation task = new SerializablePipelineInvocation(null, "pipeline", "action", "task", 42L, () -> null, observer);
    SerializablePipelineInvocation copy = (SerializablePipelineInvocation) task.copyWithNewStatus(PipelineStatus.FAILED, "GP_003");
    // Putting the task into the cache and reading it back by task id gives the deserialized
    // instance checked below.
    GenerationPipelineCacheImpl cache = new GenerationPipelineCacheImpl(new Cache());
    cache.putPipelineInvocation(task);
    PipelineInvocation deserialized = cache.getPipelineInvocation("task");

    assertEquals(List.of("pipeline", "action", "task", 42L, PipelineStatus.FAILED, "GP_003"),
        List.of(copy.getPipelineId(), copy.getActionName(), copy.getTaskId(), copy.getStartTime(), copy.getStatus(), copy.getErrorCodeName()));
    assertSame(observer, copy.getObserver());
    assertEquals(42L, deserialized.getStartTime());
    // Calling a copy or a deserialized instance throws IllegalArgumentException instead of running
    // the original callable.
    assertThrows(IllegalArgumentException.class, copy::call);
    assertThrows(IllegalArgumentException.class, deserialized::call);
  }
}
