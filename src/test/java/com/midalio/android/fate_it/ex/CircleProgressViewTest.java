/*
 * Measures a CircleProgressView at 200 by 100 pixels with progress 50, draws it onto a Robolectric
 * canvas that records its draw calls, and checks the bounding oval of the first arc.
 */
package com.midalio.android.fate_it.ex;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressViewTest {

    @Test
    public void thePieIsCentredInAWideView() {
        CircleProgressView view = new CircleProgressView(RuntimeEnvironment.getApplication());
        view.setProgress(50);
        view.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(100, EXACTLY));
        Canvas canvas = new Canvas();
        view.draw(canvas);
        // The pie uses the shorter side, 100, and is centred across the width: (200 - 100) / 2 =
        // 50 gives left 50 and right 150.
        assertEquals(new RectF(50, 0, 150, 100), shadowOf(canvas).getDrawnArc(0).oval);
    }
}
