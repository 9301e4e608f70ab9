package com.torneno.generation.services;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;

import java.io.Serializable;
import java.util.concurrent.Future;

/**
 * Represents generation pipeline controller to interact with Appian generation pipelines,
 * allowing to create and operate directly with the pipelines
 */
public interface GenerationPipelineController {

    /**
     * Returns the status of the task enqueued with the given task id
     */
    PipelineStatus getPipelineStatusByTaskId(Serializable taskId);

    /**
     * Executes a {@link PipelineInvocation} with the checks ensuring a valid task is enqueued
     */
    Future<? extends PipelineData<?, ?>> executeTaskWithCheck(PipelineInvocation pipelineInvocation);

    /**
     * Save the given task in the cache using the given task id as key
     */
    PipelineInvocation cacheTaskWithCheck(
            PipelineInvocation pipelineInvocation,
            boolean removePriorTerminal) throws PipelineException;

    /**
     * Executes the {@link PipelineInvocation} and returns the {@link Future} representing
     * the processing result
     */
    Future<? extends PipelineData<?, ?>> executeTask(PipelineInvocation pipelineInvocation);

    /**
     * Executes the {@link PipelineInvocation} and returns the {@link Future} representing
     * the processing result.
     * Waits for the generation to finish and saves the generation in the cache
     */
    Future<? extends PipelineData<?, ?>> executeTaskAndWait(PipelineInvocation pipelineRequestTask);

    /**
     * Checks if generation for a given {@link PipelineInvocation#getTaskId()}
     * is enqueued and ready to be processed
     *
     * @param taskId - taskId of the {@link PipelineInvocation}
     * @return true if given generation task is enqueued and ready to be processed
     */
    boolean canProceed(Serializable taskId);

    /**
     * Executes an action as the user defined internal user
     * @param action - action
     * @param data - action data
     * @return future that can be used to capture the pipeline response
     * @param <T> - data type this action can be executed on
     */
    <T extends PipelineData<?, ?>> Future<? extends PipelineData<?, ?>> executeActionAsUser(
            PipelineAction<T, ?> action,
            T data);
}
