package com.torneno.generation.services;

import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineException;

import java.util.function.Consumer;

/**
 * Interface for observing generation requests and processing their results.
 *
 * <p>
 * For implementation details, please refer to:
 * <ul>
 *   <li>{@link AbstractGenerationPipelineObserver} - base implementation providing common functionality</li>
 * </ul>
 *
 * @param <T> The type of request context used by the observer
 */
public interface GenerationPipelineObserver<T> {

    /**
     * Executes a pipeline observation process and notifies the observer of the result.
     *
     * @param requestContext the context object containing information needed to create the request task
     * @param observer a callback to be notified when observation completes
     * @throws PipelineException if an error occurs during execution
     */
    void execute(T requestContext, Consumer<PipelineData<?, ?>> observer) throws PipelineException;

    /**
     * Checks if this observer is currently active and should process generation requests.
     *
     * @return true if the observer is active, false otherwise
     */
    default boolean isActive() {
        // Observers are active by default; overriding this to return false makes execute return at
        // once without creating a task, running it, caching anything or calling the observer.
        return true;
    }
}
