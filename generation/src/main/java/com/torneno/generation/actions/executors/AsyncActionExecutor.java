package com.torneno.generation.actions.executors;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.generation.services.GenerationPipelineController;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Action executor that starts a task for next action in async mode and returns immediately to the pipeline controller.
 *
 * @param <T> the specific type of pipeline data
 */
public class AsyncActionExecutor<T extends PipelineData<?, ?>> extends AbstractActionExecutor<T> {

  public AsyncActionExecutor(GenerationPipelineController controller, PipelineAction<T, ?> nextAction) {
    super(controller, nextAction);
  }

  @Override
  public Future<? extends PipelineData<?, ?>> execute(T actionIO) {
    // A new invocation always starts as REQUESTED with no error code name.
    PipelineInvocation task = new AsyncActionPipelineInvocation<>(nextAction, actionIO);
    return executeActionTask(task);
  }

  /**
   * Executes a pipeline invocation in the controller and returns immediately.
   * @param actionTask the pipeline task to be executed
   * @return returns a completed Future holding IN_PROGRESS result data for the started task
   */
  protected Future<? extends PipelineData<?, ?>> executeActionTask(PipelineInvocation actionTask) {
    controller.executeTask(actionTask);
    return CompletableFuture.completedFuture(
        new ResultPipelineData<>(null, null, actionTask.getPipelineId(), actionTask.getTaskId(), PipelineStatus.IN_PROGRESS));
  }

  private static final class AsyncActionPipelineInvocation<T extends PipelineData<?, ?>> implements PipelineInvocation {

    /**
     * Valid only in memory on this JVM, so they are left out of the cached copy, which is read for
     * its status and error code name.
     */
    private final transient PipelineAction<T, ?> action;
    private final transient T data;
    private final PipelineStatus taskStatus;
    private final String errorCodeName;

    private AsyncActionPipelineInvocation(PipelineAction<T, ?> action, T data) {
      this(action, data, PipelineStatus.REQUESTED, null);
    }

    private AsyncActionPipelineInvocation(PipelineAction<T, ?> action, T data, PipelineStatus taskStatus, String errorCodeName) {
      this.action = action;
      this.data = data;
      this.taskStatus = taskStatus;
      this.errorCodeName = errorCodeName;
    }

    /**
     * This returns null because the invocation has no root task.
     */
    @Override
    public PipelineInvocation getRootTask() {
      return null;
    }

    @Override
    public Serializable getPipelineId() {
      return data.getPipelineId();
    }

    @Override
    public String getActionName() {
      return action.getActionName();
    }

    @Override
    public PipelineData<?, ?> call() {
      return action.execute(data);
    }

    @Override
    public Serializable getTaskId() {
      return data.getTaskId();
    }

    /**
     * The time is read on each call, so it reports the current time, not when the task was
     * created.
     */
    @Override
    public long getStartTime() {
      return System.currentTimeMillis();
    }

    @Override
    public PipelineStatus getStatus() {
      return taskStatus;
    }

    @Override
    public String getErrorCodeName() {
      return errorCodeName;
    }

    /**
     * A new instance is created so that status changes never mutate this invocation.
     */
    @Override
    public PipelineInvocation copyWithNewStatus(PipelineStatus taskStatus, String errorCodeName) {
      return new AsyncActionPipelineInvocation<>(action, data, taskStatus, errorCodeName);
    }
  }
}
