package com.torneno.generation.pipeline;

import com.torneno.generation.data.PipelineData;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * A PipelineInvocation is a context object for a single run of the pipeline described by
 * {@link GenerationPipeline}. It specifies information including the pipeline ID, the task ID,
 * the action name, the start time and the current status of the invocation.
 */
public interface PipelineInvocation extends Callable<PipelineData<?, ?>>, Serializable {

  /**
   * Invocations are Callable and Serializable so they can be submitted to executors and stored or
   * sent between nodes.
   */
  PipelineInvocation getRootTask();

  Serializable getPipelineId();

  String getActionName();

  @Override
  PipelineData<?, ?> call() throws Exception;

  Serializable getTaskId();

  long getStartTime();

  PipelineStatus getStatus();

  String getErrorCodeName();

  /**
   * Invocations are changed by copying with a new status and error code name rather than by
   * editing in place.
   */
  PipelineInvocation copyWithNewStatus(PipelineStatus pipelineStatus, String errorCodeName);

}
