package me.nereo.multi_image_selector.d;

/**
 * Stand-in for the image selector's compress settings (kept under the obfuscated names its callers
 * use): the largest output file in bytes and the longest output side in pixels.
 */
public class a {
    final int maxSize;
    final int maxPixel;

    private a(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    /** Builds the settings; unset limits are 100 KB and 1200 px. */
    public static class a_2 {
        private int maxSize = 100 * 1024;
        private int maxPixel = 1200;

        /** The largest output file, in bytes. */
        public a_2 a(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /** The longest output side, in pixels. */
        public a_2 b(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public a a() {
            return new a(maxSize, maxPixel);
        }
    }
}
