/*
 * Keeps PipelineInvocation objects in a distributed Cache under their task id, storing each one as
 * Java-serialized bytes and deserializing it again on read. Both put methods end in cacheTask. The
 * checked put first reads the current entry through getPipelineInvocation and will not overwrite
 * an entry whose status is terminal. Failures in serialization, deserialization, reading or
 * removal are logged and rethrown as PipelineException with CACHE_ERROR. clear has no such
 * wrapping.
 */
package com.torneno.generation.services;

import static com.torneno.generation.errors.PipelineException.CACHE_ERROR;

import com.torneno.cache.Cache;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineInvocation;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerationPipelineCacheImpl implements GenerationPipelineCache {

  private static final Logger LOG = LoggerFactory.getLogger(GenerationPipelineCacheImpl.class);

  /**
   * Passed by the Spring config to the cache factory to get the backing Cache; it is
   * package-private so that config can read it.
   */
  static final String GENERATION_CACHE_KEY = "appian/cache/jcs-suggestionsGeneration-config.ccf";

  private final Cache distributedCache;

  public GenerationPipelineCacheImpl(Cache distributedCache) {
    this.distributedCache = distributedCache;
  }

  @Override
  public void putPipelineInvocation(final PipelineInvocation task) throws PipelineException {
    // The guard skips evaluating getStatus().name() for the log arguments when debug logging is
    // off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Caching GenerationPipelineTask with the task id '{}' and the status '{}'", task.getTaskId(), task.getStatus().name());
    }
    cacheTask(task);
  }

  @Override
  public PipelineInvocation putPipelineInvocationWithCheckForTerminalStatus(
      final PipelineInvocation task,
      final boolean removePriorTerminal) throws PipelineException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Checking and caching GenerationPipelineTask with the task id '{}' and the status '{}'", task.getTaskId(), task.getStatus());
    }
    // This check and the put in cacheTask are two separate cache calls.
    PipelineInvocation cachedTask = getPipelineInvocation(task.getTaskId());
    // A terminal entry wins over the incoming task whatever the new task's status is, and the new
    // task is not stored.
    if (cachedTask != null && cachedTask.getStatus().isTerminal()) {
      if (removePriorTerminal) {
        removePipelineInvocation(task.getTaskId());
      }
      LOG.warn(
          "Cannot cache the task with the status '{}' when the cache task with the task id '{}' has the terminal status '{}'.",
          task.getStatus(), task.getTaskId(), cachedTask.getStatus());
      // The cached terminal invocation is returned even when it has just been removed, so the
      // caller sees why its task was refused. After removal, the next call with the same id finds
      // no entry and caches normally.
      return cachedTask;
    }
    cacheTask(task);
    return task;
  }

  /**
   * Serializes and caches the given task. The Generation Pipeline Task data must be Serializable.
   *
   * @param task the task to cache
   * @throws PipelineException the exception
   */
  private void cacheTask(final PipelineInvocation task) throws PipelineException {
    // Both streams are closed by try-with-resources whether or not the write succeeds.
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(outputStream)) {
      oos.writeObject(task);
      // The flush pushes ObjectOutputStream's buffered data into outputStream before toByteArray
      // reads it; without it the stored bytes could be incomplete.
      oos.flush();
      // The task id is the key, so a later put for the same id replaces the earlier bytes.
      distributedCache.fastPut(task.getTaskId(), outputStream.toByteArray());
    } catch (IOException e) {
      String errorMessage = "Failed to cache GenerationPipelineTask with the task id '" + task.getTaskId() + "' and the status '"
          + task.getStatus().name() + "'";
      LOG.error(errorMessage, e);
      throw new PipelineException(errorMessage, e, CACHE_ERROR);
    }
  }

  @Override
  public PipelineInvocation getPipelineInvocation(final Serializable taskId) throws PipelineException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Fetching GenerationPipelineTask by the task id '{}'", taskId);
    }
    try {
      // The cast throws ClassCastException if the entry is not a byte array. The catch below turns
      // that into a PipelineException.
      byte[] serializedData = (byte[]) distributedCache.get(taskId);
      if (serializedData == null) {
        // A missing entry gives null, not an exception.
        return null;
      } else {
        return deserializeTask(serializedData);
      }
    } catch (Exception e) {
      String errorMessage = "Failed to fetch GenerationPipelineTask by the task id '" + taskId + "'";
      LOG.error(errorMessage, e);
      throw new PipelineException(errorMessage, e, CACHE_ERROR);
    }
  }

  @SuppressFBWarnings("OBJECT_DESERIALIZATION")
  private PipelineInvocation deserializeTask(final byte[] serializedData) throws IOException, ClassNotFoundException {
    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(serializedData);
        ObjectInputStream ois = new ObjectInputStream(inputStream)) {
        // A stream holding some other type fails this cast with ClassCastException, which is
        // wrapped by the caller.
        return (PipelineInvocation) ois.readObject();
      }
  }

  public void removePipelineInvocation(final Serializable taskId) throws PipelineException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Removing GenerationPipelineTask by the task id '{}'", taskId);
    }
    try {
      distributedCache.remove(taskId);
    } catch (Exception e) {
      String errorMessage = "Failed to remove GenerationPipelineTask by the task id '" + taskId + "'";
      LOG.error(errorMessage, e);
      throw new PipelineException(errorMessage, e, CACHE_ERROR);
    }
  }

  public void clear() {
    // Drops every cached invocation; exceptions from the cache propagate unwrapped.
    distributedCache.clear();
  }
}
