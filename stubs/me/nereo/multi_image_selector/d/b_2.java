package me.nereo.multi_image_selector.d;

import java.util.ArrayList;

/** Stand-in for the image selector's compress listener (kept under its obfuscated names): success, or failure with a message. */
public interface b_2 {
    void a(ArrayList<e_2> images);

    void a(ArrayList<e_2> images, String message);
}
