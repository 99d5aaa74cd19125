/*
 * Robolectric tests of the three live-wallpaper services. Most tests create a service's engine and
 * draw its first frame through drawFirstFrame onto a legacy canvas whose shadow records each text
 * and bitmap call. They then compare the recorded texts, in draw order, with cells and check the
 * canvas description for drawable names. The logo test instead draws one frame with native
 * graphics onto a real bitmap, after editing MainActivity's static schedule arrays, which it
 * restores in finally. Other tests check that redraws stop once the engine is invisible and that
 * every wallpaper declares the same settings activity.
 */
package com.velmeren.cdusopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs at the build's fixed clock, 2016-08-31 10:00 UTC. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallPaperServiceTest {
    /**
     * Set by start and read by the assertions after it; JUnit makes a new instance for each test,
     * so nothing carries over between tests.
     */
    private WallpaperService.Engine engine;
    private ShadowLegacyCanvas frame;

    /**
     * Takes the service through its creation, asks it for a fresh engine and draws that engine's
     * first frame, keeping both for the test.
     */
    private void start(Class<? extends WallpaperService> serviceClass) {
        engine = Robolectric.setupService(serviceClass).onCreateEngine();
        frame = drawFirstFrame(engine);
    }

    /**
     * Does what the wallpaper system's attach does for an engine: lets it draw on a surface the
     * size of the display, then runs the main looper until the first frame is drawn on it.
     */
    static ShadowLegacyCanvas drawFirstFrame(WallpaperService.Engine engine) {
        // Set by reflection because no attach runs in a test; without it the engine is not allowed
        // to draw on its surface.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        // This shadow records every later draw on the canvas, which is how the engine's output is
        // read back.
        ShadowLegacyCanvas frame = (ShadowLegacyCanvas) Shadow.extract(canvas);
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Sized to the display so drawing that depends on the canvas size sees a display-sized
        // canvas.
        frame.setWidth(display.widthPixels);
        frame.setHeight(display.heightPixels);
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        // Runs what the engine has posted to the main looper, so the frame holds one full drawing
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    /**
     * Drawn texts as strings, in the order they were drawn.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            texts.add(frame.getDrawnTextEvent(i).text.toString());
        }
        return texts;
    }

    /**
     * Expected texts in the engine's draw order: the numbers with hours first and days last, then
     * the labels in the same order. Example: cells("00", "07", "00", "00") gives [07, 00, 00, 00,
     * hours, minutes, seconds, days].
     */
    private static List<String> cells(String days, String hours, String minutes, String seconds) {
        return List.of(hours, minutes, seconds, days, "hours", "minutes", "seconds", "days");
    }

    @Test
    public void usOpenCountsToNextSession() {
        start(LiveWallPaperService.class);

        // At the fixed clock only the hours field is non-zero.
        assertEquals(cells("00", "07", "00", "00"), texts());
        assertTrue(frame.getDescription().contains("drawable/background"));
        assertTrue(frame.getDescription().contains("drawable/logo6a10"));
    }

    @Test
    public void ausOpenCountsToMelbourneStartWithThreeDigitDays() {
        start(com.velmeren.cdauopen.LiveWallPaperService.class);

        // Days are not cut to two digits: all three are drawn.
        assertEquals(cells("137", "14", "00", "00"), texts());
        assertTrue(frame.getDescription().contains("drawable/logo scaled"));
    }

    @Test
    public void tourDeFranceShowsZerosOnceItsTableRunsOut() {
        start(com.velmeren.cdtourdefrance.LiveWallPaperService.class);

        // Past the last entry of its table the countdown shows zeros, not a negative value.
        assertEquals(cells("00", "00", "00", "00"), texts());
        assertTrue(frame.getDescription().contains("drawable/logo scaled"));
    }

    /**
     * Draws one frame as the engine's tick does, on a display-sized bitmap with real graphics,
     * and gives the colour at the logo's place.
     */
    private static int logoColour(Class<? extends WallpaperService> serviceClass) {
        WallpaperService.Engine engine = Robolectric.setupService(serviceClass).onCreateEngine();
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap surface = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        // drawAnimation is private, so it is called by reflection with a canvas on a real bitmap,
        // bypassing the surface holder and the looper.
        ReflectionHelpers.callInstanceMethod(engine, "drawAnimation", ClassParameter.from(Canvas.class, new Canvas(surface)));
        // Samples the middle column three fifths down: on a 480 by 800 display that is 480 / 2 =
        // 240 and 800 * 3 / 5 = 480.
        return surface.getPixel(display.widthPixels / 2, display.heightPixels * 3 / 5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stageLogoWithNoDrawableFallsBackToDefaultLogo() {
        // Reference colour taken from the default logo bitmap itself, to compare with what the
        // engine draws at the sample point.
        int defaultLogo = BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.logo).getPixel(80, 60);
        // Row 5 is the US session the engine picks at the fixed clock; its logo name is replaced
        // with one that has no drawable.
        String[] nextSession = MainActivity.listeHorairesLogoEtapes[5];
        String nextLogo = nextSession[1];
        // These static arrays are shared with every other test in the JVM, so they are copied
        // first and written back in finally, even when an assertion fails.
        String[] tourTimes = MainActivity.listeHorairesEtapes.clone();
        String[] tourLogos = MainActivity.listeLogoEtapes.clone();
        try {
            nextSession[1] = "logoMissing";
            assertEquals(defaultLogo, logoColour(LiveWallPaperService.class));

            // Moves the first stage past the fixed clock so the tour wallpaper picks that stage
            // and its missing logo.
            MainActivity.listeHorairesEtapes[0] = "2016-09-01T00:00:00";
            MainActivity.listeLogoEtapes[0] = "logoMissing";
            assertEquals(defaultLogo, logoColour(com.velmeren.cdtourdefrance.LiveWallPaperService.class));
        } finally {
            nextSession[1] = nextLogo;
            // Copies back into the existing arrays, so every holder of those array references sees
            // the restored values.
            System.arraycopy(tourTimes, 0, MainActivity.listeHorairesEtapes, 0, tourTimes.length);
            System.arraycopy(tourLogos, 0, MainActivity.listeLogoEtapes, 0, tourLogos.length);
        }
    }

    @Test
    public void redrawsEachSecondOnlyWhileVisible() {
        start(LiveWallPaperService.class);
        // Drops what the first frame drew, so the counts below cover only later ticks.
        frame.resetCanvasHistory();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time gives one redraw: eight texts, four numbers and four labels.
        assertEquals(8, frame.getTextHistoryCount());

        // Once the engine is invisible, two seconds pass with no text drawn, so the tick is no
        // longer rescheduled.
        engine.onVisibilityChanged(false);
        frame.resetCanvasHistory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, frame.getTextHistoryCount());
    }

    @Test
    public void eachWallpaperOpensTheSettingsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // All three wallpaper services in the manifest are found, and each names
        // PreferencesLiveWallPaper in its wallpaper metadata.
        assertEquals(3, services.size());
        for (ResolveInfo service : services) {
            WallpaperInfo info = new WallpaperInfo(context, service);
            assertEquals(PreferencesLiveWallPaper.class.getName(), info.getSettingsActivity());
        }

        PreferencesLiveWallPaper settings = Robolectric.setupActivity(PreferencesLiveWallPaper.class);
        // The settings screen starts and stays open, with its preference list in place.
        assertFalse(settings.isFinishing());
        assertTrue(settings.findViewById(android.R.id.list) instanceof ListView);
    }
}
