package com.torneno.generation.services;

import com.torneno.generation.data.PipelineData;
import com.torneno.generation.pipeline.PipelineInvocation;

import java.util.concurrent.Future;

/**
 * Responsible for executing generation tasks on the generator.
 */
public interface GenerationPipelineExecutor<T extends Future<PipelineData<?, ?>>> {

    /**
     * Determines if the current ThreadPool Executor will execute or reject the generation task.
     *
     * @param pipelineInvocation the generation task to execute
     * @return {@link Future} generation task to be executed
     */
    T execute(
            PipelineInvocation pipelineInvocation);

    /**
     * Caches the given {@code pipelineInvocation} and executes it.
     *
     * @param pipelineInvocation to save in the cache
     * @return {@link Future} generation task to be executed
     */
    T cacheAndExecute(
            PipelineInvocation pipelineInvocation);

    /**
     * Determines if the thread pool is inactive.
     *
     * @return true if the thread pool is inactive, false otherwise
     */
    boolean isThreadPoolInactive();

    /**
     * Gets the current count of active generation requests.
     * @return the number of active generation requests
     */
    int getActiveGenerationsCount();
}
