/*
 * Tests how actions pass data along through executors. The request action's output flows to the
 * next action, and the last output is finalized as a COMPLETED result carrying the input's task
 * id. A throwing handle becomes FAILED error data whose code depends on the kind of action. A
 * terminal result from handle is returned as is, and the next action is skipped. The conditional
 * executor checks the cached task before continuing. The async-wait executor returns the pooled
 * action's result, while the async executor returns IN_PROGRESS at once.
 */
package com.torneno.generation.actions;

import static com.torneno.generation.actions.TestActions.llmCall;
import static com.torneno.generation.actions.TestActions.prompt;
import static com.torneno.generation.actions.TestActions.save;
import static com.torneno.generation.actions.TestActions.validation;
import static com.torneno.generation.services.TestServices.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.appian.aiservices.audit.AiAuditor;
import com.torneno.generation.actions.executors.AsyncActionExecutor;
import com.torneno.generation.actions.executors.AsyncWaitActionExecutor;
import com.torneno.generation.actions.executors.ConditionalActionExecutor;
import com.torneno.generation.actions.executors.SyncActionExecutor;
import com.torneno.generation.copilot.GenerationCopilot;
import com.torneno.generation.data.LLMResponsePipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.GenerationPipelineBuilder;
import com.torneno.generation.pipeline.PipelinePurpose;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.generation.services.TestServices;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class ActionChainTest {

  /**
   * JUnit 5 creates a new test instance per method by default, so each test gets its own
   * controller and cache.
   */
  private final TestServices services = new TestServices();

  private static StringPipelineData text(String content) {
    return new StringPipelineData(content, "pipeline", "task");
  }

  /**
   * For example, text("text") through append(" prompted") gives "text prompted".
   */
  private static Function<StringPipelineData, PipelineData<?, ?>> append(String suffix) {
    return data -> text(data.getContent() + suffix);
  }

  @Test
  void pipelineRunsTheChainAndFinalizesTheLastOutput() {
    // A null executor means no further action, so this save's output is what the pipeline
    // finalizes.
    AbstractPipelineAction<StringPipelineData, StringPipelineData> last = save(append(" saved"), null);
    GenerationPipeline<StringPipelineData> pipeline = GenerationPipelineBuilder.<StringPipelineData>newBuilder()
        .pipelineId("pipeline")
        .pipelineName("Chain")
        .purpose(PipelinePurpose.CONTENT_GENERATION)
        .requestAction(prompt(append(" prompted"), new SyncActionExecutor<>(services.controller, last)))
        .build();

    // Trace: "text" becomes "text prompted" in the prompt action, the sync executor passes it to
    // save, and save gives "text prompted saved".
    ResultPipelineData<?, ?> result = pipeline.execute(text("text"));

    assertEquals(PipelineStatus.COMPLETED, result.getPipelineStatus());
    assertEquals("text prompted saved", result.getContent());
    assertEquals("task", result.getTaskId());
  }

  @Test
  void aFailingHandleBecomesErrorDataWithTheActionsCode() {
    // Typed on Object so that one lambda, through fail::apply, fits the input type of all four
    // kinds of action.
    Function<Object, PipelineData<?, ?>> fail = data -> {
      throw new IllegalStateException("broken");
    };
    GenerationCopilot copilot = new GenerationCopilot("copilot", "errors", new AiAuditor.Feature("feature"));

    // The code comes from the kind of action: prompt GP_001, LLM call GP_002, validation GP_003,
    // save GP_004. The executors are null because a failure never reaches them.
    assertFailedWith("GP_001", prompt(fail::apply, null).execute(text("text")));
    assertFailedWith("GP_002", llmCall(fail::apply, null).execute(new TestActions.PromptData(copilot, "text")));
    assertFailedWith("GP_003", validation(fail::apply, null).execute(new LLMResponsePipelineData<>("answer", null, "pipeline", "task")));
    assertFailedWith("GP_004", save(fail::apply, null).execute(text("text")));
  }

  private static void assertFailedWith(String errorCodeName, ResultPipelineData<?, ?> result) {
    assertEquals(PipelineStatus.FAILED, result.getPipelineStatus());
    assertEquals(errorCodeName, ((PipelineException) result.getContent()).getErrorCode().getErrorCodeName());
    assertEquals("task", result.getTaskId());
  }

  @Test
  void aTerminalResultStopsTheChain() {
    AtomicBoolean nextRan = new AtomicBoolean();
    AbstractPipelineAction<StringPipelineData, StringPipelineData> next = save(data -> {
      nextRan.set(true);
      return data;
    }, null);
    // CANCELED is a terminal status, so returning this from handle must end the chain.
    ResultPipelineData<String, Void> canceled = new ResultPipelineData<>("stop", null, "pipeline", "task", PipelineStatus.CANCELED);

    // assertSame shows the canceled object is returned itself, not wrapped or copied.
    assertSame(canceled, prompt(data -> canceled, new SyncActionExecutor<>(services.controller, next)).execute(text("text")));
    assertFalse(nextRan.get());
  }

  @Test
  void conditionalExecutorRunsTheNextActionOnlyWhileTheTaskCanProceed() throws Exception {
    AbstractPipelineAction<StringPipelineData, StringPipelineData> action =
        prompt(append(" prompted"), new ConditionalActionExecutor<>(services.controller, save(append(" saved"), null)));
    // The task is cached first, so the conditional executor finds it in a state that lets the
    // chain go on.
    services.pipelineCache.putPipelineInvocation(TestServices.task("task", () -> null));

    assertEquals("text prompted saved", action.execute(text("text")).getContent());

    // Once the cached task is CANCELED, save is skipped, and the prompt's output "text prompted"
    // is finalized as COMPLETED instead.
    services.controller.cacheTaskWithCheck(TestServices.task("task", () -> null).copyWithNewStatus(PipelineStatus.CANCELED, null), false);
    ResultPipelineData<?, ?> finalized = action.execute(text("text"));
    assertEquals(PipelineStatus.COMPLETED, finalized.getPipelineStatus());
    assertEquals("text prompted", finalized.getContent());
  }

  @Test
  void asyncWaitExecutorReturnsTheResultOfTheNextActionRunOnThePool() {
    String caller = Thread.currentThread().getName();
    AbstractPipelineAction<StringPipelineData, StringPipelineData> action = prompt(append(""),
        new AsyncWaitActionExecutor<>(services.controller, save(data -> text(Thread.currentThread().getName()), null)));

    ResultPipelineData<?, ?> result = action.execute(text("text"));

    assertEquals(PipelineStatus.COMPLETED, result.getPipelineStatus());
    // The content is a different thread name, yet the status is COMPLETED, so the caller waited
    // for the pooled action.
    assertNotEquals(caller, result.getContent());
  }

  @Test
  void asyncExecutorReturnsInProgressAtOnceAndRunsTheNextActionOnThePool() throws Exception {
    String caller = Thread.currentThread().getName();
    // The latch holds the pooled save until execute has returned, so the returned result cannot
    // contain that save's output.
    CountDownLatch release = new CountDownLatch(1);
    CompletableFuture<String> ranOn = new CompletableFuture<>();
    AbstractPipelineAction<StringPipelineData, StringPipelineData> action = prompt(append(""),
        new AsyncActionExecutor<>(services.controller, save(data -> {
          await(release);
          ranOn.complete(Thread.currentThread().getName());
          return data;
        }, null)));

    ResultPipelineData<?, ?> result = action.execute(text("text"));
    release.countDown();

    assertEquals(PipelineStatus.IN_PROGRESS, result.getPipelineStatus());
    assertEquals("pipeline", result.getPipelineId());
    assertEquals("task", result.getTaskId());
    // Waits at most five seconds for the pooled save to report its thread, which must differ from
    // the test thread.
    assertNotEquals(caller, ranOn.get(5, TimeUnit.SECONDS));
  }
}
