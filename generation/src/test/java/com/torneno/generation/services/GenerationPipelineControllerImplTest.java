/*
 * Tests GenerationPipelineControllerImpl as wired by TestServices, with a real pool, a pipeline
 * cache and the stub SecurityEscalator. Tasks are put in the cache or run through the controller;
 * the tests then read back statuses, returned data, or the error code carried in failed result
 * data. They check status lookups that fall back to UNKNOWN and the wrapping of thrown errors into
 * FAILED result data, where GP_004 is kept and other errors become GP_000. They also check the
 * GP_005 refusal of a terminal task and that actions run as the calling user.
 */
package com.torneno.generation.services;

import static com.torneno.generation.services.TestServices.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.generation.actions.AbstractPipelineAction;
import com.torneno.generation.actions.TestActions;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class GenerationPipelineControllerImplTest {

  private final TestServices services = new TestServices();
  private final GenerationPipelineControllerImpl controller = services.controller;
  /**
   * The result the successful tasks return; each future's value is compared to it with equals.
   */
  private final StringPipelineData data = new StringPipelineData("done", "pipeline", "task");

  /**
   * Unwraps a failed future. The controller resolves failures to ResultPipelineData with status
   * FAILED whose content is the PipelineException, and this returns that exception's code name.
   */
  private static String errorCodeName(Future<? extends PipelineData<?, ?>> future) throws Exception {
    ResultPipelineData<?, ?> result = (ResultPipelineData<?, ?>) future.get();
    assertEquals(PipelineStatus.FAILED, result.getPipelineStatus());
    return ((PipelineException) result.getContent()).getErrorCode().getErrorCodeName();
  }

  @Test
  void reportsTheCachedStatusOrUnknownAndWhetherTheTaskCanProceed() throws Exception {
    controller.cacheTaskWithCheck(task("requested", () -> null), false);
    // A String under a task id is not a stored task, so reading it fails inside the pipeline
    // cache.
    services.cache.fastPut("unreadable", "not a serialized task");

    assertEquals(PipelineStatus.REQUESTED, controller.getPipelineStatusByTaskId("requested"));
    assertEquals(PipelineStatus.UNKNOWN, controller.getPipelineStatusByTaskId("absent"));
    // A read failure is reported as UNKNOWN, the same as an absent id, rather than thrown.
    assertEquals(PipelineStatus.UNKNOWN, controller.getPipelineStatusByTaskId("unreadable"));
    // A task with no cache entry cannot proceed, while a REQUESTED one can.
    assertTrue(controller.canProceed("requested"));
    assertFalse(controller.canProceed("absent"));
  }

  @Test
  void executeTaskAndWaitReturnsTheResultOrErrorDataKeepingAPipelineExceptionsCode() throws Exception {
    assertEquals(data, controller.executeTaskAndWait(task("task", () -> data)).get());
    // After the result is in, the stored status read here is still REQUESTED.
    assertEquals(PipelineStatus.REQUESTED, controller.getPipelineStatusByTaskId("task"));

    // A PipelineException thrown by the task keeps its own code, SAVE_ERROR, whose name is GP_004.
    assertEquals("GP_004", errorCodeName(controller.executeTaskAndWait(task("saving", () -> {
      throw new PipelineException("not saved", PipelineException.SAVE_ERROR);
    }))));
    // Any other exception is reported with the generic GP_000 code.
    assertEquals("GP_000", errorCodeName(controller.executeTaskAndWait(task("other", () -> {
      throw new IllegalStateException("broken");
    }))));
  }

  @Test
  void executeTaskWithCheckRefusesATerminalTask() throws Exception {
    PipelineInvocation task = task("task", () -> data);
    // Cached as REQUESTED first, so the checked execution is allowed.
    controller.cacheTaskWithCheck(task, false);
    assertEquals(data, controller.executeTaskWithCheck(task).get());

    // Replacing the entry with a COMPLETED copy makes the task terminal.
    controller.cacheTaskWithCheck(task.copyWithNewStatus(PipelineStatus.COMPLETED, null), false);
    // Unlike executeTaskAndWait, this refusal is not turned into result data: the future fails,
    // and get throws an ExecutionException wrapping a PipelineException with GP_005.
    ExecutionException refused = assertThrows(ExecutionException.class, () -> controller.executeTaskWithCheck(task).get());
    assertEquals("GP_005", ((PipelineException) refused.getCause()).getErrorCode().getErrorCodeName());
  }

  @Test
  void executeActionAsUserRunsTheActionAsTheCurrentUserOrReturnsGenericErrorData() throws Exception {
    // The action returns the name of the user it runs as, so the result shows whose identity was
    // used.
    AbstractPipelineAction<StringPipelineData, StringPipelineData> action = TestActions.save(
        input -> new StringPipelineData(services.escalator.getCurrentUsername(), "pipeline", "task"), null);
    // Its execute throws IllegalStateException directly. Although getActionErrorCode names
    // SAVE_ERROR, the test expects GP_000 from the controller.
    AbstractPipelineAction<StringPipelineData, StringPipelineData> failing = new AbstractPipelineAction<>("failing", null) {
      @Override
      public ResultPipelineData<?, ?> execute(StringPipelineData actionData) {
        throw new IllegalStateException("broken");
      }

      @Override
      protected PipelineData<?, ?> handle(StringPipelineData actionData) {
        return actionData;
      }

      @Override
      public PipelineErrorCode getActionErrorCode() {
        return PipelineException.SAVE_ERROR;
      }
    };

    Future<? extends PipelineData<?, ?>> result =
        services.escalator.runAsUserWithException("caller", () -> controller.executeActionAsUser(action, data));
    assertEquals("caller", result.get().getContent());
    // Called without a user switch, the failure still comes back as FAILED result data, not as a
    // thrown exception.
    assertEquals("GP_000", errorCodeName(controller.executeActionAsUser(failing, data)));
  }
}
