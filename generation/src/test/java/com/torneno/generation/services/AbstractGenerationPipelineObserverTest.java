/*
 * Tests the observer base class through a subclass that runs the callable it receives as the
 * request context. An active observer creates a task and hands it to the controller, and an
 * inactive one creates nothing. For the done and failure cases, the pool's only thread is kept
 * busy, so the task runs on the test thread before execute returns and can be checked without
 * waiting. A failure reaches the consumer as error data and is cached as FAILED with the async
 * task error code, even when the consumer itself throws.
 */
package com.torneno.generation.services;

import static com.torneno.generation.services.TestServices.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.generation.pipeline.SerializablePipelineInvocation;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class AbstractGenerationPipelineObserverTest {

  private final ResultPipelineData<String, Void> completed =
      new ResultPipelineData<>("answer", null, "pipeline", "task", PipelineStatus.COMPLETED);
  /**
   * A thread-safe list, because in the default services the consumer is called from a pool thread.
   */
  private final List<PipelineData<?, ?>> received = new CopyOnWriteArrayList<>();

  /**
   * Runs the callable given as request context as a task that notifies the consumer.
   */
  private static final class CallableObserver extends AbstractGenerationPipelineObserver<Callable<PipelineData<?, ?>>> {
    private final boolean active;
    /**
     * Counts calls to validateAndCreateTask, so a test can show an inactive observer never builds
     * a task.
     */
    private int createdTasks;

    CallableObserver(GenerationPipelineController controller, boolean active) {
      super(controller);
      this.active = active;
    }

    @Override
    public boolean isActive() {
      return active;
    }

    @Override
    protected PipelineInvocation validateAndCreateTask(Callable<PipelineData<?, ?>> callable, Consumer<PipelineData<?, ?>> observer) {
      createdTasks++;
      // The fixed task id "task" lets the tests read the invocation back from the cache.
      return new SerializablePipelineInvocation(
          null, "pipeline", "action", "task", System.currentTimeMillis(), callable, observer);
    }
  }

  /**
   * Services whose pool has its only thread busy, so each task runs on the caller's thread and is
   * done when the controller returns it.
   */
  private static TestServices callerRunsServices(CountDownLatch release) {
    // With one thread and a SynchronousQueue that holds nothing, every task submitted while the
    // thread is busy is rejected, and CallerRunsPolicy runs it on the submitting thread.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
    // Occupies the only pool thread until the test counts the latch down.
    pool.execute(() -> await(release));
    return new TestServices(pool);
  }

  @Test
  void aPendingTaskNotifiesTheConsumerWhenItsResultIsReady() throws Exception {
    TestServices services = new TestServices();
    CompletableFuture<PipelineData<?, ?>> result = new CompletableFuture<>();

    // Here the task runs on the pool, so the test waits up to five seconds for the consumer.
    new CallableObserver(services.controller, true).execute(() -> completed, result::complete);

    assertSame(completed, result.get(5, TimeUnit.SECONDS));
  }

  @Test
  void anInactiveObserverDoesNothing() throws Exception {
    TestServices services = new TestServices();
    CallableObserver observer = new CallableObserver(services.controller, false);

    observer.execute(() -> completed, received::add);

    // With isActive false, no task was created, nothing was delivered and nothing was cached under
    // "task".
    assertEquals(0, observer.createdTasks);
    assertTrue(received.isEmpty());
    assertNull(services.pipelineCache.getPipelineInvocation("task"));
  }

  @Test
  void aDoneResultIsCachedWithItsStatusAndHandedToTheConsumer() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    TestServices services = callerRunsServices(release);

    new CallableObserver(services.controller, true).execute(() -> completed, received::add);
    // The task already ran on the test thread; the release only frees the blocked pool thread.
    release.countDown();

    // Checks the most recent delivery, which must be the same completed object the callable
    // returned.
    assertSame(completed, received.get(received.size() - 1));
    assertEquals(PipelineStatus.COMPLETED, services.pipelineCache.getPipelineInvocation("task").getStatus());
  }

  @Test
  void aFailureReachesTheConsumerAsErrorDataAndIsCachedAsFailed() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    TestServices services = callerRunsServices(release);

    new CallableObserver(services.controller, true).execute(() -> {
      throw new IllegalStateException("broken");
    }, received::add);
    release.countDown();

    // The consumer gets the failure exactly once, as error data carrying the task id and the
    // callable's message.
    assertEquals(1, received.size());
    ErrorPipelineData<?> error = (ErrorPipelineData<?>) received.get(0);
    assertEquals("task", error.getTaskId());
    assertTrue(error.getContent().getMessage().contains("broken"));
    PipelineInvocation cached = services.pipelineCache.getPipelineInvocation("task");
    assertEquals(PipelineStatus.FAILED, cached.getStatus());
    // The cached code is the async task error's code, not anything derived from the callable's
    // exception.
    assertEquals(PipelineException.ASYNC_TASK_ERROR.getErrorCodeName(), cached.getErrorCodeName());
  }

  @Test
  void aFailureIsCachedAsFailedEvenWhenTheConsumerThrowsOnIt() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    TestServices services = callerRunsServices(release);

    new CallableObserver(services.controller, true).execute(() -> {
      throw new IllegalStateException("broken");
    }, data -> {
      // The consumer throws as well; the cached invocation must still end up FAILED.
      throw new IllegalStateException("consumer broken");
    });
    release.countDown();

    assertEquals(PipelineStatus.FAILED, services.pipelineCache.getPipelineInvocation("task").getStatus());
  }
}
