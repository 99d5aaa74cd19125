/*
 * Plays the host's part step by step and prints what a user would see. Step 1 launches the
 * activity the package manager gives as launcher, prints five one-second ticks of the countdown
 * and the logo's resource name, and saves the screen as a PNG. Step 2 draws the first frame of
 * every wallpaper service found and prints its texts and canvas description. Step 3 opens the
 * settings activity named by the first wallpaper. Name-ascending method order keeps the steps in
 * that sequence.
 */
package com.velmeren.cdusopen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

/**
 * The start: the host's part, as Android's launcher and wallpaper system would play it. Run with
 * {@code mvn -q test -Dtest=Start} (see the README); {@code mvn test} does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Start {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void step1MainScreen() throws Exception {
        // The launcher activity is resolved from the manifest, not named here; Class.forName loads
        // it by the resolved class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Now: " + new Date() + "; launching " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each pass waits a real second and advances the main looper by one, so the scheduled tick
        // runs and one line is printed per second.
        for (int tick = 0; tick < 5; tick++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("  " + cell(activity, R.id.tvMainCDDays) + " | " + cell(activity, R.id.tvMainCDHours)
                    + " | " + cell(activity, R.id.tvMainCDMinutes) + " | " + cell(activity, R.id.tvMainCDSeconds));
        }
        int logo = shadowOf(((android.widget.ImageView) activity.findViewById(R.id.ivLogo)).getDrawable())
                .getCreatedFromResId();
        System.out.println("  logo: " + context.getResources().getResourceEntryName(logo));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the file even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to target/main-screen.png");
    }

    private static String cell(Activity activity, int id) {
        // The newline between number and label becomes a space, so each tick prints on one line.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\n', ' ');
    }

    /**
     * Legacy graphics mode, so the canvas shadow records draw calls that can be printed, unlike
     * the native canvas of step 1.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void step2Wallpapers() {
        for (ResolveInfo service : wallpapers()) {
            System.out.println("Wallpaper " + service.serviceInfo.name + " (" + service.loadLabel(context.getPackageManager()) + ")");
            Class<WallpaperService> serviceClass = classOf(service.serviceInfo.name);
            // A fresh engine for each service, drawn once in the same way the tests do it.
            WallpaperService.Engine engine = Robolectric.buildService(serviceClass).create().get().onCreateEngine();
            ShadowLegacyCanvas frame = LiveWallPaperServiceTest.drawFirstFrame(engine);

            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < frame.getTextHistoryCount(); i++) {
                texts.append(' ').append(frame.getDrawnTextEvent(i).text);
            }
            System.out.println("  texts:" + texts);
            System.out.println("  " + frame.getDescription().replace("\n", "\n  "));
            // Hiding the engine stops its ticks, so they do not keep drawing while the next
            // service runs on the same looper.
            engine.onVisibilityChanged(false);
        }
    }

    @Test
    public void step3Settings() throws Exception {
        // Only the first service is used; the tests check that every one names the same settings
        // activity.
        WallpaperInfo info = new WallpaperInfo(context, wallpapers().get(0));
        Intent intent = new Intent().setClassName(context, info.getSettingsActivity());
        // Started with an explicit intent to that class, the way the wallpaper picker opens
        // settings.
        Activity settings = Robolectric.buildActivity(classOf(info.getSettingsActivity()), intent).setup().get();
        System.out.println("Settings " + settings.getClass().getName() + " opened, finishing: " + settings.isFinishing());
    }

    private java.util.List<ResolveInfo> wallpapers() {
        return context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
