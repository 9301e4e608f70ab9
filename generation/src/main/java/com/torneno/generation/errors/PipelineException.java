package com.torneno.generation.errors;

/**
 * Checked exception carrying an error code; constructors without an explicit code use
 * GENERIC_ERROR.
 */
public class PipelineException extends Exception {
  /**
   * Each code is a lambda, so compare codes by getErrorCodeName rather than by identity across
   * instances.
   */
  public static final PipelineErrorCode GENERIC_ERROR = () -> "GP_000";            // For unclassified errors
  public static final PipelineErrorCode PROMPT_GENERATION_ERROR = () -> "GP_001";  // For errors during prompt generation
  public static final PipelineErrorCode LLM_ERROR = () -> "GP_002";                // For errors during retrieving LLM responses
  public static final PipelineErrorCode VALIDATION_ERROR = () -> "GP_003";         // For errors during validation
  public static final PipelineErrorCode SAVE_ERROR = () -> "GP_004";               // For errors during objects saving
  public static final PipelineErrorCode ASYNC_TASK_ERROR = () -> "GP_005";         // For async task issues
  public static final PipelineErrorCode CACHE_ERROR = () -> "GP_006";              // For cache issues
  public static final PipelineErrorCode COPILOT_ERROR = () -> "GP_007";            // For issues with copilot execution
  public static final PipelineErrorCode OBSERVER_ERROR = () -> "GP_008";           // For pipelines that terminate due to an observer exception

  private final PipelineErrorCode errorCode;

  public PipelineException() {
    this(null, null, GENERIC_ERROR);
  }

  public PipelineException(String message) {
    this(message, null, GENERIC_ERROR);
  }

  public PipelineException(Throwable error) {
    // The message is taken from the cause, so a null cause throws here.
    this(error.getMessage(), error, GENERIC_ERROR);
  }

  public PipelineException(String message, Throwable error) {
    this(message, error, GENERIC_ERROR);
  }

  public PipelineException(String message, PipelineErrorCode errorCode) {
    this(message, null, errorCode);
  }

  /**
   * The error code is stored as given and may be null.
   */
  public PipelineException(String message, Throwable error, PipelineErrorCode errorCode) {
    super(message, error);
    this.errorCode = errorCode;
  }

  public PipelineErrorCode getErrorCode() {
    return errorCode;
  }
}
