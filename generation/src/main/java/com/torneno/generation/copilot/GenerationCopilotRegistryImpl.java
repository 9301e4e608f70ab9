package com.torneno.generation.copilot;

import com.torneno.generation.errors.PipelineException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the {@link GenerationCopilotRegistry} interface
 */
public class GenerationCopilotRegistryImpl implements GenerationCopilotRegistry {

    private final Map<String, GenerationCopilot> copilotRegistry;

    /**
     * Construct an instance of GenerationCopilotRegistryImpl
     */
    public GenerationCopilotRegistryImpl() {
        this.copilotRegistry = new ConcurrentHashMap<>();
    }

    /**
     * @param copilotId {@link String}
     * @return {@link GenerationCopilot}
     */
    @Override
    public GenerationCopilot getGenerationCopilotById(String copilotId) {
        return copilotRegistry.get(copilotId);
    }

    /**
     * Registers Generation Copilot in copilotRegistry
     * @param copilot {@link GenerationCopilot}
     * @throws PipelineException {@link PipelineException}
     */
    @Override
    public void registerCopilot(GenerationCopilot copilot) throws PipelineException {
        // A copilot without an ID cannot be keyed in the registry, so it is rejected up front.
        if (copilot == null || copilot.copilotId() == null) {
            throw new PipelineException("Invalid copilot or missing copilot ID.", PipelineException.COPILOT_ERROR);
        }
        // The check and the put are one atomic step, so registration never replaces an existing
        // entry; a duplicate ID raises a COPILOT_ERROR instead, even when two threads race.
        if (copilotRegistry.putIfAbsent(copilot.copilotId(), copilot) != null) {
            throw new PipelineException("Copilot with ID '" + copilot.copilotId() + "' is already registered.", PipelineException.COPILOT_ERROR);
        }
    }
}
