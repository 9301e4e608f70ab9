/*
 * Pipeline data whose content is a single Long id, with null business data.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public class LongPipelineData extends AbstractPipelineData<Long, Void> {
  public LongPipelineData(Long objectId, Serializable pipelineId, Serializable taskId) {
    super(objectId, null, pipelineId, taskId);
  }
}
