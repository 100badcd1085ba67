// Stand-in for NeoForge's RegisterRenderPipelinesEvent: mod-bus event collecting the pipelines a mod uses.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class RegisterRenderPipelinesEvent extends Event {
    private final List<RenderPipeline> pipelines = new ArrayList<>();

    public void registerPipeline(RenderPipeline pipeline) {
        pipelines.add(pipeline);
    }
}
