/*
 * Turns a failure into a terminal pipeline result: the PipelineException becomes the content, the
 * status is fixed at FAILED, and business data plus pipeline and task ids are copied from the data
 * that was being processed.
 */
package com.torneno.generation.data;

import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineStatus;

import java.io.Serializable;

public class ErrorPipelineData<D> extends ResultPipelineData<PipelineException, D> {
  public ErrorPipelineData(PipelineException error, D bizData, Serializable pipelineId, Serializable taskId) {
    super(error, bizData, pipelineId, taskId, PipelineStatus.FAILED);
  }

  /**
   * Wraps rootError with the given message and code into a new PipelineException; the input's
   * content is dropped.
   */
  public static <D> ResultPipelineData<?, D> toErrorData(
      final PipelineData<?, D> pipelineData,
      final Exception rootError,
      final String errorMessage,
      final PipelineErrorCode errorCode
  ) {
    final PipelineException pipelineException = new PipelineException(errorMessage, rootError, errorCode);
    return new ErrorPipelineData<>(
        pipelineException,
        pipelineData.getBusinessData(),
        pipelineData.getPipelineId(),
        pipelineData.getTaskId()
    );
  }

  /**
   * Use when the exception already exists, keeping its own error code.
   */
  public static <D> ResultPipelineData<?, D> toErrorData(
      final PipelineData<?, D> pipelineData,
      final PipelineException pipelineException
  ) {
    return new ErrorPipelineData<>(
        pipelineException,
        pipelineData.getBusinessData(),
        pipelineData.getPipelineId(),
        pipelineData.getTaskId()
    );
  }
}
