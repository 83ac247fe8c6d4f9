package com.vallenix.gradepro;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric creates this in place of GradeApplication. It makes up what Robolectric lacks and a device has:
 * SoLoader's library folder, and Fresco's native memory (kept in Java here).
 */
public class TestGradeApplication extends GradeApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        super.onCreate();
    }
}
