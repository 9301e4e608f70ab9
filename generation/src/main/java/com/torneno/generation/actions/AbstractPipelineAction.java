package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.actions.executors.NoActionFinalExecutor;
import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineStatus;

import java.util.Objects;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General abstraction for pipeline action implementations. Its main purpose is to take care of invoking the next action in the pipeline, providing next action
 * executor to handle invocation logic (sync/async/with wait etc.).
 *
 * @param <I> the type of the input pipeline for this action
 * @param <O> the type of output of this action in case of success execution
 */
public abstract class AbstractPipelineAction<I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> implements PipelineAction<I, O> {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractPipelineAction.class);

  private final String actionName;
  private final ActionExecutor<O> actionExecutor;

  protected AbstractPipelineAction(String actionName, ActionExecutor<O> actionExecutor) {
    this.actionName = actionName;
    // A null executor becomes a final executor, so handle() output is finalized instead of being
    // passed on, and execute never dereferences null.
    this.actionExecutor = (actionExecutor == null) ? new NoActionFinalExecutor<>() : actionExecutor;
  }

  @Override
  public String getActionName() {
    return actionName;
  }

  @Override
  public ActionExecutor<O> getNextActionExecutor() {
    return actionExecutor;
  }

  @Override
  public ResultPipelineData<?, ?> execute(I actionData) {
    try {
      // Order matters: handle runs first, and its output is either returned as is when terminal or
      // handed to the next executor.
      PipelineData<?, ?> actionResult = executeNextActionForInProgressTask(handle(actionData));
      return castToResult(actionData, actionResult);
    } catch (PipelineException error) {
      LOG.error(error.getMessage(), error);
      return ErrorPipelineData.toErrorData((PipelineData<?, ?>) actionData, error);
    } catch (Exception error) {
      // Checked exceptions from Future.get, such as interruption or an execution failure, land
      // here along with unchecked ones from handle; an interruption keeps the thread's flag set.
      if (error instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      String errorMessage = "Failed to execute next action [" + actionExecutor + "]: " + error.getMessage();
      LOG.error(errorMessage, error);
      PipelineException pipelineException = new PipelineException(errorMessage, error, getActionErrorCode());
      return new ErrorPipelineData<>(pipelineException, actionData.getBusinessData(), actionData.getPipelineId(), actionData.getTaskId());
    }
  }

  private PipelineData<?, ?> executeNextActionForInProgressTask(PipelineData<?, ?> actionResult) throws Exception {
    if (actionResult instanceof ResultPipelineData) {
      PipelineStatus taskStatus = ((ResultPipelineData<?, ?>) actionResult).getPipelineStatus();
      // A terminal status stops the chain here, so the next executor is never called for a
      // finished task.
      if (taskStatus.isTerminal()) {
        LOG.info("The next action is not invoked because the previous action returned the final response: {}", actionResult);
        return actionResult;
      }
    }
    return executeNextAction(actionResult);
  }

  private PipelineData<?, ?> executeNextAction(PipelineData<?, ?> actionResult) throws Exception {
    // The unchecked cast is needed because the output of handle is typed more loosely than O.
    Future<? extends PipelineData<?, ?>> future = ((ActionExecutor<PipelineData<?, ?>>) actionExecutor).execute(actionResult);
    // This blocks until the next action completes; the async executor returns an already completed
    // future holding IN_PROGRESS result data.
    return future.get();
  }

  private ResultPipelineData<?, ?> castToResult(I data, PipelineData<?, ?> actionResult) {
    // A result that is not a ResultPipelineData, such as null, ends up as error data.
    if (actionResult instanceof ResultPipelineData) {
      return (ResultPipelineData<?, ?>) actionResult;
    } else {
      PipelineException error = new PipelineException("Pipeline result is not of expected type GenerationResultPipelineData: " + actionResult, null,
          getActionErrorCode());
      return new ErrorPipelineData<>(error, data.getBusinessData(), data.getPipelineId(), data.getTaskId());
    }
  }

  /**
   * Handle pipeline action input data and returns output data of type that is provided to the next action executor. Unchecked exceptions lead to
   * execution failure, so no different data handling can be implemented for particular error conditions.
   */
  protected abstract PipelineData<?, ?> handle(I actionData);

  @Override
  public String toString() {
    return "GenerationAction{" +
        "actionName='" + actionName + '\'' +
        ", actionExecutor=" + actionExecutor +
        '}';
  }

  /**
   * Equality is by concrete class, name and executor, not by identity.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbstractPipelineAction<?, ?> that = (AbstractPipelineAction<?, ?>) o;
    return Objects.equals(actionName, that.actionName) && Objects.equals(actionExecutor, that.actionExecutor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(actionName, actionExecutor);
  }
}
