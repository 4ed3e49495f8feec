/*
 * Robolectric tests that drive MainActivity as a user would: browsing, playback and the
 * end-of-list restart prompt, setting a ringtone or wallpaper, the ad gate on wallpaper sets, and
 * audio focus. Each test enters through launch(), so MainActivity gets the intent StartActivity
 * builds. It then clicks and drains the main looper before asserting, which lets posted work such
 * as dialog shows and the ad stubs' callbacks finish. setUp resets the statics shared between
 * tests, since they outlive any one test in the JVM.
 */
package com.branelin.ringtones.gurubaniringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branelin.ringtones.jazzyviewpager.JazzyViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests read the audio and app-ops shadows through this context and expect them to hold
     * what MainActivity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The device's decoder: every sound is a second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AdRequest.fill = false;
        RewardedAd.watchedToEnd = false;
    }

    /**
     * setup() takes each activity to resumed; the next intent is read from StartActivity's shadow,
     * so its extras reach MainActivity unchanged.
     */
    private ActivityController<MainActivity> launch() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock; a sound's completion needs
        // idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // A swipe's end, without the slide: the host draws no frames, so a slide would never finish.
    private static void page(Activity a, int item) {
        ((JazzyViewPager) a.findViewById(R.id.jazzy_pager)).setCurrentItem(item, false);
        idle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textTitle)).getText().toString();
    }

    private static int playIcon(Activity a) {
        // Compares the resource the drawable was created from, which tells ic_play from ic_pause
        // without looking at pixels.
        return shadowOf(((ImageButton) a.findViewById(R.id.imageButtonPlay)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog restartDialog() {
        // The title check makes any other latest dialog fail here instead of passing for the
        // restart prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Listen again?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        // Needs a focus request already made, as after a play click.
        return audio().getLastAudioFocusRequest().listener;
    }

    private void denyWriteSettings() {
        // Errors the write-settings app op for this app's uid and package, which the test expects
        // MainActivity to read as no grant.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void launcherIconOpensThePlayerAtTheFirstItem() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The launcher activity is looked up from the manifest, not named, so the test holds for
        // whichever activity the icon opens.
        ResolveInfo icon = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity start = Robolectric.buildActivity(Class.forName(icon.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals("Ringtone 1", title(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
    }

    @Test
    public void nextPreviousAndSwipeBrowseTheItems() {
        MainActivity a = launch().get();
        JazzyViewPager pager = a.findViewById(R.id.jazzy_pager);
        assertFalse(a.findViewById(R.id.imageButtonPrevious).isEnabled());
        click(a, R.id.imageButtonNext);
        assertEquals("Ringtone 2", title(a));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.imageButtonPrevious).isEnabled());
        click(a, R.id.imageButtonPrevious);
        assertEquals("Ringtone 1", title(a));
        assertFalse(a.findViewById(R.id.imageButtonPrevious).isEnabled());

        // Titles count from one, so index 17, the last item used, reads Ringtone 18.
        page(a, 17);
        assertEquals("Ringtone 18", title(a));
        // Pages that scrolled away are removed: only the last and its neighbour stay.
        assertEquals(2, pager.getChildCount());
        // Next on the last item does not wrap: it raises the restart prompt, leaves playback
        // stopped and stays on index 17.
        click(a, R.id.imageButtonNext);
        restartDialog();
        assertFalse(a.mMediaPlayer.isPlaying());
        assertEquals(17, pager.getCurrentItem());
    }

    @Test
    public void playTogglesAndEachPageAndEndPlaysOn() {
        MainActivity a = launch().get();
        click(a, R.id.imageButtonPlay);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, playIcon(a));
        click(a, R.id.imageButtonPlay);
        assertFalse(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, playIcon(a));

        click(a, R.id.imageButtonNext);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals(R.raw.two, shadowOf(a.mMediaPlayer).getSourceResId());
        // 1001 ms is one past the one-second length set in setUp, so the completion fires and play
        // moves on by itself from Ringtone 2 to Ringtone 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals("Ringtone 3", title(a));
        assertEquals(R.raw.three, shadowOf(a.mMediaPlayer).getSourceResId());

        page(a, 17);
        // On the last item the completion raises the restart prompt instead of moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        restartDialog();
    }

    private static void answerRestartDialogFromTheLast(Activity a, int button) {
        page(a, 17);
        // Callers never press play, so this holds because reaching a page starts its sound.
        assertEquals(R.drawable.ic_pause, playIcon(a));
        click(a, R.id.imageButtonNext);
        restartDialog().getButton(button).performClick();
        idle();
    }

    private static void assertBackAtTheFirst(Activity a) {
        assertEquals("Ringtone 1", title(a));
        assertEquals(0, ((JazzyViewPager) a.findViewById(R.id.jazzy_pager)).getCurrentItem());
    }

    @Test
    public void restartDialogOkGoesBackAndCancelShowsPlay() {
        MainActivity a = launch().get();
        answerRestartDialogFromTheLast(a, AlertDialog.BUTTON_POSITIVE);
        assertBackAtTheFirst(a);
        // OK left the pager at index 0, so the helper pages to the last item again; Cancel then
        // leaves the player stopped.
        answerRestartDialogFromTheLast(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.ic_play, playIcon(a));
    }

    @Test
    public void restartDialogOkGoesBackOnceTheInterstitialCloses() {
        // With fill an interstitial loads first, and OK reaches item 0 only after the stub's
        // posted show and dismiss callbacks, which the click's idle runs.
        AdRequest.fill = true;
        MainActivity a = launch().get();
        answerRestartDialogFromTheLast(a, AlertDialog.BUTTON_POSITIVE);
        assertBackAtTheFirst(a);
    }

    @Test
    public void setAsRingtoneCopiesTheSoundAndMakesItTheDefault() throws Exception {
        MainActivity a = launch().get();
        click(a, R.id.imageButtonNext);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // The test expects the shadow resolver to give the first insert id 1, so bytes written
        // through this row's URI land in the buffer.
        Uri row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(row, written);

        click(a, R.id.buttonSetAsRingtone);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("audio/ogg", values.getAsString(MediaStore.Audio.Media.MIME_TYPE));
        assertEquals("Ringtones", values.getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // One Next put the pager on item 1, whose sound is raw two.
        try (InputStream sound = a.getResources().openRawResource(R.raw.two)) {
            assertTrue(Arrays.equals(sound.readAllBytes(), written.toByteArray()));
        }
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneWithoutTheGrantOpensTheSettingsScreen() {
        denyWriteSettings();
        MainActivity a = launch().get();
        click(a, R.id.buttonSetAsRingtone);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // Nothing is inserted, so no sound is copied before the grant.
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void setAsWallpaperUsesTheCurrentPicture() {
        MainActivity a = launch().get();
        click(a, R.id.imageButtonNext);
        click(a, R.id.buttonSetAsWallpaper);
        assertTrue(WallpaperManager.getInstance(a).hasResourceWallpaper(R.drawable.two));
        assertEquals("Wallpaper set Successfully...!!!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Indexed by pager item, covering items 0 to 9, which is as far as tapWallpaper goes below.
     */
    private static final int[] PICTURES = {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
            R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten};

    /**
     * False when the set was held back, as when a rewarded ad closes unwatched.
     */
    private static boolean tapWallpaper(Activity a, int item) {
        page(a, item);
        click(a, R.id.buttonSetAsWallpaper);
        return WallpaperManager.getInstance(a).hasResourceWallpaper(PICTURES[item]);
    }

    @Test
    public void everyThirdSetGoesThroughTheRewardedAd() {
        // Taps count across both launches, and every third one, taps 3, 6 and 9, goes through the
        // ad. Tap 6's ad closes without a reward, so nothing is set, while tap 9's ad grants it
        // and the set goes ahead.
        ActivityController<MainActivity> first = launch();
        assertTrue(tapWallpaper(first.get(), 1));
        assertTrue(tapWallpaper(first.get(), 2));
        // No ad loaded: the third tap runs at once.
        assertTrue(tapWallpaper(first.get(), 3));
        assertTrue(tapWallpaper(first.get(), 4));
        // The first activity is destroyed here, so the count that tap six relies on outlives it.
        first.pause().stop().destroy();

        AdRequest.fill = true;
        MainActivity a = launch().get();
        assertTrue(tapWallpaper(a, 5));
        // The count goes on from the first launch: tap six shows the ad, closed without reward.
        assertFalse(tapWallpaper(a, 6));
        assertEquals("Please complete the ad to continue.", ShadowToast.getTextOfLatestToast());
        // Taps 7 and 8 are not gated, so the missed reward at tap six holds nothing back after it.
        assertTrue(tapWallpaper(a, 7));
        assertTrue(tapWallpaper(a, 8));
        RewardedAd.watchedToEnd = true;
        // The stub posts the reward before the dismiss, and click's idle runs both before the
        // check.
        assertTrue(tapWallpaper(a, 9));
    }

    @Test
    public void audioFocusDucksPausesResumesAndReleases() {
        MainActivity a = launch().get();
        click(a, R.id.imageButtonPlay);
        AudioManager.OnAudioFocusChangeListener listener = focusListener();

        // The listener is called directly in three rounds: duck then gain, transient loss then
        // gain, then a permanent loss.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(a.mMediaPlayer).getLeftVolume(), 0f);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, playIcon(a));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(a.mMediaPlayer).getLeftVolume(), 0f);

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, playIcon(a));
        // The same gain message now resumes play, where after ducking it only restored the volume.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, playIcon(a));

        // A permanent loss waits for no gain: the player is released, the field nulled, and focus
        // abandoned with the very listener that requested it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(a.mMediaPlayer);
        assertSame(listener, audio().getLastAbandonedAudioFocusListener());
    }

    @Test
    public void backClosesAndLeavingReleasesThePlayer() {
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        click(a, R.id.imageButtonPlay);
        // Kept aside because the activity nulls its field on release, and the player's state is
        // read afterwards.
        MediaPlayer player = a.mMediaPlayer;
        AudioManager.OnAudioFocusChangeListener listener = focusListener();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // END is the shadow's state once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(a.mMediaPlayer);
        assertSame(listener, audio().getLastAbandonedAudioFocusListener());
    }
}
