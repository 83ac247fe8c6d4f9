package com.vallenix.gradepro;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.vallenix.gradepro.utils.Constants;

import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Robolectric creates this in place of GradeApplication. It makes up what Robolectric lacks and a device has:
 * one external storage folder for the whole run (Constants.localFilePath is read once), SoLoader's library folder,
 * and Fresco's native memory (kept in Java here).
 */
public class TestGradeApplication extends GradeApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.localFilePath));
        SoLoader.setInTestMode();
        super.onCreate();
        // initialized again (Fresco only warns), now with Java memory
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
