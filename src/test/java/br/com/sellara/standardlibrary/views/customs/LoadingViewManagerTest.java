/*
 * Checks LoadingViewManager against a bare FrameLayout. show adds exactly one child, and the text
 * and colour setters change that child in place. hide removes it, and repeating show or hide
 * changes nothing.
 */
package br.com.sellara.standardlibrary.views.customs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellara.videosengracadoswhatsapptopbr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewManagerTest {

    @Test
    public void showsOnceWithItsTextAndColoursAndHides() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        LoadingViewManager loading = new LoadingViewManager(context, parent, R.string.videos_loading);

        loading.show();
        // A second show must not add a second view, so the child count stays at 1.
        loading.show();
        assertEquals(1, parent.getChildCount());
        // The TextView is looked up once and checked again after the setters. This shows that the
        // setters change the view already shown rather than replacing it.
        TextView text = (TextView) parent.findViewById(R.id.loading_text);
        assertEquals("Loading videos…", text.getText().toString());

        loading.setText(R.string.more_videos);
        loading.setTextColor(Color.RED);
        loading.setBackgroundColor(Color.BLUE);
        assertEquals("More videos", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        // The background colour is set on the added child view, not on the parent passed in.
        assertEquals(Color.BLUE, ((ColorDrawable) parent.getChildAt(0).getBackground()).getColor());

        loading.hide();
        // Calling hide again must not throw, and it leaves the parent empty.
        loading.hide();
        assertEquals(0, parent.getChildCount());
    }
}
