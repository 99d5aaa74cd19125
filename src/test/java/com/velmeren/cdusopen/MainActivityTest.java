/*
 * Robolectric tests of MainActivity at a fixed clock. Each test builds the activity through its
 * lifecycle and reads its views, its shared preferences or the intents it starts. They check the
 * countdown fields and logo chosen for the next session, that ticking stops after destroy, and the
 * logo's place on a short screen. They also check the wallpaper button's intent, the ad counter
 * kept in preferences, getResId's lookup, and the more-apps dialog with its store link.
 */
package com.velmeren.cdusopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Runs at the build's fixed clock, 2016-08-31 10:00 UTC (12:00 in Paris). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Text of a TextView by id; the countdown fields hold the number and its label, separated by a
     * newline.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTimeToNextSessionAndItsLogo() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("00\ndays", text(activity, R.id.tvMainCDDays));
        assertEquals("07\nhours", text(activity, R.id.tvMainCDHours));
        assertEquals("00\nminutes", text(activity, R.id.tvMainCDMinutes));
        assertEquals("00\nseconds", text(activity, R.id.tvMainCDSeconds));
        // The logo is checked by the resource id its drawable was created from, not by its pixels.
        assertEquals(R.drawable.logo6a10, shadowOf(activity.ivLogo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countdownStopsTickingOnceTheScreenIsDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Takes the activity down to destroyed, then marks the seconds field; a tick still
        // scheduled would overwrite the mark during the two seconds of looper time.
        controller.pause().stop().destroy();
        activity.tvCDSecondes.setText("destroyed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("destroyed", text(activity, R.id.tvMainCDSeconds));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void logoShrinksBetweenCountdownAndButtonsOnAShortScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View countdown = activity.findViewById(R.id.llMainCD);

        // On a 320 by 240 dp screen the logo must be under 120 pixels high and sit between the
        // bottom of the countdown and the top of the wallpaper button.
        assertTrue(activity.ivLogo.getHeight() < 120);
        assertTrue(activity.ivLogo.getY() >= countdown.getBottom());
        assertTrue(activity.ivLogo.getY() + activity.ivLogo.getHeight() <= activity.buttonSetWallPaper.getY());
    }

    @Test
    public void setWallpaperOpensLiveWallpaperChooser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.buttonMainSetWallPaper).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The chooser intent names this package's own service as the live wallpaper to show.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, LiveWallPaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void everyThirdCountRequestsAnInterstitialUntilItCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences prefs = activity.getSharedPreferences("pref_cd_usopen", Context.MODE_PRIVATE);
        // After launch the counter reads 2 and no interstitial exists yet; the press below raises
        // it to 3, which creates one.
        assertEquals(2, prefs.getInt("ad", 0));
        assertNull(ReflectionHelpers.getField(activity, "interstitial"));

        activity.findViewById(R.id.buttonMainSetWallPaper).performClick();

        assertEquals(3, prefs.getInt("ad", 0));
        // adShown stays 0 while the ad has been requested but not yet closed.
        assertEquals(0, prefs.getInt("adShown", 1));
        assertNotNull(ReflectionHelpers.getField(activity, "interstitial"));

        // Idling delivers the load callback that loadAd posted; by the time it returns the close
        // callback has run and adShown is 1.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, prefs.getInt("adShown", 0));
    }

    @Test
    public void getResIdGivesMinusOneForUnknownName() {
        assertEquals(R.drawable.logo23, MainActivity.getResId("logo23", R.drawable.class));
        // An unknown name gives -1 rather than throwing, so callers must check for it.
        assertEquals(-1, MainActivity.getResId("logo99", R.drawable.class));
    }

    @Test
    public void moreDialogListsAppsAndOpensStorePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.buttonMainMore).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_more);
        // Lays out the list's rows so getChildAt returns real rows bound by ListViewMoreAdapter.
        shadowOf(list).populateItems();
        assertEquals(activity.getString(R.string.more_app1_title),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_more_app_title)).getText().toString());
        assertEquals(activity.getString(R.string.more_app2_title),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_more_app_title)).getText().toString());

        // Clicking the second row starts a view intent built from that app's package name.
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.velmeren.fbtour", intent.getDataString());

        // The OK button dismisses the dialog.
        dialog.findViewById(R.id.bt_dialog_more_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
