package com.torneno.generation.pipeline;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a pipeline that processes the provided data.
 */
public interface GenerationPipeline<I extends PipelineData<?, ?>> {
  Serializable getPipelineId();

  String getPipelineName();

  String getDescription();

  Set<Class<?>> getTargetClasses();

  PipelinePurpose getPipelinePurpose();

  boolean isInteractive();

  /**
   * Runs the pipeline on input and returns the result with its final status.
   */
  ResultPipelineData<?, ?> execute(I input);
  
  PipelineAction<I, ?> getRequestAction();
}
