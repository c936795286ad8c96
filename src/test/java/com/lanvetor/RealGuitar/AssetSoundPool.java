package com.lanvetor.RealGuitar;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper for the host: Robolectric's SoundPool shadow leaves load(AssetFileDescriptor) out, so
 * this one gives each asset load its own id under the asset's path (wasPathPlayed and
 * notifyPathLoaded then work). It also names MediaPlayer data sources by asset path.
 */
@Implements(SoundPool.class)
public class AssetSoundPool extends ShadowSoundPool {
    private static final Map<Long, String> assetsByOffset = new HashMap<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        return load(assetAt(afd.getStartOffset()), priority);
    }

    /** The asset stored at this offset of the app's resources apk. */
    public static String assetAt(long offset) {
        if (assetsByOffset.isEmpty()) {
            index(RuntimeEnvironment.getApplication().getAssets(), "");
        }
        return assetsByOffset.get(offset);
    }

    /** Lets ShadowMediaPlayer name each file descriptor data source by its asset. */
    public static void nameMediaByAsset() {
        DataSource.setFileDescriptorTransform((fd, offset) -> assetAt(offset));
    }

    private static void index(AssetManager assets, String dir) {
        try {
            for (String name : assets.list(dir)) {
                String path = dir.isEmpty() ? name : dir + "/" + name;
                try (AssetFileDescriptor afd = assets.openFd(path)) {
                    assetsByOffset.put(afd.getStartOffset(), path);
                } catch (IOException e) {
                    index(assets, path);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
