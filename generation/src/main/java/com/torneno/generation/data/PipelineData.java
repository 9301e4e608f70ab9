/*
 * Read-only view of a pipeline step's content, business data and ids.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public interface PipelineData<V, D> {
  V getContent();

  D getBusinessData();

  Serializable getPipelineId();

  Serializable getTaskId();
}
