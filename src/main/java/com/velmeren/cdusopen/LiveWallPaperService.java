/*
 * Runs an Android live wallpaper that counts down to the next stage time and redraws once per
 * second. The engine's Handler calls draw() on a 1000 ms loop that runs only while the wallpaper
 * is visible; visibility and surface callbacks start and stop that loop. Each frame, drawAnimation
 * finds the next start time from MainActivity.listeHorairesLogoEtapes and splits the time left
 * into days, hours, minutes and seconds. It then draws a cover-scaled background, four translucent
 * boxes with numbers and labels, and the stage logo centred in the space below the boxes.
 * Background scaling and drawable lookup by name are service-level helpers.
 */
package com.velmeren.cdusopen;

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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LiveWallPaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * Wallpaper engine that keeps the redraw loop and the countdown state it recomputes from
     * scratch on every frame.
     */
    private class MyWallpaperEngine extends Engine {
        int height;
        private int width;

        /**
         * Both the constructor and the callbacks post to this Handler, so each draw runs on the
         * thread that built the engine.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private Paint paint;
        /**
         * Starts true so the first draw posted by the constructor schedules the next frame before
         * any visibility callback arrives.
         */
        private boolean visible = true;

        public MyWallpaperEngine() {
            super();

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            // Starts the draw loop. After this, draw() keeps rescheduling itself for as long as
            // visible stays true.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Drops the pending frame. The flag set above also stops a draw that is already
                // running from posting another one.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops draw() from queueing another frame after the surface is gone.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Stores the new surface size before handing off to the superclass.
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);

        }

        /**
         * Locks the canvas, draws one frame and posts it. The finally block makes sure a locked
         * canvas is unlocked even if drawing throws.
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawAnimation(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Chains the next frame 1000 ms later, which matches the one-second resolution of the
            // countdown.
            if (visible) {
                handler.postDelayed(drawRunner, 1000);
            }
        }

        /**
         * Index of the current stage row in MainActivity.listeHorairesLogoEtapes. It is -1 before
         * the first start time and can run past the last row once every time has passed.
         */
        int indexEtape;

        String textCD;
        String textDays;
        String textHours;
        String textMinutes;
        String textSeconds;
        private static final String FORMAT = "%02d";

        /**
         * Target time for the countdown. The search below sets it again on every frame.
         */
        Date futureDate;

        /**
         * Draws one complete frame. First it picks the target time, then it sets the four
         * countdown strings, then it lays out the background, boxes, numbers, labels and logo from
         * the canvas size and display density.
         */
        private void drawAnimation(Canvas c) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            // Parsing in the Europe/Paris zone means the literal start time and every stage string
            // are read as Paris local times, whatever the device's time zone is.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            try {
                futureDate = dateFormat.parse("2016-08-29T11:00:00");

                Date currentDate = new Date();
                indexEtape = -1;
                // advance to the first stage that has not started yet
                if (currentDate.after(futureDate)) {
                    // Walks the rows in order until it reaches the first stage time that is not
                    // before now, so the rows must be in ascending time order. If every row has
                    // passed, indexing past the end throws. The catch then leaves futureDate on
                    // the last parsed time, which is in the past.
                    while (currentDate.after((futureDate))) {
                        indexEtape = indexEtape + 1;
                        futureDate = dateFormat.parse(MainActivity.listeHorairesLogoEtapes[indexEtape][0]);
                    }
                }
                Log.w("ETAPES", MainActivity.listeHorairesLogoEtapes[indexEtape][0]);
            } catch (Exception e) {
                Log.w("ETAPES", "error catch" + e.toString());
            }


            try {
                Date currentDate = new Date();


                // Splits the remaining milliseconds into fields, each with the higher units
                // removed. For example, 90061000 ms gives days 1, hours 25-24=1, minutes
                // 1501-1500=1 and seconds 90061-90060=1, which FORMAT pads to "01" each.
                if (!currentDate.after(futureDate)) {
                    long diff = futureDate.getTime()
                            - currentDate.getTime();


                    textCD = String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toDays(diff),
                            TimeUnit.MILLISECONDS.toHours(diff)
                                    - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS
                                    .toDays(diff)),
                            TimeUnit.MILLISECONDS.toMinutes(diff)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                    .toHours(diff)),
                            TimeUnit.MILLISECONDS.toSeconds(diff)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(diff)));


                    textDays = String.format(
                            FORMAT,
                            TimeUnit.MILLISECONDS.toDays(diff));
                    textHours = String.format(
                            FORMAT,

                            TimeUnit.MILLISECONDS.toHours(diff)
                                    - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS
                                    .toDays(diff)));
                    textMinutes = String.format(
                            FORMAT,

                            TimeUnit.MILLISECONDS.toMinutes(diff)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                    .toHours(diff)));
                    textSeconds = String.format(
                            FORMAT,
                            TimeUnit.MILLISECONDS.toSeconds(diff)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(diff)));

                } else {
                    // A target in the past shows all four fields as zero.
                    textCD = "Event in the past";
                    textDays = "00";
                    textHours = "00";
                    textMinutes = "00";
                    textSeconds = "00";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //load background image
            Resources res = getResources();
            // The background is decoded and scaled again on every frame.
            Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.background);
            bm = scaleToActualAspectRatio(bm);
            // center the background horizontally
            c.drawBitmap(bm, (bm.getWidth() - c.getWidth()) * -1 / 2, 0, null);

            // Number sizes depend only on canvas width. The product is computed in int arithmetic
            // before it becomes a float: for a 1080 px width, 1080*7/10 = 756, 756/15 = 50 and
            // 50*2 = 100 px.
            int nbrOfCharacters = 15;

            // pourcentage of screen available for text
            int percentageWidth = 7;

            // Text Size
            float textCDSize = c.getWidth() * percentageWidth / 10 / nbrOfCharacters * 2;
            paint.setTextSize(textCDSize);

            //determine legend size
            String daysString = getResources().getString(R.string.days);
            String hoursString = getResources().getString(R.string.hours);
            String minutesString = getResources().getString(R.string.minutes);
            String secondesString = getResources().getString(R.string.secondes);

            float paddingBox = 10 * getResources().getDisplayMetrics().density;
            float paddingTop = 40 * getResources().getDisplayMetrics().density;

            // Finds the character count of the longest of the four labels, so that the label font
            // shrinks as the longest label gets longer.
            float sizeMaxTxt = daysString.length();
            if (hoursString.length() > sizeMaxTxt)
                sizeMaxTxt = hoursString.length();
            if (minutesString.length() > sizeMaxTxt)
                sizeMaxTxt = minutesString.length();
            if (secondesString.length() > sizeMaxTxt)
                sizeMaxTxt = secondesString.length();

            // For example, with a longest label of 8 characters and a number size of 100 px,
            // labels are drawn at 2/8*100 = 25 px.
            float sizeLegend = 2f/sizeMaxTxt*paint.getTextSize();
            Log.v("sizeLegend", String.valueOf(sizeMaxTxt));
            Log.v("sizeLegend", String.valueOf(2f/sizeMaxTxt));
            Log.v("sizeLegend", String.valueOf(paint.getTextSize()));

            //determine yPos
            float yPos = paddingBox * getResources().getDisplayMetrics().density + textCDSize + paddingTop;

            // determine xPos
            float spaceBetween = (c.getWidth() - paint.measureText(textDays + "888888") -
                    (paddingBox * 2) * 4 * 2) / 5;
            // Each field's x comes from the previous one: the previous box's left padding, the
            // previous digits' width, one gap, then this box's left padding.
            float xPosDays = spaceBetween + paddingBox * 2;
            float xPosHeures = xPosDays + paddingBox * 2 + paint.measureText(textDays)
                    + spaceBetween + paddingBox * 2;
            float xPosMinutes = xPosHeures + paddingBox * 2 + paint.measureText("88")
                    + spaceBetween + paddingBox * 2;
            float xPosSecondes = xPosMinutes + paddingBox * 2 + paint.measureText("88")
                    + spaceBetween + paddingBox * 2;


            // Translucent black fill with a drop shadow, shared by all four boxes.
            Paint paintBox = new Paint();
            paintBox.setColor(Color.BLACK);
            paintBox.setAlpha(150);
            paintBox.setStyle(Paint.Style.FILL);
            paintBox.setShadowLayer(10, 5, 5, Color.BLACK);
            int radiusBox = 10;

            Rect r = new Rect();
            String DefaultTx = "44";

            // The height of "44" is the fixed digit height that sets each box's bottom edge and
            // the label baseline.
            paint.getTextBounds(DefaultTx, 0, DefaultTx.length(), r);
            float heightText = r.height();
            float boxTrueWidth = r.width();


            //float Hours
            c.drawRoundRect(new RectF(xPosHeures - (paddingBox * 2),
                    yPos - (textCDSize + paddingBox),
                    xPosHeures + paint.measureText("88") + (paddingBox * 2),
                    yPos + paddingBox +sizeLegend+ heightText/2),
                    radiusBox, radiusBox, paintBox);
            c.drawRoundRect(new RectF(xPosMinutes - (paddingBox * 2),
                    yPos - (textCDSize + paddingBox),
                    xPosMinutes + paint.measureText("88") + (paddingBox * 2),
                    yPos + paddingBox +sizeLegend+ heightText/2),
                    radiusBox, radiusBox, paintBox);
            c.drawRoundRect(new RectF(xPosSecondes - (paddingBox * 2),
                    yPos - (textCDSize + paddingBox),
                    xPosSecondes + paint.measureText("88") + (paddingBox * 2)
                    , yPos + paddingBox +sizeLegend+ heightText/2),
                    radiusBox, radiusBox, paintBox);
            Rect bounds = new Rect();
            paint.getTextBounds(textDays, 0, textDays.length(), bounds);
            float textBoundsWidth = bounds.width();
            // The days box is sized to the measured day text, because the day count can be wider
            // than two digits.
            c.drawRoundRect(new RectF(xPosDays - (paddingBox * 2),
                    yPos - (textCDSize + paddingBox),
                    xPosDays + paint.measureText(textDays) + (paddingBox * 2),
                    yPos + paddingBox +sizeLegend+ heightText/2),
                    radiusBox, radiusBox, paintBox);

            // Draw Texts
            c.drawText(textHours, xPosHeures, yPos, paint);

            c.drawText(textMinutes, xPosMinutes, yPos, paint);

            c.drawText(textSeconds, xPosSecondes, yPos, paint);

            c.drawText(textDays, xPosDays, yPos, paint);

            Log.v("sizelegend", String.valueOf(sizeLegend));

            // These widths are measured at number size before the shared paint switches to label
            // size. The labels are centred on these widths.
            float textWidth = paint.measureText(textDays);
            float textWidth2 = paint.measureText("88");

            // Changes the shared paint. The next frame restores the number size at the start of
            // layout.
            paint.setTextSize(sizeLegend);

            // Centres each label under its digits: half the difference between the digit width and
            // the label width is added to the field's x, and the baseline sits half a digit height
            // below the numbers.
            c.drawText(hoursString, (textWidth2 - paint.measureText(hoursString)) / 2 + xPosHeures, heightText/2 + yPos, paint);

            c.drawText(minutesString, (textWidth2 - paint.measureText(minutesString)) / 2 + xPosMinutes, heightText/2 + yPos, paint);

            c.drawText(secondesString, (textWidth2 - paint.measureText(secondesString)) / 2 + xPosSecondes, heightText/2 + yPos, paint);

            c.drawText(daysString, (textWidth - paint.measureText(daysString)) / 2 + xPosDays, heightText/2 + yPos, paint);


            Bitmap bmLogo;
            // Uses the drawable named in the current stage's second column, and falls back to
            // R.drawable.logo in every failure case.
            try {
                // When indexEtape is -1 the lookup throws and the default logo below is used. A
                // name with no drawable gets id -1, which decodes to null, so that throws too.
                bmLogo = BitmapFactory.decodeResource(res, getResId(
                        MainActivity.listeHorairesLogoEtapes[indexEtape][1]
                        , R.drawable.class));
                if (bmLogo == null) throw new Resources.NotFoundException();
            } catch (Exception e) {
                Log.w("ETAPES", "error set logo" + e.toString());
                bmLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
            }

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            double deviceWidth = display.getWidth();
            double deviceHeight = display.getHeight();
            double fSrcImageHeight = bmLogo.getHeight();
            double fSrcImageWidth = bmLogo.getWidth();
            double factorLogo = 0.7;

            // The logo first gets 70% of the display width, and its height keeps the source aspect
            // ratio.
            double imageWidth = deviceWidth * factorLogo;
            Log.v("scaleLogo", String.valueOf(deviceWidth));
            Log.v("scaleLogo", String.valueOf(fSrcImageWidth));
            Log.v("scaleLogo", String.valueOf(imageWidth));

            double imageHeight = (fSrcImageHeight * imageWidth) / fSrcImageWidth;
            int screenCenterH = (c.getWidth() / 2);
            double xPosLogo = screenCenterH - (imageWidth / 2.0);

            // bottomBox is the y below the countdown boxes. The logo is vertically centred in the
            // canvas height remaining under it.
            double bottomBox = paddingBox * getResources().getDisplayMetrics().density + paddingTop + textCDSize + (heightText / 2) + sizeLegend
                    + paddingBox * getResources().getDisplayMetrics().density;
            double availableScreen = c.getHeight() - bottomBox;
            double yPosLogo = availableScreen / 2 + bottomBox - (imageHeight / 2);
            Log.v("scaleLogo", String.valueOf(yPosLogo));

            // shrink the logo when it would overlap the countdown boxes
            if ((yPosLogo) < bottomBox + 10) {
                double surPlus = bottomBox + 20 - (yPosLogo);
                Log.v("scaleLogoOverlap", "true");
                imageHeight = ((imageHeight - surPlus * 2));
                Log.v("scaleLogoOverlap", String.valueOf(surPlus * 2));
                Log.v("scaleLogoOverlap", String.valueOf(imageHeight));
                Log.v("scaleLogoOverlap", String.valueOf((int) (imageHeight)));
                imageWidth = (imageHeight * fSrcImageWidth) / fSrcImageHeight;
                yPosLogo = availableScreen / 2 + bottomBox - (imageHeight / 2.0);
                xPosLogo = screenCenterH - (imageWidth / 2.0);
            }
            Log.v("scaleLogo", String.valueOf(imageHeight));

            // The sizes are truncated to int pixels for scaling, and the logo is scaled again on
            // every frame.
            Bitmap bmLogo2 = Bitmap.createScaledBitmap(
                    bmLogo,
                    (int) imageWidth,
                    (int) imageHeight,
                    true
            );


            c.drawBitmap(bmLogo2, (int) (xPosLogo), (int) yPosLogo, null);
        }
    }

    /**
     * Scales a bitmap so that it covers the whole default display while keeping its aspect ratio;
     * one side matches the display and the other is equal or larger. It returns null unchanged. A
     * square display leaves the bitmap at its original size, because neither orientation branch
     * runs.
     */
    public Bitmap scaleToActualAspectRatio(Bitmap bitmap) {

        if (bitmap != null) {
            boolean resized = true;

            //get the screen height and width
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();


            int deviceWidth = display.getWidth();
            int deviceHeight = display.getHeight();

            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();


            // For a landscape display it first matches the width. If the resulting height falls
            // short, it matches the height instead.
            if (deviceWidth > deviceHeight) {

                // Clearing the flag keeps the portrait block below from running on a bitmap that
                // has already been scaled.
                resized = false;

                int scaleWidth = deviceWidth;
                // The integer arithmetic truncates. For example, on a 1920x1080 display a 1000x500
                // bitmap becomes 1920x960, which is short of 1080, so it is rescaled to 2160x1080.
                int scaleHeight = (scaleWidth * bitmapHeight) / bitmapWidth;

                try {
                    if (scaleHeight < deviceHeight) {
                        Log.v("scale","scaledHeight<deviceHeight");
                        scaleHeight = deviceHeight;
                        scaleWidth = (scaleHeight * bitmapWidth) / bitmapHeight;
                    }

                    bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            scaleWidth,
                            scaleHeight,
                            true
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (resized) {
                // The portrait case mirrors the landscape one. For example, on a 1080x1920 display
                // a 1000x1000 bitmap first becomes 1920x1920, and since 1920 is not less than 1080
                // that size is kept.
                if (deviceHeight > deviceWidth) {

                    try {
                        int scaleHeight = deviceHeight;
                        int scaleWidth = (scaleHeight * bitmapWidth) / bitmapHeight;

                        if (scaleWidth < deviceWidth) {
                            scaleWidth = deviceWidth;
                            scaleHeight = (scaleWidth * bitmapHeight) / bitmapWidth;
                        }

                        // try to make a new bitmap based on this new scaled information
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                scaleWidth,
                                scaleHeight,
                                true
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Looks up a drawable id by reading the static int field with that name on the given R class
     * through reflection. It returns -1 when no such field exists or the read fails.
     */
    public static int getResId(String resourceName, Class<?> c) {

        int resId = -1;

        try {
            Field idField = c.getDeclaredField(resourceName);
            // For a static field the object argument of getInt is ignored, so passing the Field
            // itself still reads the id.
            resId = idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("ETAPES", "resource not found" + e.toString());
        }
        return resId;
    }


}
