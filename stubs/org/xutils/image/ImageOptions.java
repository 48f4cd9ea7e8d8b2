/* Replacement for xUtils 3's ImageOptions (not served by any registry): how x.image() shows an
   image; defaults as in xUtils 3 (RGB_565, CENTER_CROP for the image, CENTER_INSIDE for the
   loading and failure drawables). */
package org.xutils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds only the loading and failure drawables, bitmap config, circle flag and image scale type;
 * the placeholder scale type is fixed at CENTER_INSIDE here, whereas xUtils 3's builder lets a
 * caller set it.
 */
public class ImageOptions {
    private int loadingDrawableId;
    private int failureDrawableId;
    private Bitmap.Config config = Bitmap.Config.RGB_565;
    private boolean circular;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public boolean isCircular() {
        return circular;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public ImageView.ScaleType getPlaceholderScaleType() {
        return ImageView.ScaleType.CENTER_INSIDE;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
