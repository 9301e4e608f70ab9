/*
 * Holds GenerationPipeline instances in a concurrent map keyed by pipeline id and answers lookups
 * by id, purpose, target class or interactivity. Each query other than the id lookup scans every
 * registered pipeline and collects the matches into a new set.
 */
package com.torneno.generation.services;

import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.PipelinePurpose;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class GenerationPipelineRegistryImpl implements GenerationPipelineRegistry {

  private final ConcurrentHashMap<Serializable, GenerationPipeline<?>> pipelineMap = new ConcurrentHashMap<>();

  public void registerPipeline(GenerationPipeline<?> pipeline) {
    // The id becomes the map key, and ConcurrentHashMap rejects null keys, so both are checked up
    // front.
    if (pipeline == null || pipeline.getPipelineId() == null) {
      throw new IllegalArgumentException("GenerationPipeline and its 'id' cannot be null.");
    }
    // Registering another pipeline with the same id replaces the earlier one.
    pipelineMap.put(pipeline.getPipelineId(), pipeline);
  }

  public GenerationPipeline<?> getPipelineById(Serializable pipelineId) {
    // Returns null when no pipeline has this id.
    return pipelineMap.get(pipelineId);
  }

  public Set<GenerationPipeline<?>> getPipelinesByPurpose(PipelinePurpose purpose) {
    return pipelineMap.values().stream()
        .filter(pipeline -> pipeline.getPipelinePurpose() == purpose)
        .collect(Collectors.toSet());
  }

  public Set<GenerationPipeline<?>> getPipelinesByTargetClass(Class<?> targetClass) {
    return pipelineMap.values().stream()
        .filter(pipeline -> pipeline.getTargetClasses().contains(targetClass))
        .collect(Collectors.toSet());
  }

  public Set<GenerationPipeline<?>> getInteractivePipelines() {
    return pipelineMap.values().stream()
        .filter(GenerationPipeline::isInteractive)
        .collect(Collectors.toSet());
  }

}
