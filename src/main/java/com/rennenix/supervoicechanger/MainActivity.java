/*
 * Builds the launcher grid of fifteen ImageViews, one per drawable ima1 to ima15, in the effects
 * GridLayout; tapping one opens RecordActivity with that icon's name as the name_image extra.
 */
package com.rennenix.supervoicechanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * Launcher: shows the effect icons ima1 to ima15; a tap opens RecordActivity with the
 * "name_image" extra set to that icon's name.
 */
public class MainActivity extends Activity {
    private static final int EFFECT_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        GridLayout effects = findViewById(R.id.effects);

        for (int i = 1; i <= EFFECT_COUNT; i++) {
            // Kept final so the listener captures this iteration's name; with i = 7 a tap sends
            // "ima7".
            final String imageName = "ima" + i;
            ImageView icon = new ImageView(this);
            // Looks the drawable up by name at run time, so each name needs a matching drawable;
            // getIdentifier returns 0 when none exists.
            icon.setImageResource(getResources().getIdentifier("drawable/" + imageName, null, getPackageName()));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                    intent.putExtra("name_image", imageName);
                    startActivity(intent);
                }
            });
            effects.addView(icon);
        }
    }
}
