package com.torneno.generation.services;

import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.PipelinePurpose;

import java.io.Serializable;
import java.util.Set;

/**
 * Registry for managing generation pipelines
 */
public interface GenerationPipelineRegistry {

    /**
     * Registers a pipeline with the registry
     *
     * @param pipeline The pipeline to register
     */
    void registerPipeline(GenerationPipeline<?> pipeline);

    /**
     * Gets a pipeline by its ID
     *
     * @param pipelineId The ID of the pipeline to get
     * @return The pipeline with the specified ID
     */
    GenerationPipeline<?> getPipelineById(Serializable pipelineId);

    /**
     * Gets all pipelines with the specified purpose
     *
     * @param purpose The purpose to filter by
     * @return A set of pipelines with the specified purpose
     */
    Set<GenerationPipeline<?>> getPipelinesByPurpose(PipelinePurpose purpose);

    /**
     * Gets all pipelines for the specified target class
     *
     * @param targetClass The target class to filter by
     * @return A set of pipelines for the specified target class
     */
    Set<GenerationPipeline<?>> getPipelinesByTargetClass(Class<?> targetClass);

    /**
     * Gets all pipelines that are marked as interactive
     *
     * @return A set of interactive pipelines
     */
    Set<GenerationPipeline<?>> getInteractivePipelines();
}
