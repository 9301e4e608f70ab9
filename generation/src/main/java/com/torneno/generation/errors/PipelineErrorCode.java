package com.torneno.generation.errors;

/**
 * Pipeline error codes are used to categorize specific errors that can occur during a pipeline execution.
 * The name specifies the error code type and is used for identification and categorization.
 */
public interface PipelineErrorCode {
  /**
   * Returns the code name, for example GP_003 for validation errors.
   */
  String getErrorCodeName();
}
