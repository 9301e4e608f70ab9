package com.torneno.generation.pipeline;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * AbstractPipelineInvocation is a base class designed to manage an invocation of a pipeline. Beyond holding
 * metadata like the pipeline and task IDs associated with the invocation, it also holds additional metadata
 * about the invocation such as the start time of the invocation and the current status of the invocation.
 * <p>
 * AbstractPipelineInvocation instances can be queried to access the current status of a pipeline's execution.
 */
public abstract class AbstractPipelineInvocation implements PipelineInvocation {
  private static final long serialVersionUID = 1L;
  /**
   * Points to the first invocation of the run, so copies with a new status keep the same root.
   */
  private final PipelineInvocation rootTask;
  private final Serializable pipelineId;
  private final String actionName;
  private final Serializable taskId;
  private final long startTime;
  /**
   * Volatile so a status set by the executing thread is seen by threads polling getStatus.
   */
  private volatile PipelineStatus taskStatus;
  /**
   * Stored as the code name rather than the code object, which keeps the invocation serializable.
   */
  private final String errorCode;

  protected AbstractPipelineInvocation(
      PipelineInvocation rootTask,
      Serializable pipelineId,
      String actionName,
      Serializable taskId,
      long startTime,
      PipelineStatus taskStatus,
      String errorCode
  ) {
    this.rootTask = rootTask;
    this.pipelineId = pipelineId;
    this.actionName = actionName;
    this.taskId = taskId;
    this.startTime = startTime;
    this.taskStatus = taskStatus;
    this.errorCode = errorCode;
  }

  /**
   * Copies ids, action name and start time from the given invocation, so a status change keeps the
   * original start time.
   */
  protected AbstractPipelineInvocation(
      PipelineInvocation rootTask,
      PipelineInvocation originalTask,
      PipelineStatus taskStatus,
      String errorCode
  ) {
    this.rootTask = rootTask;
    this.pipelineId = originalTask.getPipelineId();
    this.actionName = originalTask.getActionName();
    this.taskId = originalTask.getTaskId();
    this.startTime = originalTask.getStartTime();
    this.taskStatus = taskStatus;
    this.errorCode = errorCode;
  }

  @Override
  public PipelineInvocation getRootTask() {
    return rootTask;
  }

  @Override
  public Serializable getPipelineId() {
    return pipelineId;
  }

  @Override
  public String getActionName() {
    return actionName;
  }

  @Override
  public Serializable getTaskId() {
    return taskId;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  /** A Pipeline transitions between progress states as it executes (and then it reaches a terminal state).
   * See {@link PipelineStatus#isTerminal()}.  At any time during execution, the calling application can query the
   * current status which enumerates the states.
   */
  @Override
  public PipelineStatus getStatus() {
    return taskStatus;
  }

  /** As a pipeline progresses through its steps, its status can be updated. */
  protected void setStatus(PipelineStatus taskStatus) {
    this.taskStatus = taskStatus;
  }

  @Override
  public String getErrorCodeName() {
    return errorCode;
  }

  /**
   * Default serialization; the status is written as of the moment of writing.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }
}
