/*
 * Immutable holder for one pipeline step's content, its business data and the pipeline and task
 * ids, set once in the constructor.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public abstract class AbstractPipelineData<V, D> implements PipelineData<V, D> {
  private final V contentData;
  private final D bizData;
  private final Serializable pipelineId;
  private final Serializable taskId;

  protected AbstractPipelineData(V contentData, D bizData, Serializable pipelineId, Serializable taskId) {
    this.contentData = contentData;
    this.bizData = bizData;
    this.pipelineId = pipelineId;
    this.taskId = taskId;
  }

  /**
   * All four getters are final, so every subclass reports exactly the values given at
   * construction.
   */
  @Override
  public final V getContent() {
    return contentData;
  }

  @Override
  public final D getBusinessData() {
    return bizData;
  }

  @Override
  public final Serializable getPipelineId() {
    return pipelineId;
  }

  @Override
  public final Serializable getTaskId() {
    return taskId;
  }
}
