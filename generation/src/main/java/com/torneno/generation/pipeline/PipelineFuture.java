package com.torneno.generation.pipeline;

import com.torneno.generation.data.PipelineData;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask wrapper to keep track of the pipeline task itself, holding its task id and action name next to the
 * PipelineData result.
 *
 */
public final class PipelineFuture extends FutureTask<PipelineData<?, ?>> {
    /**
     * The task ID and action name are kept so a running or finished future can be matched to its
     * pipeline task without waiting for its result.
     */
    private final Serializable taskId;
    private final String actionName;

    public PipelineFuture(Callable<PipelineData<?, ?>> callable, Serializable taskId, String actionName) {
        super(callable);
        this.taskId = taskId;
        this.actionName = actionName;
    }

    public Serializable getTaskId() {
        return taskId;
    }

    public String getActionName() {
        return actionName;
    }
}
