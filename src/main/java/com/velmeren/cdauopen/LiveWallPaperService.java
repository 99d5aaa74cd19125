/*
 * Runs an Android live wallpaper that redraws, about once a second, a countdown to the next stage
 * time, with a logo below it. The engine posts a Runnable on a Handler, and each run of draw()
 * locks the surface, paints a frame, unlocks it and posts itself again after 1000 ms while the
 * wallpaper is visible. Each frame parses a fixed start time in the Melbourne time zone and walks
 * the rows of MainActivity.listeHorairesLogoEtapes to the first future date. It then paints the
 * scaled background, four translucent boxes with days, hours, minutes and seconds plus their
 * legends, and the logo that the current row names, looked up through reflection.
 */
package com.velmeren.cdauopen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.velmeren.cdusopen.MainActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The system calls onCreateEngine for each wallpaper instance, so every instance gets its own
 * engine, handler and paint; scaleToActualAspectRatio and getResId are helpers that the engine
 * calls on every frame.
 */
public class LiveWallPaperService extends WallpaperService {

    public LiveWallPaperService() {
    }

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * Holds the per-instance drawing state; all drawing happens in draw() on the handler's thread,
     * so the fields below are only touched from there and from the lifecycle callbacks.
     */
    private class MyWallpaperEngine extends Engine {

        /**
         * Built with no Looper argument, so it binds to the looper of the thread that creates the
         * engine, and draw() runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private Paint paint = new Paint();
        /**
         * Gates rescheduling in draw(): once it is false, the frame that is running posts no
         * successor, which ends the one-second loop.
         */
        private boolean visible = true;
        Date futureDate;
        /**
         * Starts at -1 each frame, meaning the fixed start time has not passed yet; otherwise it
         * is the row of the first stage whose time is still ahead.
         */
        int indexEtape;
        String textCD;
        String textDays;
        String textHours;
        String textMinutes;
        String textSeconds;

        private int width;
        private int height;
        /**
         * Has exactly one specifier and pads to at least two digits, so 5 becomes "05" while 123
         * stays "123".
         */
        private static final String FORMAT = "%02d";



        public MyWallpaperEngine() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            // Starts the frame loop at once, before any visibility callback arrives.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Posting when visible restarts the loop; removeCallbacks drops a pending frame so no
            // frame runs while hidden.
            this.visible = visible;
            if(visible){
                handler.post(drawRunner);
            }else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible as well as the callbacks stops a frame that is already running from
            // posting another on a surface that no longer exists.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawAnimation(c);
                }
            } finally {
                // The finally block releases the canvas even when drawAnimation throws, so the
                // surface is never left locked.
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            if (visible) {
                // The delay is counted from the end of this frame, so the period is 1000 ms plus
                // the drawing time, not exactly one second.
                handler.postDelayed(drawRunner, 1000);
            }
        }

        private void drawAnimation(Canvas c) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The stage strings are read as Melbourne local time, whatever the device's own zone
            // is.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));

            try
            {
                futureDate = dateFormat.parse("2017-01-16T11:00:00");

                // CALCUL COUNTDOWN
                Date currentDate = new Date();

                // Advance to the first stage whose date is still in the future
                indexEtape=-1;
                if (currentDate.after(futureDate)){
                    while (currentDate.after(futureDate)) {
                        indexEtape=indexEtape+1;
                        // Column 0 of each row must use the same yyyy-MM-dd'T'HH:mm:ss pattern. If
                        // every stage is past, the index runs off the end and the exception skips
                        // the rest of this block, leaving futureDate on the last, past, stage.
                        futureDate = dateFormat.parse(MainActivity.listeHorairesLogoEtapes[indexEtape][0]);
                    }
                }

                // When the fixed start time is still ahead, indexEtape is -1 here, so this line
                // throws and the catch below logs it; futureDate keeps the fixed time.
                Log.w("ETAPES", MainActivity.listeHorairesLogoEtapes[indexEtape][0]);
            }
            catch (Exception e)
            {
                Log.w("ETAPES", "error catch" + e.toString());
            }

            try {

                Date currentDate = new Date();
                // A target equal to now still counts down and gives all zeros; only a strictly
                // past target takes the else branch.
                if(!currentDate.after(futureDate)) {
                    long diff = futureDate.getTime() - currentDate.getTime();
                    // Each unit is the total in that unit minus the whole larger units already
                    // counted. For diff = 90,061,000 ms: days 1, hours 25-24 = 1, minutes
                    // 1501-1500 = 1, seconds 90061-90060 = 1. FORMAT takes only the first
                    // argument, so textCD receives the day count alone.
                    textCD = String.format(FORMAT, TimeUnit.MILLISECONDS.toDays(diff), TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)), TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)), TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                    textDays=String.format(FORMAT, TimeUnit.MILLISECONDS.toDays(diff));
                    textHours=String.format(FORMAT, TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)));
                    textMinutes=String.format(FORMAT, TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
                    textSeconds=String.format(FORMAT, TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                } else {
                    // Past events show 00 in every box, and the layout below still measures these
                    // strings.
                    textCD = "Event in the past";
                    textDays="00";
                    textHours="00";
                    textMinutes="00";
                    textSeconds="00";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Resources res =getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.background);
            bm =scaleToActualAspectRatio(bm);
            // Centers the cover-scaled background horizontally by shifting it left by half its
            // overflow; with a 1920-wide bitmap on a 1080-wide canvas, x is -420.
            c.drawBitmap(bm, (bm.getWidth() - c.getWidth()) * -1 / 2 , 0 , null);


            //countdown

            int nbrOfCharacters = 15;
            int percentageWidth = 7;

            // Integer arithmetic until the final float assignment: a 1080 canvas gives 1080*7 =
            // 7560, /10 = 756, /15 = 50 (truncated), *2 = 100.
            float textCDSize = c.getWidth() * percentageWidth / 10 / nbrOfCharacters * 2;
            paint.setTextSize(textCDSize);

            // LEGENDE
            String daysLegend=LiveWallPaperService.this.getResources().getString(R.string.days);
            String hoursLegend=LiveWallPaperService.this.getResources().getString(R.string.hours);
            String minLegend=LiveWallPaperService.this.getResources().getString(R.string.minutes);
            String secLegend=LiveWallPaperService.this.getResources().getString(R.string.secondes);

            // Scales the legends so that the longest one, at about two text sizes in total, takes
            // roughly the width of two digits; with the longest legend at 7 characters and size
            // 100, this gives about 28.6.
            float sizeLegend = 2 / (float) Math.max(Math.max(Math.max(daysLegend.length(),hoursLegend.length()),minLegend.length()),secLegend.length()) * paint.getTextSize();
            Log.v("sizeLegend", String.valueOf((float) Math.max(Math.max(Math.max(daysLegend.length(),hoursLegend.length()),minLegend.length()),secLegend.length())));
            Log.v("sizeLegend", String.valueOf(2 / (float) Math.max(Math.max(Math.max(daysLegend.length(),hoursLegend.length()),minLegend.length()),secLegend.length())));
            Log.v("sizeLegend", String.valueOf(paint.getTextSize()));

            float density = LiveWallPaperService.this.getResources().getDisplayMetrics().density;
            float paddingBox = 10 * density;
            float heightTV = textCDSize + paddingBox * density;
            float marginTop = 40 * density;
            float xPos;
            float yPos = heightTV + marginTop;

            // The days text plus six extra digits approximates the width of all four numbers
            // together, so spaceBetween spreads the leftover width over five gaps once the padding
            // on both sides of each box (16 paddings) is taken off.
            float widthText = paint.measureText(textDays + "888888");
            float spaceBetween = ((c.getWidth() - widthText - paddingBox * 4 * 4) / 5);
            // Each position is the previous text's left edge plus its width, the previous box's
            // right padding, a gap and the next box's left padding; days is measured from its
            // actual text because it can exceed two digits.
            xPos = (spaceBetween + 2 * paddingBox);
            float xPosDays = xPos;
            xPos = xPosDays + paint.measureText(textDays)
                    + 2 * paddingBox + spaceBetween;
            float xPosHours = xPos
                    + 2 * paddingBox;

            xPos = xPosHours + paint.measureText("88")
                    + 2 * paddingBox + spaceBetween;
            float xPosMinutes = xPos
                    + 2 * paddingBox;
            xPos = xPosMinutes + paint.measureText("88")
                    + 2 * paddingBox + spaceBetween;
            float xPosSecondes = xPos
                    + 2 * paddingBox;


            Paint paintBox = new Paint();
            paintBox.setColor(Color.BLACK);
            paintBox.setAlpha(150);
            paintBox.setStyle(Paint.Style.FILL);
            paintBox.setShadowLayer(10.0f, 5.0f, 5.0f, Color.BLACK);
            int radiusBox = 10;


            Rect bounds = new Rect();

            // The glyph height of two digits sets the box bottom and the legend baseline, both
            // half of it below the digit baseline.
            paint.getTextBounds("44", 0, 2 , bounds);
            float heightBox = bounds.height();
            float widthBox;
            widthBox = bounds.width();


            // Every box spans from one text size plus a padding above the baseline down to the
            // legend plus a padding below, and 2*paddingBox either side of the text.
            c.drawRoundRect(new RectF(xPosHours - 2 * paddingBox ,
                    yPos - (textCDSize +  paddingBox),
                    xPosHours + paint.measureText("88") +
                            2 * paddingBox,
                    yPos + paddingBox + sizeLegend + heightBox / 2)
                    , radiusBox, radiusBox, paintBox);
            c.drawRoundRect(new RectF(xPosMinutes - 2 * paddingBox,
                    yPos - (textCDSize + paddingBox),
                    xPosMinutes + paint.measureText("88") +
                            2 * paddingBox,
                    yPos + paddingBox + sizeLegend + heightBox / 2)
                    , radiusBox, radiusBox, paintBox);
            c.drawRoundRect(new RectF(xPosSecondes - 2 * paddingBox,
                    yPos - (textCDSize + paddingBox),
                    xPosSecondes + paint.measureText("88") +
                            2 * paddingBox,
                    yPos + paddingBox + sizeLegend + heightBox / 2)
                    , radiusBox, radiusBox, paintBox);

            Rect boundsDays = new Rect();
            paint.getTextBounds(textDays, 0, textDays.length(), boundsDays);
            float widthDays = boundsDays.width();
            c.drawRoundRect(new RectF(xPosDays - 2 * paddingBox,
                    yPos - (textCDSize + paddingBox),
                    xPosDays + paint.measureText(textDays) + 2 * paddingBox,
                    yPos + paddingBox + sizeLegend + heightBox / 2)
                    , radiusBox, radiusBox, paintBox);
            // The digits are drawn after all the boxes so that they appear on top of the
            // translucent fill.
            c.drawText(textHours, xPosHours, yPos, paint);
            c.drawText(textMinutes, xPosMinutes,yPos, paint);
            c.drawText(textSeconds, xPosSecondes,yPos, paint);
            c.drawText(textDays, xPosDays,yPos, paint);

            Log.v("sizelegend", String.valueOf(sizeLegend));
            widthDays = paint.measureText(textDays);
            float width88 = paint.measureText("88");
            // The shared paint switches to the legend size here, so width88 must be measured
            // before this line. The next frame sets the large size again before it measures.
            paint.setTextSize(sizeLegend);
            // Each legend is centered under its number: the left edge of the number plus half the
            // difference between the number's width at the large size and the legend's width at
            // the legend size.
            c.drawText(hoursLegend, xPosHours + ((width88 - paint.measureText(hoursLegend)) / 2),
                    yPos + heightBox / 2, paint);
            c.drawText(minLegend, xPosMinutes + ((width88 - paint.measureText(minLegend)) / 2),
                    yPos + heightBox / 2, paint);
            c.drawText(secLegend, xPosSecondes + ((width88 - paint.measureText(secLegend)) / 2),
                    yPos + heightBox / 2, paint);
            c.drawText(daysLegend, xPosDays + ((widthDays - paint.measureText(daysLegend)) / 2),
                    yPos + heightBox / 2, paint);

            Bitmap bmLogo;
            try {
                // Column 1 of the current stage row names a drawable field. Any exception here,
                // including indexEtape being -1 or past the end, falls back to R.drawable.logo. A
                // name with no drawable gets id -1, which decodes to null, so that throws too.
                bmLogo = BitmapFactory.decodeResource(res, getResId(MainActivity.listeHorairesLogoEtapes[indexEtape][1],R.drawable.class));
                if (bmLogo == null) throw new Resources.NotFoundException();
            } catch (Exception e) {
              Log.w("ETAPES", "error set logo" + e.toString());
                bmLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
            }

            WindowManager wm = (WindowManager) LiveWallPaperService.this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The logo is sized from the default display, while its position uses the canvas size.
            double deviceWidth = display.getWidth();
            double deviceHeight = display.getHeight();
            double bitmapHeight = bmLogo.getHeight();
            double bitmapWidth = bmLogo.getWidth();
            // The logo takes 70% of the display width, and its height keeps the bitmap's aspect
            // ratio.
            double scaledWidth = deviceWidth * 0.7;
            Log.v("scaleLogo", String.valueOf(deviceWidth));
            Log.v("scaleLogo", String.valueOf(bitmapWidth));
            Log.v("scaleLogo", String.valueOf(scaledWidth));
            double scaledHeight = bitmapHeight * scaledWidth / bitmapWidth;
            double xPosLogo = c.getWidth() / 2 - scaledWidth / 2;
            double boxCD = (double) yPos +
                    heightBox / 2 + sizeLegend +
                    paddingBox * density;
            // Centers the logo vertically in the space between the bottom of the countdown (boxCD)
            // and the bottom of the canvas.
            double yPosLogo = (c.getHeight() - boxCD) / 2
                    + boxCD - scaledHeight / 2;
            Log.v("scaleLogo", String.valueOf(yPosLogo));
            // Shrink the logo when it would overlap the countdown boxes
            if (yPosLogo < boxCD + 10) {
                Log.v("scaleLogoOverlap", "true");
                Log.v("scaleLogoOverlap", String.valueOf(((boxCD + 20) - yPosLogo) * 2));
                // Taking off twice the overlap measured against boxCD + 20 and then centering
                // again puts the top at exactly boxCD + 20. Example: canvas 1920, boxCD 400,
                // height 1800 gives top 260; the height becomes 1800 - 320 = 1480 and the top
                // becomes 1160 - 740 = 420.
                scaledHeight = scaledHeight - (((boxCD + 20) - yPosLogo) * 2);
                Log.v("scaleLogoOverlap", String.valueOf(scaledHeight));
                Log.v("scaleLogoOverlap", String.valueOf((int) scaledHeight));
                scaledWidth = (scaledHeight * bitmapWidth) / bitmapHeight;
                yPosLogo = ((c.getHeight() - boxCD) / 2)
                        + boxCD - scaledHeight / 2;
                xPosLogo = c.getWidth() / 2 - scaledWidth / 2;
            }
            Log.v("scaleLogo", String.valueOf(scaledHeight));


            // The scaled copy is made per frame; its size and position are truncated to whole
            // pixels.
            c.drawBitmap(Bitmap.createScaledBitmap(bmLogo, (int)scaledWidth, (int)scaledHeight, true),
                    (int) xPosLogo,
                    (int) yPosLogo, null);
        }


    }



    /**
     * Cover-scales a bitmap to the display: it fills one side exactly and overflows the other,
     * keeping the aspect ratio. A null bitmap is returned as null. On a 1080x1920 display a
     * 1000x1000 bitmap becomes 1920x1920.
     */
    public Bitmap scaleToActualAspectRatio (Bitmap bitmap) {
        if (bitmap != null) {
            boolean orientationFlag = true;
            int deviceWidth;
            int deviceHeight;

            // Get device dimensions
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            deviceWidth = display.getWidth();
            deviceHeight = display.getHeight();
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();

            // Landscape
            if (deviceWidth > deviceHeight) {

                orientationFlag = false;
                int scaledWidth = deviceWidth;
                // The multiplication happens before the integer division, so the result truncates
                // only once; very large sizes could still overflow int.
                int scaledHeight = (scaledWidth * bitmapHeight) / bitmapWidth;

                try {
                    if (scaledHeight < deviceHeight) {
                        Log.v("scale", "scaledHeight<deviceHeight");
                        scaledHeight = deviceHeight;
                        scaledWidth = (scaledHeight * bitmapWidth) / bitmapHeight;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Portrait
            if (orientationFlag && deviceHeight > deviceWidth) {
                // Portrait fits the height, and the width follows from the aspect ratio. If that
                // leaves the width short, it refits to the width instead.
                int scaledHeight = deviceHeight;
                int scaledWidth = (scaledHeight * bitmapWidth) / bitmapHeight;
                try {
                    if (scaledWidth < deviceWidth) {
                        scaledWidth = deviceWidth;
                        scaledHeight = (scaledWidth * bitmapHeight) / bitmapWidth;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // On a square display neither branch runs and the bitmap comes back unscaled, as it also
        // does if createScaledBitmap throws.
        return bitmap;
    }

    /**
     * Looks up a static int field by name on the given R class, such as R.drawable, so a stage row
     * can name its logo as a string.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            // For a static field the object passed to getInt is ignored, so passing the Field
            // itself reads the class value.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("ETAPES", "resource not found" + e.toString());
            // -1 is the not-found marker; decoding it gives a null bitmap, which the caller turns
            // into the default logo.
            return -1;
        }
    }

}
