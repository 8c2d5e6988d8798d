/*
 * Checks the launcher under Robolectric: it counts the icons, taps one, then follows the started
 * intent into RecordActivity and checks that screen shows the same drawable.
 */
package com.rennenix.supervoicechanger;

import android.content.Intent;
import android.widget.GridLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingAnEffectOpensRecordActivityShowingIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout effects = main.findViewById(R.id.effects);
        assertEquals(15, effects.getChildCount());

        // Child 6 is the seventh icon because the loop adds ima1 first, so the extra must read
        // ima7.
        effects.getChildAt(6).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ima7", intent.getStringExtra("name_image"));

        // RecordActivity is built from the very intent MainActivity started, so the extra arrives
        // unchanged.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        ImageView icon = record.findViewById(R.id.iv_effect);
        assertEquals(R.drawable.ima7, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
