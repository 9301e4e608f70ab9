/*
 * Tracks one pipeline task so its identity and status can be serialized, while the callable and
 * the observer are transient and live only in the JVM that created them. The public runtime
 * constructor starts at REQUESTED with no error code and puts in a no-op observer when none is
 * given. The deserialization constructor has neither callable nor observer. copyWithNewStatus
 * keeps the observer but drops the callable, so only the first instance can run. call moves the
 * status to IN_PROGRESS and then to COMPLETED or FAILED.
 */
package com.torneno.generation.pipeline;

import com.torneno.generation.data.PipelineData;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Generic impl of PipelineInvocation. This is serializable.
 *
 */
public final class SerializablePipelineInvocation extends AbstractPipelineInvocation {

    private static final long serialVersionUID = 1L;

    /**
    * This callable contains the task to actually be run.
    * Marked as transient because it is only valid at runtime in memory on a single JVM.
    */
    private final transient Callable<PipelineData<?, ?>> taskCallable;

    /**
     * Transient like the callable; the deserialization constructor passes null, so only
     * runtime-created instances and their copies have an observer.
     */
    private final transient Consumer<PipelineData<?, ?>> observer;

    public SerializablePipelineInvocation(PipelineInvocation rootTask, Serializable pipelineId, String actionName, Serializable taskId, long startTime, Callable<PipelineData<?, ?>> taskCallable, Consumer<PipelineData<?, ?>> observer) {
        this(rootTask, pipelineId, actionName, taskId, startTime, taskCallable, observer == null ? new NoopObserver() : observer, PipelineStatus.REQUESTED, null);
    }

    // For deserialization
    public SerializablePipelineInvocation(Serializable pipelineId, String actionName, Serializable taskId, long startTime, PipelineStatus status, String errorCode) {
        // No root task and no callable, so call() on such an instance always throws
        // IllegalArgumentException.
        this(null, pipelineId, actionName, taskId, startTime, null, null, status, errorCode);
    }

    private SerializablePipelineInvocation(PipelineInvocation originalTask, PipelineStatus status, String errorCode) {
        // The copy gets no callable and so cannot run; it reuses the observer only when the
        // original is of this class, otherwise a no-op one.
        this(originalTask.getRootTask(), originalTask.getPipelineId(), originalTask.getActionName(), originalTask.getTaskId(), originalTask.getStartTime(), null, originalTask instanceof SerializablePipelineInvocation ? ((SerializablePipelineInvocation) originalTask).getObserver() : new NoopObserver(), status, errorCode);
    }

    private SerializablePipelineInvocation(PipelineInvocation rootTask, Serializable pipelineId, String actionName, Serializable taskId, long startTime, Callable<PipelineData<?, ?>> taskCallable, Consumer<PipelineData<?, ?>> observer, PipelineStatus status, String errorCode) {
        super(rootTask, pipelineId, actionName, taskId, startTime, status, errorCode);
        this.taskCallable = taskCallable;
        this.observer = observer;
    }

    @Override
    public PipelineData<?, ?> call() throws Exception {
        if (taskCallable == null) {
            throw new IllegalArgumentException("Cannot execute the task on this deserialized instanceof GenerationPipelineTask.");
        }
        // Set before the callable runs, so anyone reading the status during the run sees
        // IN_PROGRESS.
        this.setStatus(PipelineStatus.IN_PROGRESS);
        try {
            PipelineData<?, ?> result = taskCallable.call();
            // The observer runs before COMPLETED is set; if it throws, the catch block marks the
            // task FAILED even though the callable succeeded.
            observer.accept(result);
            this.setStatus(PipelineStatus.COMPLETED);
            return result;
        } catch (Exception e) {
            this.setStatus(PipelineStatus.FAILED);
            // The original exception is rethrown after FAILED is recorded, so the caller still
            // sees the real cause.
            throw e;
        }
    }


    @Override
    public PipelineInvocation copyWithNewStatus(PipelineStatus taskStatus, String errorCodeName) {
        // Returns a new instance and leaves this one's status unchanged.
        return new SerializablePipelineInvocation(this, taskStatus, errorCodeName);
    }

    public Consumer<PipelineData<?, ?>> getObserver() {
        return observer;
    }

    /**
     * Used when no observer is given, so call() can pass every result to the observer without a
     * null check.
     */
    private static final class NoopObserver implements Consumer<PipelineData<?, ?>> {

        @Override
        public void accept(PipelineData<?, ?> result) {
            // Default NOOP for when no-one cares about the live runtime result of a pipeline invocation except for the function that executes it
        }
    }
}
