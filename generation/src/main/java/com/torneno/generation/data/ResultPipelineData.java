/*
 * Pipeline data that also carries a PipelineStatus, marking the output of a finished run.
 */
package com.torneno.generation.data;

import com.torneno.generation.pipeline.PipelineStatus;

import java.io.Serializable;

public class ResultPipelineData<V, D> extends AbstractPipelineData<V, D> {
  private final PipelineStatus pipelineStatus;

  @SuppressWarnings("ConstantConditions")
  public ResultPipelineData(
      V contentData,
      D bizData,
      Serializable pipelineId,
      Serializable taskId,
      PipelineStatus pipelineStatus) {
    super(contentData, bizData, pipelineId, taskId);
    this.pipelineStatus = pipelineStatus;
  }

  public final PipelineStatus getPipelineStatus() {
    return pipelineStatus;
  }

  /**
   * Leaves any ResultPipelineData, including a FAILED ErrorPipelineData, unchanged; other data,
   * say a LongPipelineData holding 5L, is copied into a new ResultPipelineData with content 5L,
   * the same ids and status COMPLETED.
   */
  public static PipelineData<?, ?> finalizePipelineData(final PipelineData<?, ?> pipelineData) {
    if (pipelineData instanceof ResultPipelineData<?, ?>) {
      return pipelineData;
    }

    return new ResultPipelineData<>(
        pipelineData.getContent(),
        pipelineData.getBusinessData(),
        pipelineData.getPipelineId(),
        pipelineData.getTaskId(),
        PipelineStatus.COMPLETED
    );
  }
}
