/*
 * Resolves the manifest's launcher activity, follows the intent it starts into the player, and
 * paints the player's window into a bitmap saved as PNG. Native graphics mode is what makes that
 * drawing produce real pixels.
 */
package com.branelin.ringtones.gurubaniringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

// Starts the app as a phone's launcher does and shows what it shows: `mvn -B test -Dtest=RunApp`.
// It prints the title and writes the screen to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        // The device's decoder: every sound is a second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo icon = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity start = Robolectric.buildActivity(Class.forName(icon.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // Builds the class the forwarded intent names, not MainActivity directly, so whatever
        // StartActivity targets is what gets shown.
        Activity player = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Drains posted work so the title and first page are in place before drawing.
        shadowOf(player.getMainLooper()).idle();

        System.out.println("Title shown: " + ((TextView) player.findViewById(R.id.textTitle)).getText());
        View screen = player.getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
