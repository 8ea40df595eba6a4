/*
 * Feeds synthetic flings straight into GestureManager.onFling and records which listener callback
 * fires for each one. Both the return value of every fling and the order of the callbacks are
 * checked.
 */
package br.com.sellara.standardlibrary.views.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {
    private final List<String> gestures = new ArrayList<String>();
    private final GestureManager manager = new GestureManager(RuntimeEnvironment.getApplication(), new IChangeGestureListener() {
        public void onRightToLeftGesture() {
            gestures.add("left");
        }

        public void onLeftToRightGesture() {
            gestures.add("right");
        }
    });

    /**
     * Builds a down event at (x1, y1) at 0 ms and an up event at (x2, y2) at 100 ms. The y
     * velocity is always 0.
     */
    private boolean fling(float x1, float y1, float x2, float y2, float velocityX) {
        return manager.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0), velocityX, 0);
    }

    @Test
    public void horizontalFlingsPastTheThresholdsReachTheListener() {
        // Traced cases: 150 px left with 50 px drift at velocity -500 is accepted as "left"; 200
        // px right at 201 is accepted as "right". Rejected are 300 px left with 260 px vertical
        // drift, 120 px left, and 300 px right at velocity 200.
        assertTrue(fling(400, 100, 250, 150, -500));
        assertTrue(fling(100, 100, 300, 100, 201));
        assertFalse(fling(400, 100, 100, 360, -500));
        assertFalse(fling(400, 100, 280, 100, -500));
        assertFalse(fling(400, 100, 100, 100, 200));
        assertEquals(Arrays.asList("left", "right"), gestures);
    }
}
