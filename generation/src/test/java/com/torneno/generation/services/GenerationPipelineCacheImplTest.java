/*
 * Tests GenerationPipelineCacheImpl over an in-memory Cache. Each test gets a fresh cache and a
 * pipeline cache wrapped around it, stores tasks made by TestServices.task, and checks what comes
 * back by task id. The tests cover plain put, get, remove and clear. They also cover the checked
 * put, which keeps a FAILED entry from being replaced, and the GP_006 error raised when a task
 * cannot be written to or read from the underlying cache.
 */
package com.torneno.generation.services;

import static com.torneno.generation.services.TestServices.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.cache.Cache;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.generation.pipeline.SerializablePipelineInvocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenerationPipelineCacheImplTest {

  /**
   * Shared with pipelineCache so a test can plant raw entries that bypass the wrapper, as the
   * unreadable-entry test does with a byte array.
   */
  private final Cache cache = new Cache();
  private final GenerationPipelineCacheImpl pipelineCache = new GenerationPipelineCacheImpl(cache);

  @Test
  void putGetRemoveAndClear() throws Exception {
    // Stored already FAILED with an error code, so the read-back shows that status and code
    // survive the round trip.
    PipelineInvocation task = task("first", () -> null).copyWithNewStatus(PipelineStatus.FAILED, "GP_003");
    pipelineCache.putPipelineInvocation(task);
    pipelineCache.putPipelineInvocation(task("second", () -> null));

    PipelineInvocation copy = pipelineCache.getPipelineInvocation("first");
    // The read returns a different object from the one put, yet the fields compared next must
    // still match.
    assertNotSame(task, copy);
    assertEquals("first", copy.getTaskId());
    assertEquals(PipelineStatus.FAILED, copy.getStatus());
    assertEquals("GP_003", copy.getErrorCodeName());
    // An unknown id gives null rather than an error.
    assertNull(pipelineCache.getPipelineInvocation("absent"));

    pipelineCache.removePipelineInvocation("first");
    assertNull(pipelineCache.getPipelineInvocation("first"));
    // clear drops every entry, so the second task, never removed on its own, is gone too.
    pipelineCache.clear();
    assertNull(pipelineCache.getPipelineInvocation("second"));
  }

  @Test
  void putWithCheckNeverOverwritesATerminalEntry() throws Exception {
    PipelineInvocation requested = task("task", () -> null);
    // With no entry stored yet, the checked put stores the task and hands back the same instance.
    assertSame(requested, pipelineCache.putPipelineInvocationWithCheckForTerminalStatus(requested, false));
    PipelineInvocation failed = requested.copyWithNewStatus(PipelineStatus.FAILED, "GP_003");
    // A REQUESTED entry may be replaced, here by its FAILED copy, which is returned as is.
    assertSame(failed, pipelineCache.putPipelineInvocationWithCheckForTerminalStatus(failed, false));

    // Once FAILED is stored, a COMPLETED copy is refused: the call returns the stored FAILED entry
    // with its GP_003 code, and the cache keeps it.
    PipelineInvocation kept = pipelineCache.putPipelineInvocationWithCheckForTerminalStatus(
        requested.copyWithNewStatus(PipelineStatus.COMPLETED, null), false);
    assertEquals(PipelineStatus.FAILED, kept.getStatus());
    assertEquals("GP_003", kept.getErrorCodeName());
    assertEquals(PipelineStatus.FAILED, pipelineCache.getPipelineInvocation("task").getStatus());

    // With the boolean set to true, the call still reports the stored FAILED entry but leaves no
    // entry for the id afterwards.
    assertEquals(PipelineStatus.FAILED, pipelineCache.putPipelineInvocationWithCheckForTerminalStatus(requested, true).getStatus());
    assertNull(pipelineCache.getPipelineInvocation("task"));
  }

  @Test
  void aTaskThatCannotBeSerializedOrReadIsACacheError() {
    // An ArrayList holding a plain Object cannot be Java-serialized, because Object is not
    // Serializable, so the put fails.
    ArrayList<Object> unserializableId = new ArrayList<>(List.of(new Object()));
    PipelineInvocation task = new SerializablePipelineInvocation(unserializableId, "action", "task", 0L, PipelineStatus.REQUESTED, null);
    // Bytes written straight to the backing cache are not a stored task, so reading them fails.
    cache.fastPut("unreadable", new byte[] {1, 2, 3});

    PipelineException notCached = assertThrows(PipelineException.class, () -> pipelineCache.putPipelineInvocation(task));
    PipelineException notRead = assertThrows(PipelineException.class, () -> pipelineCache.getPipelineInvocation("unreadable"));

    // Both failures surface as a PipelineException with code GP_006 rather than as a raw
    // serialization error.
    assertEquals("GP_006", notCached.getErrorCode().getErrorCodeName());
    assertEquals("GP_006", notRead.getErrorCode().getErrorCodeName());
  }
}
