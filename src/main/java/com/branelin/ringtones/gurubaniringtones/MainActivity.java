/*
 * Plays eighteen bundled audio clips, one per pager page with a matching image and title. From the
 * current page the user can set that clip as the default ringtone or that image as the wallpaper.
 * The index mCurrentItemPosition is the shared state: it indexes the image list, the audio list
 * and the title array in parallel, and swipes, the previous and next buttons and clip completion
 * all move it. Playback always goes through startPlayer, which needs audio focus and rebuilds the
 * MediaPlayer for the current index, while a focus listener ducks, pauses, resumes or releases it.
 * Every third set action, counted across launches, is gated behind a rewarded ad when one is
 * loaded, and the end of the list offers a restart that waits behind an interstitial ad.
 */
package com.branelin.ringtones.gurubaniringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.branelin.ringtones.jazzyviewpager.JazzyViewPager;
import com.branelin.ringtones.jazzyviewpager.OutlineContainer;
import com.branelin.ringtones.jazzyviewpager.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage permission
     * request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String BASE_PATH;
    private static final String TAG = "MainActivity";
    /**
     * Together with the key below, this holds a lifetime count of set-ringtone and set-wallpaper
     * taps in private preferences, so the every-third-tap ad rule carries across app restarts.
     */
    private static final String AD_PREFS = "ad_prefs";
    private static final String KEY_SET_ACTION_ATTEMPT_COUNT = "set_action_attempt_count";
    /**
     * These action codes are parked in pendingSetAction while a rewarded ad shows, and 0 there
     * means nothing is pending, so both codes must stay nonzero.
     */
    private static final int ACTION_RINGTONE = 1;
    private static final int ACTION_WALLPAPER = 2;
    private JazzyViewPager mJazzy;
    private JazzyViewPagerAdapter mAdapter;
    /**
     * Drawable ids, one per page. Its size is the adapter's page count and sets the bounds for the
     * previous and next buttons and for auto-advance.
     */
    private ArrayList<Integer> listAlbumPics;
    /**
     * Titles indexed by page. The array length of 18 must match the number of entries added to
     * both lists in loadRingtones.
     */
    private String stringTitle[] = new String[18];
    MediaPlayer mMediaPlayer;
    TextView titleText;
    /**
     * True while the code believes it holds audio focus. startPlayer then skips a new focus
     * request, and every focus loss clears it.
     */
    boolean audioFocusGain = false;
    /**
     * Set only when a transient focus loss paused a clip that was playing, so that the next focus
     * gain restarts it.
     */
    boolean resumeOnFocusGain = false;
    /**
     * Set when a duckable focus loss lowered the volume, so that the next gain restores full
     * volume instead of restarting playback.
     */
    boolean isDuck = false;
    /**
     * Null until the load callback fires, and again after a load failure. A shown ad is never
     * reused, because a new one is loaded on dismissal.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    /**
     * The action to run after a rewarded ad. It is 0 when nothing is pending and is cleared by
     * executePendingSetAction before it runs.
     */
    private int pendingSetAction = 0;
    /**
     * Reset before each rewarded ad is shown and set by the reward listener. The dismiss callback
     * reads it to decide whether the pending action runs.
     */
    private boolean hasUserEarnedReward = false;

    ImageButton imageButtonPrevious;
    ImageButton imageButtonPlay;
    ImageButton imageButtonNext;
    Button buttonSetAsRingtone;
    Button buttonSetAsWallpaper;

    /**
     * The current page, used as the index into listAlbumPics, listOggRingtones and stringTitle. It
     * starts from the launching intent's extra and must stay within 0 to 17.
     */
    int mCurrentItemPosition;

    /**
     * Raw audio ids in the same order as listAlbumPics, so entry i is the sound for image i.
     */
    private ArrayList<Integer> listOggRingtones;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. getInt returns 0 when the "image" key is absent,
        // which opens the first page.
        mCurrentItemPosition = extras.getInt("image");
        // Must run before the listeners below are attached, because it assigns the buttons, the
        // lists and the pager they use.
        initWidgets();
        // Both full-screen ads load in the background. Their fields stay null until the load
        // callbacks fire, and the code that shows them falls back when they are still null.
        loadInterstitialAd();
        loadRewardedAd();

        loadBannerAd();
        buttonSetAsRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both set buttons go through attemptSetAction, so every tap counts toward the
                // rewarded-ad rule, whichever action it asks for.
                attemptSetAction(ACTION_RINGTONE);
            }
        });

        buttonSetAsWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSetAction(ACTION_WALLPAPER);
            }
        });
        imageButtonPrevious.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View view) {
                // Wraps from the first page to the last. With 18 pages, index 0 becomes 17, and
                // any other index steps back by one.
                if(mCurrentItemPosition==0)
                    mCurrentItemPosition=listAlbumPics.size()-1;
                else
                    mCurrentItemPosition--;
                // A smooth move to a different page fires onPageSelected, which also sets the
                // title and restarts playback for the new page.
                mJazzy.setCurrentItem(mCurrentItemPosition, true);
                setCurrentTitle(mCurrentItemPosition);
            }
        });

        imageButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is null after a permanent focus loss released it, so it is rebuilt
                // for the current page before isPlaying is called.
                if (mMediaPlayer==null) {
                    initMediaPlayer();
                }
                // Pause keeps the position, but the other branch goes through startPlayer, which
                // releases and recreates the player. So tapping play after a pause starts the clip
                // again from its beginning.
                if(mMediaPlayer.isPlaying()){
                    imageButtonPlay.setImageResource(R.drawable.ic_play);
                    mMediaPlayer.pause();

                }  else {
                    startPlayer();
                }
            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page the index does not advance. Sound is paused and the restart
                // dialog is offered, and setCurrentItem on the same index leaves the pager where
                // it is.
                if (mCurrentItemPosition == listAlbumPics.size() - 1) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                    }
                    showAlert();
                } else{
                    mCurrentItemPosition++;
                }
                mJazzy.setCurrentItem(mCurrentItemPosition, true);
                setCurrentTitle(mCurrentItemPosition);
            }
        });

        // Attaches the adapter and page listener. It needs mJazzy and the lists, so it must stay
        // after initWidgets.
        setupJazziness(JazzyViewPager.TransitionEffect.Standard);
    }

    private void initWidgets() {
        // Path under the external storage root, built from the app's name string.
        BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "ringtones";
        // Fills the three parallel collections. This must happen before setCurrentTitle and
        // MediaPlayer.create below index into them.
        loadRingtones();

        imageButtonPrevious = findViewById(R.id.imageButtonPrevious);
        imageButtonPlay = findViewById(R.id.imageButtonPlay);
        imageButtonNext = findViewById(R.id.imageButtonNext);
        buttonSetAsRingtone = findViewById(R.id.buttonSetAsRingtone);
        buttonSetAsWallpaper = findViewById(R.id.buttonSetAsWallpaper);

        // The previous button is disabled on the first page. startPlayer refreshes the same state
        // on each start.
        if(mCurrentItemPosition==0){
            imageButtonPrevious.setClickable(false);
            imageButtonPrevious.setEnabled(false);
        } else {
            imageButtonPrevious.setClickable(true);
            imageButtonPrevious.setEnabled(true);
        }



        titleText = findViewById(R.id.textTitle);

        mJazzy = findViewById(R.id.jazzy_pager);
        // Needs titleText, which is assigned above, so this order matters.
        setCurrentTitle(mCurrentItemPosition);

        // Creates the player for the starting page without starting it. The first tap on play then
        // goes through startPlayer, which replaces this instance.
        mMediaPlayer=MediaPlayer.create(this, listOggRingtones.get(mCurrentItemPosition));
    }
    private void initMediaPlayer() {
        // Used only when the player was released, for example after a permanent focus loss, so
        // that the play button has an instance to query.
        mMediaPlayer= MediaPlayer.create(this,listOggRingtones.get(mCurrentItemPosition));
    }

    private void loadRingtones() {
        // Entry i of listAlbumPics, listOggRingtones and stringTitle all describe page i. Adding a
        // ringtone needs an entry in all three and a larger stringTitle array.
        listAlbumPics = new ArrayList<Integer>();
        listAlbumPics.add(R.drawable.one);
        listAlbumPics.add(R.drawable.two);
        listAlbumPics.add(R.drawable.three);
        listAlbumPics.add(R.drawable.four);
        listAlbumPics.add(R.drawable.five);
        listAlbumPics.add(R.drawable.six);
        listAlbumPics.add(R.drawable.seven);
        listAlbumPics.add(R.drawable.eight);
        listAlbumPics.add(R.drawable.nine);
        listAlbumPics.add(R.drawable.ten);
        listAlbumPics.add(R.drawable.eleven);
        listAlbumPics.add(R.drawable.twele);
        listAlbumPics.add(R.drawable.thirteen);
        listAlbumPics.add(R.drawable.fourteen);
        listAlbumPics.add(R.drawable.fifteen);
        listAlbumPics.add(R.drawable.sixteen);
        listAlbumPics.add(R.drawable.seventeen);
        listAlbumPics.add(R.drawable.eighteen);

        listOggRingtones = new ArrayList<Integer>();
        listOggRingtones.add(R.raw.one);
        listOggRingtones.add(R.raw.two);
        listOggRingtones.add(R.raw.three);
        listOggRingtones.add(R.raw.four);
        listOggRingtones.add(R.raw.five);
        listOggRingtones.add(R.raw.six);
        listOggRingtones.add(R.raw.seven);
        listOggRingtones.add(R.raw.eight);
        listOggRingtones.add(R.raw.nine);
        listOggRingtones.add(R.raw.ten);
        listOggRingtones.add(R.raw.eleven);
        listOggRingtones.add(R.raw.twele);
        listOggRingtones.add(R.raw.thirteen);
        listOggRingtones.add(R.raw.fourteen);
        listOggRingtones.add(R.raw.fifteen);
        listOggRingtones.add(R.raw.sixteen);
        listOggRingtones.add(R.raw.seventeen);
        listOggRingtones.add(R.raw.eighteen);

        stringTitle[0] = "Ringtone 1";
        stringTitle[1] = "Ringtone 2";
        stringTitle[2] = "Ringtone 3";
        stringTitle[3] = "Ringtone 4";
        stringTitle[4] = "Ringtone 5";
        stringTitle[5] = "Ringtone 6";
        stringTitle[6] = "Ringtone 7";
        stringTitle[7] = "Ringtone 8";
        stringTitle[8] = "Ringtone 9";
        stringTitle[9] = "Ringtone 10";
        stringTitle[10] = "Ringtone 11";
        stringTitle[11] = "Ringtone 12";
        stringTitle[12] = "Ringtone 13";
        stringTitle[13] = "Ringtone 14";
        stringTitle[14] = "Ringtone 15";
        stringTitle[15] = "Ringtone 16";
        stringTitle[16] = "Ringtone 17";
        stringTitle[17] = "Ringtone 18";
    }

    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        mJazzy.setTransitionEffect(effect);
        mAdapter = new JazzyViewPagerAdapter(this);
        mJazzy.setAdapter(mAdapter);
        // The page gap is given in pixels.
        mJazzy.setPageMargin(30);
        // Shows the starting page, which may be nonzero when the intent asked for another page.
        mJazzy.setCurrentItem(mCurrentItemPosition, true);
        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from a swipe, a button or auto-advance, lands here.
                // The index is updated and the new page's clip starts at once.
                mCurrentItemPosition=position;
                setCurrentTitle(mCurrentItemPosition);
                startPlayer();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one ImageView per page and registers it with the pager by position. This lets the
     * pager's transition effect and destroyItem look the view up without the object argument. The
     * constructor ignores its context.
     */
    private class JazzyViewPagerAdapter extends PagerAdapter {
        public JazzyViewPagerAdapter(Context mContext) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(MainActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageResource(listAlbumPics.get(position));
            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Registration by position is what destroyItem and the transition effect rely on to
            // find this page's view later.
            mJazzy.setObjectForPosition(imageView, position);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered for this position rather than the object passed in,
            // which stays equal to it because instantiateItem returns the same view.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return listAlbumPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The pager may wrap a page view in an OutlineContainer. In that case the page object
            // is the wrapper's first child, so the comparison is made there.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }

    private void startPlayer() {
        // Short-circuit: while focus is believed held, no new request is made. If a request is
        // denied, nothing happens and the play icon is left as it was.
        if(audioFocusGain|| requestAudioFocusForMyApp(MainActivity.this)) {
            // The old instance is stopped, reset and released before being replaced, so only one
            // player holds audio resources at a time.
            if (mMediaPlayer!=null){
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer=null;
            }
            // Always plays the current page's clip from its beginning.
            mMediaPlayer = MediaPlayer.create(this, listOggRingtones.get(mCurrentItemPosition));
            if(mCurrentItemPosition==0){
                imageButtonPrevious.setClickable(false);
                imageButtonPrevious.setEnabled(false);
            } else {
                imageButtonPrevious.setClickable(true);
                imageButtonPrevious.setEnabled(true);
            }
            // Auto-advance: when clip 5 (index 4) finishes, the index becomes 5. The pager move
            // fires onPageSelected, which plays clip 6. When the last clip finishes, the restart
            // dialog is shown instead.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mCurrentItemPosition == listAlbumPics.size() - 1) {
                        showAlert();
                    } else{
                        mCurrentItemPosition++;
                        mJazzy.setCurrentItem(mCurrentItemPosition, true);
                        setCurrentTitle(mCurrentItemPosition);
                    }
                }
            });
            mMediaPlayer.start();
            imageButtonPlay.setImageResource(R.drawable.ic_pause);
            // Marks focus as held, so later starts skip the focus request until a focus change
            // clears the flag.
            audioFocusGain = true;
        }
    }

    private void setAsRingtone() {

        // The name is derived from the index, so index 3 gives GurubaniRingtones_3.ogg. Setting
        // the same page again reuses the same name.
        String fileName = "GurubaniRingtones_" + mCurrentItemPosition + ".ogg";
        // Below Android 10 the clip is written straight to the public Ringtones folder and
        // registered by file path. From Android 10 on, a MediaStore entry is inserted under the
        // relative Ringtones path and written through its content URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File ringtoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            if (!ringtoneDir.exists()) {
                ringtoneDir.mkdirs();
            }
            File outFile = new File(ringtoneDir, fileName);
            try (InputStream raw = getResources().openRawResource(listOggRingtones.get(mCurrentItemPosition));
                 OutputStream out = new FileOutputStream(outFile)) {
                // Copies the raw resource in 4096-byte chunks. read returns -1 at the end of the
                // stream, which ends the loop.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = raw.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                Toast.makeText(MainActivity.this, "Error writing ringtone file.", Toast.LENGTH_SHORT).show();
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // Any existing media row for the same path is deleted first, so overwriting the file
            // does not leave two rows for it.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outFile.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);
            // Makes the newly inserted entry the device's default phone ringtone, which needs the
            // write-settings grant.
            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(MainActivity.this, "Ringtone set successfully!", Toast.LENGTH_SHORT).show();
        } else {
            // Changing the default ringtone needs the write-settings grant. Without it the user is
            // sent to the system screen and has to tap the button again afterwards.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(MainActivity.this, "Please allow 'Modify system settings' and try again.", Toast.LENGTH_LONG).show();
                return;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // The insert creates an empty pending entry. The audio bytes are written to it
            // afterwards through openOutputStream.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                Toast.makeText(MainActivity.this, "Unable to create media entry.", Toast.LENGTH_SHORT).show();
                return;
            }

            try (InputStream raw = getResources().openRawResource(listOggRingtones.get(mCurrentItemPosition));
                 OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = raw.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                Toast.makeText(MainActivity.this, "Ringtone set successfully!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // On any failure the entry created above is deleted, so no empty or partial
                // ringtone is left in the media store.
                getContentResolver().delete(uri, null, null);
                Toast.makeText(MainActivity.this, "Error setting ringtone.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void setAsWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.this);
        try {
            // Applies the current page's drawable through the system wallpaper service. Any
            // exception is printed and reported with a toast.
            wallpaperManager.setResource(listAlbumPics.get(mCurrentItemPosition));
            Toast.makeText(MainActivity.this, "Wallpaper set Successfully...!!!", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
            Util.makeToast(MainActivity.this,"Error setting wallpaper...!!!");
        }
    }
    private void attemptSetAction(int action) {
        // The persistent count decides the gate. Counts 1 and 2 run at once, 3 goes to the ad, 4
        // and 5 run at once, 6 goes to the ad, and so on, even when the third tap comes in a later
        // session.
        int attempts = incrementSetActionAttemptCount();
        if (attempts % 3 == 0) {
            pendingSetAction = action;
            showRewardedAdForSetAction();
            return;
        }
        executeSetAction(action);
    }
    private int incrementSetActionAttemptCount() {
        // Read, add one, write back. apply saves asynchronously, but the incremented value is
        // returned at once for the check.
        SharedPreferences prefs = getSharedPreferences(AD_PREFS, MODE_PRIVATE);
        int count = prefs.getInt(KEY_SET_ACTION_ATTEMPT_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_SET_ACTION_ATTEMPT_COUNT, count).apply();
        return count;
    }
    /**
     * Any other code, including 0, does nothing.
     */
    private void executeSetAction(int action) {
        if (action == ACTION_RINGTONE) {
            performSetAsRingtoneWithPermissionCheck();
        } else if (action == ACTION_WALLPAPER) {
            setAsWallpaper();
        }
    }
    private void performSetAsRingtoneWithPermissionCheck() {
        // The storage permission comes first, and it always passes from Android 10 on. Without it
        // a request is made, and the flow continues in onRequestPermissionsResult.
        if (checkPermission()) {
            if (Settings.System.canWrite(this)) {
                setAsRingtone();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(this, "Enable 'Modify system settings' and try again.", Toast.LENGTH_LONG).show();
            }
        } else {
            requestPermission();
        }
    }
    private void showRewardedAdForSetAction() {
        // With no ad loaded, the user is not blocked: the action runs at once and a fresh load
        // begins for the next gated tap.
        if (mRewardedAd == null) {
            executePendingSetAction();
            loadRewardedAd();
            return;
        }

        // Cleared before each show, so a reward from an earlier ad cannot unlock this action.
        hasUserEarnedReward = false;
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mRewardedAd = null;
                // The action runs only if the reward was earned during this showing. Otherwise it
                // is dropped, and a retry counts as a new attempt.
                if (hasUserEarnedReward) {
                    executePendingSetAction();
                } else {
                    Toast.makeText(MainActivity.this, "Please complete the ad to continue.", Toast.LENGTH_SHORT).show();
                    pendingSetAction = 0;
                }
                // Each rewarded ad is shown once, so a replacement is loaded after dismissal.
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mRewardedAd = null;
                // A failure to show is treated like having no ad: the parked action runs anyway.
                executePendingSetAction();
                loadRewardedAd();
            }
        });
        mRewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                hasUserEarnedReward = true;
            }
        });
    }
    private void executePendingSetAction() {
        // The pending code is cleared before the action runs, so a second callback for the same ad
        // finds 0 and does nothing.
        int action = pendingSetAction;
        pendingSetAction = 0;
        if (action != 0) {
            executeSetAction(action);
        }
    }
    private void setCurrentTitle(int position){
        // position indexes stringTitle and must be within 0..17.
        titleText.setText(stringTitle[position]);
    }
    private boolean checkPermission(){
        // From Android 10 on, ringtone files are written through MediaStore, so the storage
        // permission is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        // Never prompts from Android 10 on, where checkPermission already returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, because the request asked for exactly one permission.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can save image .");
                Log.e("value", "Permission Granted, Now you can save image1 .");
                // Once storage is granted, the ringtone flow resumes here. The write-settings
                // grant is still checked before the ringtone is set.
                if (Settings.System.canWrite(this)) {
                    setAsRingtone();
                } else {
                    Log.e("value", "Permission Granted, Now you can save image2 .");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                Log.e("value", "Permission Denied, You cannot save image.");
            }
        }
    }
    /**
     * Copies the clip at position into the public Ringtones folder under the same name that
     * setAsRingtone uses. The copy is skipped when that file already exists, and exceptions are
     * only printed.
     */
    private void downloadRingtoneGurbani(int position) {
        try {

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

            InputStream myInput = getResources().openRawResource(listOggRingtones.get(position));
            String fileName = "GurubaniRingtones_" + position + ".ogg";
            File outFile = new File(dir, fileName);
            // The folder is created only when a copy is actually needed.
            if (!outFile.exists()) {
                dir.mkdirs();
                OutputStream myOutput = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.flush();
                myOutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this screen after the default back handling.
        finish();

    }
    public void onResume() {
        super.onResume();
    }
    public void onPause() {
        super.onPause();

    }
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and cleared, and focus is given up.
        if ( mMediaPlayer != null ){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        releaseAudioFocusForMyApp(this);

    }

    public void showAlert(){
        // The restart dialog is shown either from the next button on the last page or when the
        // last clip completes.
        new AlertDialog.Builder(this)
                .setTitle("Listen again?")
                .setMessage("Do you want to start from beginning?")
                .setIcon(android.R.drawable.ic_menu_share)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The index is reset before any ad is shown, so that either path in
                        // showAdWhileComplete moves the pager to page 0.
                        mCurrentItemPosition = 0;
                        showAdWhileComplete();
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only restores the play icon. The index stays on the last page.
                        imageButtonPlay.setImageResource(R.drawable.ic_play);
                    }
                }).create().show();
    }

    public void showAdWhileComplete() {

        // With an interstitial loaded, the pager move waits for its dismiss callback. Without one,
        // the move happens now. Reaching page 0 fires onPageSelected, which starts its clip.
        if(mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
        }
        else {
            mJazzy.setCurrentItem(mCurrentItemPosition, true);
            setCurrentTitle(mCurrentItemPosition);
        }
    }

    public void loadBannerAd() {
        // The banner is requested once, when the screen is created.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fsAdUnitId), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The dismiss callback attached here finishes the restart. It loads the
                        // next interstitial and then moves to the page that showAlert set.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback(){

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.i("admob", "Full Scrin Ad loaded" + adError);
                                        super.onAdFailedToShowFullScreenContent(adError);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();

                                        // A shown interstitial is used once, so the next one is
                                        // requested before moving the pager.
                                        loadInterstitialAd();
                                        mJazzy.setCurrentItem(mCurrentItemPosition, true);
                                        setCurrentTitle(mCurrentItemPosition);
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the field makes showAdWhileComplete fall back to moving the
                        // pager directly.
                        mInterstitialAd = null;
                    }
                });
    }

    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Fills mRewardedAd for the next gated set action, or clears it on failure so the action
        // is not blocked.
        RewardedAd.load(this, getString(R.string.rewardedAdUnitId), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mRewardedAd = null;
            }
        });
    }

    private boolean requestAudioFocusForMyApp(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream. The result is true only when the request is
        // granted at once, which startPlayer needs before playing.
        int requestFocus = audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return requestFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Audio focus has changed: adjust playback accordingly
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Temporary loss with ability to duck: lower the volume
                    try {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.setVolume(0.1f, 0.1f);
                                isDuck = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the flag makes the next startPlayer request focus again.
                    audioFocusGain = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Temporary loss of audio focus: pause playback
                    try {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                imageButtonPlay.setImageResource(R.drawable.ic_play);
                                // The sound was playing when focus was lost, so a later gain
                                // resumes it.
                                resumeOnFocusGain = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioFocusGain = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Regained focus: resume playback or restore volume
                    if (mMediaPlayer == null) {
                        // After a permanent loss released the player, a regain rebuilds it and
                        // plays the current page. audioFocusGain is still false here, so
                        // startPlayer requests focus once more.
                        startPlayer();
                    } else if (isDuck) {
                        mMediaPlayer.setVolume(1f, 1f);
                        isDuck = false;
                    } else if (resumeOnFocusGain){
                        mMediaPlayer.start();
                        imageButtonPlay.setImageResource(R.drawable.ic_pause);
                        resumeOnFocusGain = false;
                    }
                    audioFocusGain = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: stop playback and release media player
                    try {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                imageButtonPlay.setImageResource(R.drawable.ic_play);
                            }
                            mMediaPlayer.reset();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // After a permanent loss the listener is given up as well, so no further
                    // callbacks are expected until startPlayer requests focus again.
                    releaseAudioFocusForMyApp(MainActivity.this);
                    audioFocusGain = false;
                    break;
            }
        }
    };


    /**
     * Abandons focus held with the shared listener. It is called when the screen is destroyed and
     * on a permanent focus loss.
     */
    void releaseAudioFocusForMyApp(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }


}
