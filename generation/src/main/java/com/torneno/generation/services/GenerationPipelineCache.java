package com.torneno.generation.services;

import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;

import java.io.Serializable;

/**
 * The interface to cache generation related information
 */
public interface GenerationPipelineCache {

    /**
     * Adds the given pipeline invocation to the cache.
     *
     * @throws PipelineException when the given task is invalid
     */
    void putPipelineInvocation(PipelineInvocation pipelineInvocation) throws PipelineException;

    /**
     * Adds the given pipeline invocation to the cache.
     * If the given task is already in a terminal state, this method will try to fetch the task in case it contains
     * error code name that should not be erased.
     *
     * @throws PipelineException when the given task is invalid
     * @return The pipeline invocation stored in the cache, or the input if the cache and input do not contain error codes
     */
    PipelineInvocation putPipelineInvocationWithCheckForTerminalStatus(
            PipelineInvocation pipelineInvocation,
            boolean removePriorTerminal) throws PipelineException;

    /**
     * Gets a pipeline invocation by its task id. Returns null when the task id does not exist.
     *
     * @throws PipelineException when the given taskId is invalid
     */
    PipelineInvocation getPipelineInvocation(Serializable taskId) throws PipelineException;

    /**
     * Removes the pipeline invocation from the cache when the given task id exists
     *
     * @throws PipelineException when the given taskId is invalid
     */
    void removePipelineInvocation(Serializable taskId) throws PipelineException;

    /**
     * Removes all tasks and related information from the cache
     */
    void clear();
}
