package me.nereo.multi_image_selector.d;

/** Stand-in for the image selector's image to compress (kept under its obfuscated names): its path and its compressed copy's path. */
public class e_2 {
    final String path;
    String compressPath;

    private e_2(String path) {
        this.path = path;
    }

    /** The image at path. */
    public static e_2 a(String path) {
        return new e_2(path);
    }

    /** The compressed copy's path, once compressed. */
    public String a() {
        return compressPath;
    }
}
