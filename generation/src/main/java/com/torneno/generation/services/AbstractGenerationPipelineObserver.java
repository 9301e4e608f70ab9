package com.torneno.generation.services;

import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for generation pipeline observers that provides common functionality
 * for executing pipeline tasks and handling their results.
 *
 * <p>This class encapsulates the common pattern of:</p>
 * <ul>
 *   <li>Checking if the observer is active</li>
 *   <li>Creating and validating a pipeline request task</li>
 *   <li>Executing the pipeline task</li>
 *   <li>Processing completed or failed tasks</li>
 * </ul>
 *
 * <p>Subclasses need to implement the specific logic for:</p>
 * <ul>
 *   <li>Creating the pipeline request task</li>
 * </ul>
 *
 * @param <T> The type of request context used by the observer
 */
public abstract class AbstractGenerationPipelineObserver<T> implements GenerationPipelineObserver<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractGenerationPipelineObserver.class);

    private final GenerationPipelineController generationPipelineController;

    /**
     * Constructs a new AbstractGenerationPipelineObserver with the specified controller.
     *
     * @param generationPipelineController the generation pipeline controller
     */
    protected AbstractGenerationPipelineObserver(GenerationPipelineController generationPipelineController) {
        this.generationPipelineController = generationPipelineController;
    }

    /**
     * Executes a pipeline observation process and notifies the observer when the result is already available.
     *
     * @param requestContext the context object containing information needed to create the request task
     * @param observer a callback to be notified when observation completes
     * @throws PipelineException if an error occurs during execution
     */
    @Override
    public void execute(T requestContext, Consumer<PipelineData<?, ?>> observer) throws PipelineException {
        if (!isActive()) {
            return;
        }

        // Create the task to track the information
        PipelineInvocation requestTask = validateAndCreateTask(requestContext, observer);
        // The controller may finish the task synchronously or hand back a pending future; both
        // cases are handled below, and only the done case reaches the observer from here.
        Future<? extends PipelineData<?, ?>> future = generationPipelineController.executeTask(requestTask);

        // Check if the future is already completed
        try {
            if (future.isDone()) {
                LOG.info("The generation of {} is done", requestTask);
                // Safe to call without blocking because isDone was checked first; a task that
                // failed or was cancelled throws here and is routed to registerFailure.
                PipelineData<?, ?> pipelineData = future.get();
                // Only result data updates the cached status; other PipelineData kinds still reach
                // the observer but leave the cache untouched.
                if (pipelineData instanceof ResultPipelineData<?, ?> responseData) {
                    registerCompletedTask(requestTask, responseData);
                }

                // A null observer is allowed: the cache is still updated, only the notification is
                // skipped.
                if (observer != null) {
                    observer.accept(pipelineData);
                }
            } else {
                LOG.info("The generation of {} is still in progress.", requestTask);
            }
        } catch (Exception error) {
            // Any exception, including one thrown by the observer itself, ends up here; a terminal
            // status already cached for the task is kept, so only an unfinished task is cached as
            // FAILED.
            LOG.error("The execution of {} failed with the error: {}", requestTask, error.getMessage(), error);
            registerFailure(requestTask, error, observer);
        }
    }

    /**
     * Validates the requests and creates the task that represents the new generation request
     *
     * @param requestContext object containing necessary information to build the pipeline Request
     * @param observer a callback to be notified when observation completes
     * @throws PipelineException if an error occurs during execution
     */
    protected abstract PipelineInvocation validateAndCreateTask(
        T requestContext,
        Consumer<PipelineData<?, ?>> observer
    ) throws PipelineException;

    /**
     * Handles successful completion of a pipeline observation process.
     *
     * @param requestTask the pipeline request task that was executed
     * @param responseData the result data from the completed pipeline
     */
    protected void registerCompletedTask(PipelineInvocation requestTask, ResultPipelineData<?, ?> responseData) {
        // Caching errors are logged and swallowed so that a cache problem never replaces the
        // pipeline result seen by the caller.
        try {
            String errorCodeName = null;
            // A result whose content is a PipelineException keeps its error code on the cached
            // task; otherwise the code stays null.
            if (responseData.getContent() instanceof PipelineException generationError) {
                errorCodeName = generationError.getErrorCode().getErrorCodeName();
            }
            PipelineInvocation updatedTask = requestTask.copyWithNewStatus(responseData.getPipelineStatus(), errorCodeName);
            // Passing false keeps a terminal entry already cached for the task: this write is then
            // skipped, so an error code already stored for the task is not overwritten.
            generationPipelineController.cacheTaskWithCheck(updatedTask, false);
        } catch (Exception e) {
            LOG.error("Failed to cache the completed task {}", requestTask, e);
        }
    }

    /**
     * Handles failure of a pipeline observation process.
     *
     * @param requestTask the pipeline request task that was executed
     * @param error the error that occurred
     * @param observer a callback to be notified of the error
     */
    protected void registerFailure(
        PipelineInvocation requestTask,
        Exception error,
        Consumer<PipelineData<?, ?>> observer
    ) {
        try {
            // The cached failure always carries ASYNC_TASK_ERROR, whatever exception actually
            // occurred; only the observer sees the real error.
            PipelineInvocation failureTask = requestTask.copyWithNewStatus(
                PipelineStatus.FAILED,
                PipelineException.ASYNC_TASK_ERROR.getErrorCodeName()
            );
            if (observer != null) {
                // Non-pipeline exceptions are wrapped so the observer always receives a
                // PipelineException, with the raw error kept beside it.
                PipelineException generationError = error instanceof PipelineException ? (PipelineException) error
                    : new PipelineException(error);
                ErrorPipelineData<Exception> errorData = new ErrorPipelineData<>(
                    generationError,
                    error,
                    requestTask.getPipelineId(),
                    requestTask.getTaskId()
                );
                // The observer is notified before the cache write, so it may see the error before
                // the FAILED status is stored; an observer that throws does not stop that write.
                try {
                    observer.accept(errorData);
                } catch (Exception e) {
                    LOG.error("The observer failed to handle the failure of {}", requestTask, e);
                }
            }
            generationPipelineController.cacheTaskWithCheck(failureTask, false);
        } catch (Exception e) {
            LOG.error("Failed to cache the failed task {}", requestTask, e);
        }
    }
}
