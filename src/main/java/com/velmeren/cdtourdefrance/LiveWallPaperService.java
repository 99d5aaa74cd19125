/*
 * Runs an Android live wallpaper that draws a countdown to the next stage start time over a
 * background image, with a stage logo below it, and redraws about once a second while visible.
 * Each engine's handler posts a runnable that locks the surface canvas, calls drawAnimation and
 * reposts itself after 1000 ms only while the visible flag is set. The visibility and
 * surface-destruction callbacks stop the loop by clearing that flag and removing pending
 * callbacks. drawAnimation finds the next start time in MainActivity.listeHorairesEtapes, scales
 * the background through scaleToActualAspectRatio and picks the stage logo by name through
 * getResId.
 */
package com.velmeren.cdtourdefrance;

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

public class LiveWallPaperService extends WallpaperService {

    @Override public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * Scales the bitmap to cover the default display while keeping its aspect ratio: it matches
     * one side and keeps that result only if the other side is at least as large as the screen.
     * Example: a 1000x500 bitmap on a 1080x1920 portrait display gives width 1920*1000/500=3840,
     * which is at least 1080, so the result is 3840x1920. A null bitmap, or a square display where
     * neither branch runs, returns the input unchanged.
     */
    public Bitmap scaleToActualAspectRatio(Bitmap bitmap)
    {
        if(bitmap!=null) {
            int deviceHeight, deviceWidth;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            deviceWidth =d.getWidth();
            deviceHeight =d.getHeight();
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            boolean scaledByHeight=false;
            int scaledHeight;
            int scaledWidth;

            // Landscape: match the width first; if that leaves the height short of the screen,
            // match the height instead and record that choice in scaledByHeight.
            if (deviceWidth > deviceHeight) {
                scaledByHeight=false;
                //scale with width
                scaledHeight = deviceWidth * bitmapHeight / bitmapWidth;
                try {
                    if(scaledHeight>=deviceHeight)
                    {
                        bitmap = Bitmap.createScaledBitmap(bitmap, deviceWidth, scaledHeight, true);
                    }else
                    {
                        Log.v("scale", "scaledHeight<deviceHeight");
                        scaledByHeight=true;
                        //scale with height
                        scaledWidth=deviceHeight*bitmapWidth/bitmapHeight;
                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, deviceHeight, true);
                    }

                }catch (Exception e){e.printStackTrace();}
            }

            // Portrait: match the height first, and fall back to matching the width when the
            // scaled width would be narrower than the screen. The ratios use the original
            // bitmapWidth and bitmapHeight read before any reassignment.
            if (!scaledByHeight && deviceHeight > deviceWidth) {

                //scale with height
                scaledHeight=deviceHeight;
                scaledWidth=deviceHeight*bitmapWidth/bitmapHeight;
                try {

                    if(scaledWidth>=deviceWidth)
                    {
                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, deviceHeight, true);
                    }else
                    {
                        //scale with width
                        scaledHeight =deviceWidth * bitmapHeight / bitmapWidth;
                        bitmap = Bitmap.createScaledBitmap(bitmap, deviceWidth, scaledHeight, true);
                    }

                }catch (Exception e){e.printStackTrace();}
            }
        }
        return bitmap;
    }

    private class MyWallpaperEngine extends Engine  {

        private static final String FORMAT = "%02d";
        /**
         * Start time currently counted down to, recomputed on every frame and shared by both try
         * blocks in drawAnimation.
         */
        Date futureDate;
        String textCD,textHours,textDays,textMinutes,textSeconds;
        /**
         * Index into MainActivity.listeHorairesEtapes and listeLogoEtapes for the current target;
         * -1 while the fixed reference time is still ahead.
         */
        int indexEtape;
        private int width;
        int height;
        /**
         * The no-argument Handler binds to the looper of the constructing thread, so every draw
         * runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable()
        { @Override public void run() { draw(); }};
        private Paint paint = new Paint();
        private boolean visible = true;

        /**
         * The first draw is posted right away, possibly before any surface exists; draw copes
         * because it skips drawing when lockCanvas returns null.
         */
        public MyWallpaperEngine() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            handler.post(drawRunner);
        }

        /**
         * Posting on show restarts the one-second loop at once, and removing callbacks on hide
         * stops it.
         */
        @Override public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }
        /**
         * Clearing visible keeps draw from rescheduling itself, and pending runs are dropped
         * because the surface can no longer be locked.
         */
        @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {

                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawAnimation(canvas);
                }

            } finally {
                // Unlocking in finally releases the surface even if drawAnimation throws; the
                // exception still propagates and skips the repost below.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
            if (visible) { handler.postDelayed( drawRunner, 1000); }
        }

        private void drawAnimation(Canvas canvas) {

            // The pattern carries no zone, so the zone set next makes every stored string read as
            // Paris local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            try {

                // Starts from a fixed reference time; if now is later, the loop walks the list in
                // order until it reaches an entry that is not before now, so the list must be
                // ascending. Example: with now between entries 0 and 1, the index becomes 0, entry
                // 0 is still past, the index becomes 1, and the loop stops on entry 1.
                futureDate = sdf.parse("2016-07-02T00:00:00");

                Date date = new Date();
                indexEtape=-1;
                // advance to the first stage start that is still in the future
                if (date.after(futureDate)) {
                    while(date.after(futureDate)){
                        indexEtape++;

                        futureDate = sdf.parse(MainActivity.listeHorairesEtapes[indexEtape]);
                    }
                }
                // When every entry is past, indexing beyond the list throws and is caught below,
                // leaving futureDate on the last entry, so the next block shows "Event in the
                // past" and the logo lookup falls back.
                Log.w("ETAPES",MainActivity.listeHorairesEtapes[indexEtape]);

            }catch (Exception e){Log.w("ETAPES","error catch"+e.toString());}
            try {
                Date date = new Date();
                if (!date.after(futureDate)) {

                    // Each field subtracts the total of the next larger unit. Example: diff
                    // 93,784,000 ms gives days 1, hours 26-24=2, minutes 1563-1560=3, seconds
                    // 93784-93780=4.
                    long diff = futureDate.getTime() - date.getTime();
                    // FORMAT has one placeholder, so only the day count reaches textCD and
                    // String.format ignores the extra arguments.
                    textCD=String.format(FORMAT, TimeUnit.MILLISECONDS.toDays(diff),
                            TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)),
                            TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)),
                            TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                    // %02d pads to at least two digits; a day count above 99 gives three, which is
                    // why the days box is sized from textDays and not from "88".
                    textDays=String.format(FORMAT,TimeUnit.MILLISECONDS.toDays(diff));
                    textHours=String.format(FORMAT,TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)));
                    textMinutes=String.format(FORMAT,TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
                    textSeconds=String.format(FORMAT,TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                } else {
                    textCD="Event in the past";
                    textDays="00";
                    textHours="00";
                    textMinutes="00";
                    textSeconds="00";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Resources res = getResources();
            // The background is decoded and scaled on every frame, then centred horizontally by
            // half its width excess. Example: 3840 wide on a 1080 canvas gives x = -1380.
            Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.background);
            bm= scaleToActualAspectRatio(bm);
            canvas.drawBitmap(bm, (bm.getWidth()-canvas.getWidth())*-1/2, 0, null);

            int nbrOfCharacters=15;
            int percentageWidth=7;
            // Integer arithmetic: 70% of the canvas width shared by 15 characters, doubled.
            // Example: width 1080 gives 7560/10=756, 756/15=50, so 100 px.
            float textCDSize=canvas.getWidth()*percentageWidth/10/nbrOfCharacters*2;
            paint.setTextSize(textCDSize);
            String daysLegend=getResources().getString(R.string.days);
            String hoursLegend=getResources().getString(R.string.hours);
            String minLegend=getResources().getString(R.string.minutes);
            String secLegend=getResources().getString(R.string.secondes);
            float largestLegendSize;
            largestLegendSize=daysLegend.length();
            if(hoursLegend.length()>largestLegendSize)
            {largestLegendSize=hoursLegend.length();}
            if(minLegend.length()>largestLegendSize)
            {largestLegendSize=minLegend.length();}
            if(secLegend.length()>largestLegendSize)
            {largestLegendSize=secLegend.length();}
            float sizeLegend;
            // The legend size shrinks as the longest legend grows. Example: a longest legend of 8
            // characters at text size 100 gives 25.
            sizeLegend=(2.0f/largestLegendSize)*paint.getTextSize();
            Log.v("sizeLegend",String.valueOf(largestLegendSize));
            Log.v("sizeLegend",String.valueOf(2.0f/largestLegendSize));
            Log.v("sizeLegend",String.valueOf(paint.getTextSize()));

            float density;
            density = getResources().getDisplayMetrics().density;
            float paddingBox, heightTV, yPos, widthText, spaceBetween, heightBox, xPosDays, widthDays, xPosHours,widthHours, xPosMinutes, widthMinutes, xPosSecondes;
            // Example at density 2: paddingBox 20, heightTV 20*2+100=140, and the digit baseline
            // yPos is 80+140=220.
            paddingBox=10*density;
            heightTV=paddingBox*density+textCDSize;
            yPos=40*density+heightTV;
            widthText=paint.measureText(textDays+"888888");
            // The width left after the digit text and sixteen paddings is split into five gaps.
            // Each later x adds the previous digit width, two paddings of the previous box, one
            // gap and two paddings of its own box.
            spaceBetween=(canvas.getWidth() - widthText - (paddingBox*4*4))/5f;
            widthDays=paint.measureText(textDays);
            xPosDays=spaceBetween+paddingBox*2;
            widthHours=paint.measureText("88");
            xPosHours=widthDays+xPosDays+paddingBox*2+spaceBetween+paddingBox*2;
            widthMinutes=paint.measureText("88");
            xPosMinutes=widthHours+xPosHours+paddingBox*2+spaceBetween+paddingBox*2;
            xPosSecondes=widthMinutes+xPosMinutes+paddingBox*2+spaceBetween+paddingBox*2;

            Paint paintBox = new Paint();
            paintBox.setColor(Color.BLACK);
            paintBox.setAlpha(150);
            paintBox.setStyle(Paint.Style.FILL);
            paintBox.setShadowLayer(10f, 5f, 5f, Color.BLACK);
            int radiusBox=10;
            Rect bounds = new Rect();
            // The height of "44" at digit size drops the legend baseline half a digit below the
            // digits and sets each box bottom.
            paint.getTextBounds("44",0, 2, bounds);
            heightBox=bounds.height();
            widthDays=bounds.width();

            // Each box extends two paddings to either side of its digits, from textCDSize plus one
            // padding above the baseline down to below the legend.
            canvas.drawRoundRect(new RectF(xPosHours-paddingBox*2,yPos-(textCDSize+paddingBox),paint.measureText("88")+xPosHours+paddingBox*2,yPos+paddingBox+sizeLegend+(heightBox/2f)), radiusBox, radiusBox, paintBox);

            canvas.drawRoundRect(new RectF(xPosMinutes-paddingBox*2,yPos-(textCDSize+paddingBox),paint.measureText("88")+xPosMinutes+paddingBox*2,yPos+paddingBox+sizeLegend+(heightBox/2f)), radiusBox, radiusBox, paintBox);

            canvas.drawRoundRect(new RectF(xPosSecondes-paddingBox*2,yPos-(textCDSize+paddingBox),paint.measureText("88")+xPosSecondes+paddingBox*2,yPos+paddingBox+sizeLegend+(heightBox/2f)), radiusBox, radiusBox, paintBox);
            Rect boundsDays = new Rect();
            paint.getTextBounds(textDays,0, textDays.length(), boundsDays);
            widthDays=boundsDays.width();

            // The days box follows the measured width of textDays, since it can hold more than two
            // digits.
            canvas.drawRoundRect(new RectF(xPosDays-paddingBox*2,yPos-(textCDSize+paddingBox),paint.measureText(textDays)+xPosDays+paddingBox*2,yPos+paddingBox+sizeLegend+(heightBox/2f)), radiusBox, radiusBox, paintBox);

            canvas.drawText(textHours,xPosHours,yPos,paint);
            canvas.drawText(textMinutes,xPosMinutes,yPos,paint);
            canvas.drawText(textSeconds,xPosSecondes,yPos,paint);
            canvas.drawText(textDays,xPosDays,yPos,paint);

            Log.v("sizelegend",String.valueOf(sizeLegend));
            // Both widths must be measured before the text size changes below, because legends are
            // centred against the widths of the digits at digit size.
            widthDays=paint.measureText(textDays);
            widthHours=paint.measureText("88");

            paint.setTextSize(sizeLegend);

            canvas.drawText(hoursLegend,xPosHours+((widthHours-paint.measureText(hoursLegend))/2f),yPos+(heightBox/2f),paint);
            canvas.drawText(minLegend,xPosMinutes+((widthHours-paint.measureText(minLegend))/2f),yPos+(heightBox/2f),paint);
            canvas.drawText(secLegend,xPosSecondes+((widthHours-paint.measureText(secLegend))/2f),yPos+(heightBox/2f),paint);
            canvas.drawText(daysLegend,xPosDays+((widthDays-paint.measureText(daysLegend))/2f),yPos+(heightBox/2f),paint);

            Bitmap bmLogo;

            // A null decode is turned into an exception so that it shares the fallback to
            // R.drawable.logo with a missing name, a bad index or an unknown resource.
            try {
                bmLogo = BitmapFactory.decodeResource(res, getResId(MainActivity.listeLogoEtapes[indexEtape], R.drawable.class));
                if (bmLogo == null) throw new Resources.NotFoundException();
            }catch (Exception e){Log.w("ETAPES","error set logo"+e.toString());
                bmLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
            }
            WindowManager wm = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            double deviceWidth = display.getWidth();
            double deviceHeight = display.getHeight();
            double bitmapHeight=bmLogo.getHeight();
            double bitmapWidth=bmLogo.getWidth();

            double scaledHeight;
            double scaledWidth;
            double xPosLogo;
            double yPosLogo;

            double boxCD;
            // The logo takes 70% of the display width, which is read from the display rather than
            // the canvas, and keeps its aspect ratio.
            scaledWidth=deviceWidth*0.7;
            Log.v("scaleLogo",String.valueOf(deviceWidth));
            Log.v("scaleLogo",String.valueOf(bitmapWidth));
            Log.v("scaleLogo",String.valueOf(scaledWidth));
            scaledHeight=bitmapHeight*scaledWidth/bitmapWidth;

            xPosLogo=(canvas.getWidth()/2)-(scaledWidth/2);

            // boxCD estimates the bottom of the countdown area, and the logo is centred in the
            // space below it. Example: canvas height 1920, boxCD 300 and logo height 400 give y =
            // 810+300-200 = 910.
            boxCD=((paddingBox*density)+(40f*density)+textCDSize+(heightBox/2f)+(sizeLegend)+(paddingBox*density));
            yPosLogo=((canvas.getHeight()-boxCD)/2)+boxCD-(scaledHeight/2);

            Log.v("scaleLogo",String.valueOf(yPosLogo));
            // If the logo top lies within 10 px of the countdown area, its height shrinks by twice
            // the overlap plus 40 px. Re-centring then puts the top exactly 20 px below boxCD, and
            // the width is recomputed from the aspect ratio.
            if(yPosLogo<10+boxCD)
            {
                Log.v("scaleLogoOverlap","true");
                scaledHeight-=((20+boxCD-yPosLogo)*2);
                Log.v("scaleLogoOverlap",String.valueOf(((20+boxCD-yPosLogo)*2)));
                Log.v("scaleLogoOverlap",String.valueOf(scaledHeight));
                Log.v("scaleLogoOverlap",String.valueOf((int)scaledHeight));
                scaledWidth=scaledHeight*bitmapWidth/bitmapHeight;
                yPosLogo=((canvas.getHeight()-boxCD)/2)+boxCD-(scaledHeight/2);
                xPosLogo=(canvas.getWidth()/2)-(scaledWidth/2);
            }

            Log.v("scaleLogo",String.valueOf(scaledHeight));
            bmLogo = Bitmap.createScaledBitmap(bmLogo, (int)scaledWidth, (int)scaledHeight, true);
            canvas.drawBitmap(bmLogo,(int)xPosLogo,(int)yPosLogo,null);
        }
    }

    /**
     * Reads the static int field named resName from the class passed in, such as the generated
     * R.drawable, by reflection; the object passed to getInt is ignored for a static field. Any
     * failure, including a null or unknown name, logs and returns -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("ETAPES","resource not found"+e.toString());
            return -1;
        }
    }
}
