package com.torneno.generation.services;

import static com.torneno.generation.errors.PipelineException.ASYNC_TASK_ERROR;
import static com.torneno.generation.errors.PipelineException.GENERIC_ERROR;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineFuture;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.security.auth.SecurityEscalator;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Generation Pipeline Controller must be thread-safe.
 */
public class GenerationPipelineControllerImpl implements GenerationPipelineController {

  private static final Logger LOG = LoggerFactory.getLogger(GenerationPipelineControllerImpl.class);

  private final GenerationPipelineCache cacheManager;
  private final GenerationPipelineExecutor<PipelineFuture> executor;
  private final SecurityEscalator securityEscalator;

  public GenerationPipelineControllerImpl(GenerationPipelineCache cacheManager,
      GenerationPipelineExecutor<PipelineFuture> executor, SecurityEscalator securityEscalator) {
    this.cacheManager = cacheManager;
    this.executor = executor;
    this.securityEscalator = securityEscalator;
  }

  /**
   * Runs the action synchronously on the calling thread, as the current user, and only wraps the
   * result in an already-completed future.
   */
  public <T extends PipelineData<?, ?>> Future<PipelineData<?, ?>> executeActionAsUser(
      PipelineAction<T, ?> nextAction, T data) {
    String runAsUsername = securityEscalator.getCurrentUsername();
    PipelineData<?, ?> responseData;
    try {
      responseData = securityEscalator.runAsUserWithException(runAsUsername, () -> nextAction.execute(data));
    } catch (Exception rootError) {
      String errorMessage = "Failed to execute action: " + nextAction;
      LOG.warn(errorMessage, rootError);
      PipelineException pipelineException = new PipelineException(errorMessage, rootError, GENERIC_ERROR);
      // Failures become ErrorPipelineData instead of an exception, so callers always get a
      // completed future.
      responseData = new ErrorPipelineData<>(pipelineException, data.getBusinessData(), data.getPipelineId(), data.getTaskId());
    }

    return CompletableFuture.completedFuture(responseData);
  }

  /**
   * A missing entry and a cache failure both map to UNKNOWN, which is terminal, so canProceed and
   * executeTaskWithCheck refuse a task that is not cached.
   */
  public PipelineStatus getPipelineStatusByTaskId(Serializable taskId) {
    try {
      PipelineInvocation cachedTask = cacheManager.getPipelineInvocation(taskId);
      if (cachedTask == null) {
        LOG.error("Cannot find a cached task with the key '{}'", taskId);
        return PipelineStatus.UNKNOWN;
      } else {
        return cachedTask.getStatus();
      }
    } catch (Exception e) {
      LOG.error("Failed to find a cached task with the key '{}'", taskId, e);
      return PipelineStatus.UNKNOWN;
    }
  }

  public Future<? extends PipelineData<?, ?>> executeTaskWithCheck(final PipelineInvocation task) {
    PipelineStatus pipelineStatus = getPipelineStatusByTaskId(task.getTaskId());
    // The status check and the submit are not atomic, so a task marked terminal in between is
    // still executed.
    if(!pipelineStatus.isTerminal()) {
      return executor.cacheAndExecute(task);
    }

    CompletableFuture<? extends PipelineData<?, ?>> failedFuture = new CompletableFuture<>();
    String errorMessage = "The generation pipeline of the task '" + task.getTaskId() + "' is not active - '" + pipelineStatus + "'";
    LOG.warn(errorMessage);
    failedFuture.completeExceptionally(new PipelineException(errorMessage, ASYNC_TASK_ERROR));
    return failedFuture;
  }

  public PipelineInvocation cacheTaskWithCheck(final PipelineInvocation task, final boolean removePriorTerminal) throws PipelineException {
    return cacheManager.putPipelineInvocationWithCheckForTerminalStatus(task, removePriorTerminal);
  }

  /**
   * Executes the generation task asynchronously and returns the Future object of PipelineData.
   * This method does not wait for the completion of the asynchronous operation and does not
   * return the result of the task. The generation task will be executed by the provided Executor.
   *
   * @param task  the generation task to execute
   * @return the future object of the dataGenerationTask
   */
  public Future<? extends PipelineData<?, ?>> executeTask(final PipelineInvocation task)  {
    return executor.cacheAndExecute(task);
  }

  /**
   * Executes the generation task and wait until the dataGenerationTask is completed.
   * The PipelineData returned from the dataGenerationTask represents the result of the generation task.
   * The result of the PipelineData can be either Success or Error. If the generation task fails with the
   * error, the future task wraps the PipelineException in the PipelineData.
   *
   * @param task the generation task to execute
   * @return the future object of the dataGenerationTask with the dataGenerationTask's result.
   */
  public Future<? extends PipelineData<?, ?>> executeTaskAndWait(final PipelineInvocation task) {
    // Blocks the caller until the pipeline finishes; the returned future is already done.
    PipelineData<?, ?> result = getFutureResult(task, executor.cacheAndExecute(task));
    return CompletableFuture.completedFuture(result);
  }

  private PipelineData<?, ?> getFutureResult(final PipelineInvocation task, final PipelineFuture pipelineFuture) {
    try {
      return pipelineFuture.get();
    } catch (Exception error) {
      // Unwraps the execution wrapper so the task's own exception is reported; falls back to the
      // caught exception when it has no cause. An interruption keeps the thread's flag set.
      if (error instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      Throwable rootError = error.getCause();
      if (rootError == null) {
        rootError = error;
      }

      String errorMessage = "The execution of the generation task '" + task.getTaskId() + "' failed with: " + rootError.getMessage();
      LOG.error(errorMessage, rootError);
      return createErrorData(task, errorMessage, rootError);
    }
  }

  private ErrorPipelineData<?> createErrorData(final PipelineInvocation task,
      final String errorMessage,
      final Throwable rootError) {
    // An existing PipelineException keeps its own error code rather than being rewrapped as a
    // generic error.
    if (rootError instanceof PipelineException generationError) {
      return new ErrorPipelineData<>(generationError, null, task.getPipelineId(), task.getTaskId());
    }
    PipelineException pipelineException = new PipelineException(errorMessage, rootError, GENERIC_ERROR);
    return new ErrorPipelineData<>(pipelineException, null, task.getPipelineId(), task.getTaskId());
  }

  public boolean canProceed(final Serializable taskId) {
    PipelineStatus pipelineStatus = getPipelineStatusByTaskId(taskId);
    if (pipelineStatus.isTerminal()) {
      LOG.error("The generation requested by the task with the key '{}' cannot proceed because the task status is '{}'.",
          taskId, pipelineStatus.name());
      return false;
    }
    return true;
  }

}
