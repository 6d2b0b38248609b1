/*
 * Writes a noisy 2400 × 1600 PNG and compresses it with AuthenticaionActivity's maxFileSize and
 * maxImageWidth. It then opens the output path with ImageIO and checks that it is a separate file,
 * scaled down and no larger than maxFileSize, and that the input file keeps its length.
 */
package me.nereo.multi_image_selector.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midalio.android.fate_it.ui.mine.AuthenticaionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Compresses as AuthenticaionActivity does for an ID photo, and answers the first output or the failure. */
    private Object[] compress(File image) {
        a config = new a.a_2().a(AuthenticaionActivity.maxFileSize).b(AuthenticaionActivity.maxImageWidth).a();
        ArrayList<e_2> images = new ArrayList<>();
        images.add(e_2.a(image.getPath()));
        // This is a one-element array because the anonymous callback can only capture effectively
        // final locals. It ends up holding either list.get(0).a() or a String[] wrapping the
        // message, and the caller tells the two apart by type.
        Object[] result = new Object[1];
        new c_2(config, images, new b_2() {
            @Override
            public void a(ArrayList<e_2> list) {
                result[0] = list.get(0).a();
            }

            @Override
            public void a(ArrayList<e_2> list, String message) {
                result[0] = new String[]{message};
            }
        }).a();
        // The array is read as soon as a() returns, so the callback must already have run by then.
        // If it has not, result[0] is null and the test's instanceof check fails.
        return result;
    }

    @Test
    public void photoIsWrittenAsASmallerCopy() throws Exception {
        BufferedImage photo = new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB);
        // Seed 1 sets the same pixels on every run. Only every fourth pixel of every fourth row is
        // set; the rest stay black.
        Random random = new Random(1);
        for (int y = 0; y < 1600; y += 4) {
            for (int x = 0; x < 2400; x += 4) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        File original = folder.newFile("id.png");
        ImageIO.write(photo, "png", original);
        long originalSize = original.length();

        Object out = compress(original)[0];
        assertTrue(String.valueOf(out), out instanceof String);
        File compressed = new File((String) out);
        BufferedImage written = ImageIO.read(compressed);
        // 1080 × 720 keeps the 3:2 shape of 2400 × 1600 (1080 / 1.5 = 720).
        assertEquals(1080, written.getWidth());
        assertEquals(720, written.getHeight());
        assertTrue(compressed.length() <= AuthenticaionActivity.maxFileSize);
        assertEquals(originalSize, original.length());
        compressed.delete();
    }
}
