/*
 * Hands the launch straight on to MainActivity and finishes at once, so back from the player never
 * lands on this empty screen.
 */
package com.branelin.ringtones.gurubaniringtones;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The launcher's entry: opens the player at the first item, which MainActivity reads from "image".
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra("image", 0));
        finish();
    }
}
