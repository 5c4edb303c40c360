// Stand-in for Sceneform's ModelRenderable (Sceneform is not served and renders natively): holds
// what it was made of, a model source or a shape, and draws nothing; the model file is not read.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import com.google.ar.sceneform.math.Vector3;

import java.util.concurrent.CompletableFuture;

public class ModelRenderable {
    final Uri mSource;
    final Vector3 mSize;
    final Vector3 mCenter;
    final Material mMaterial;

    ModelRenderable(Uri source, Vector3 size, Vector3 center, Material material) {
        mSource = source;
        mSize = size;
        mCenter = center;
        mMaterial = material;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Uri mSource;

        public Builder setSource(Context context, Uri source) {
            mSource = source;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            return CompletableFuture.completedFuture(new ModelRenderable(mSource, null, null, null));
        }
    }
}
