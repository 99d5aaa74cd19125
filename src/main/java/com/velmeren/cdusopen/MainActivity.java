/*
 * Shows a countdown to the next scheduled stage time, redrawn once a second, with a logo for that
 * stage, a button that opens the live-wallpaper picker, a dialog listing other apps, and an
 * interstitial ad on every third counted visit. onCreate parses the schedule in the Europe/Paris
 * zone and scans forward to the first entry not earlier than now, leaving it in futureDate and
 * indexEtape. Both the layout listener and the ticking Runnable read those two fields. The layout
 * listener sets that stage's logo and places it between the countdown text and the wallpaper
 * button, shrinking it when it would overlap the text. The Runnable from countDownStart keeps
 * redrawing the four counter views until onDestroy removes it, while showAd keeps its visit count
 * in private shared preferences.
 */
package com.velmeren.cdusopen;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Pads to at least two digits, so 5 becomes "05"; larger values keep all their digits, so 123
     * days shows as "123".
     */
    private static final String FORMAT = "%02d";
    /**
     * Instant the countdown runs toward; chosen once in onCreate and read by every tick of the
     * Runnable.
     */
    Date futureDate;
    String textDays;
    String textHours;
    String textMinutes;
    String textSeconds;
    String textCD;
    TextView tvCDDays;
    TextView tvCDHours;
    TextView tvCDMinutes;
    TextView tvCDSecondes;
    TextView tvNextEtape;
    public static final String[] listeHorairesEtapes = {"2016-08-29T11:00:00"};
    /**
     * Each row pairs a start time in yyyy-MM-dd'T'HH:mm:ss, read in the Europe/Paris zone, with
     * the name of a drawable field. Rows are in ascending time order, and the forward scan in
     * onCreate depends on that order to stop at the next upcoming one.
     */
    public static final String listeHorairesLogoEtapes[][] = {{"2016-08-29T11:00:00","logo"},

            {"2016-08-29T19:00:00","logo1a5"},
            {"2016-08-30T11:00:00","logo1a5"},
            {"2016-08-30T19:00:00","logo1a5"},
            {"2016-08-31T11:00:00","logo1a5"},

            {"2016-08-31T19:00:00","logo6a10"},
            {"2016-09-01T11:00:00","logo6a10"},
            {"2016-09-01T19:00:00","logo6a10"},
            {"2016-09-02T11:00:00","logo6a10"},
            {"2016-09-02T19:00:00","logo6a10"},

            {"2016-09-03T11:00:00","logo11a14"},
            {"2016-09-03T19:00:00","logo11a14"},
            {"2016-09-04T11:00:00","logo11a14"},
            {"2016-09-04T19:00:00","logo11a14"},

            {"2016-09-05T11:00:00","logo15a18"},
            {"2016-09-05T19:00:00","logo15a18"},
            {"2016-09-06T11:00:00","logo15a18"},
            {"2016-09-06T19:00:00","logo15a18"},

            {"2016-09-07T11:00:00","logo19a20"},
            {"2016-09-07T19:00:00","logo19a20"},

            {"2016-09-08T00:00:00","logo21a22"},
            {"2016-09-09T00:00:00","logo21a22"},

            {"2016-09-10T00:00:00","logo23"},

            {"2016-09-11T00:00:00","logo24"}};

    public static final String listeLogoEtapes[] = {"logo"};

    /**
     * Starting point of the scan; it equals the first row's time, so once it has passed, the scan
     * begins at row 0.
     */
    public static final String dateString = "2016-08-29T11:00:00";
    /**
     * Private preferences file holding the "ad" visit counter and the "adShown" flag used by
     * showAd.
     */
    private static final String namePref = "pref_cd_usopen";
    private InterstitialAd interstitial;
    public static final String timeZone = "Europe/Paris";

    private Runnable runnable;
    private Handler handler;
    SharedPreferences sharedPrefUnit;
    SharedPreferences.Editor editor;
    ImageButton buttonSetWallPaper;
    ImageView ivLogo;
    /**
     * Row of listeHorairesLogoEtapes whose time is in futureDate after the scan; it stays -1 when
     * dateString is still in the future.
     */
    int indexEtape;
    /**
     * Ad unit that every interstitial request in showAd is made for.
     */
    private final static String adMainInters = "ca-app-pub-0000000000000000/0000000000";

    private String font = "mistral.ttf";

    /**
     * Filled once in onCreate and passed to a new adapter each time the More dialog opens.
     */
    ArrayList<MoreApp> moreAppsArrayList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Builds the two entries for the More dialog, each pairing a localized title and
        // description with an icon resource and a store package name.
        String moreApp1__title = getResources().getString(R.string.more_app1_title);
        String moreApp1__description = getResources().getString(R.string.more_app1_description);
        int moreApp1_imageResource = R.drawable.icon_more_app_puzzle;
        String moreApp1_linkPlayStore = "com.velmeren.puzzletourdefrance";
        MoreApp moreApp1 = new MoreApp(moreApp1__title,moreApp1__description,moreApp1_imageResource,moreApp1_linkPlayStore);
        moreAppsArrayList.add(moreApp1);

        String moreApp2__title = getResources().getString(R.string.more_app2_title);
        String moreApp2__description = getResources().getString(R.string.more_app2_description);
        int moreApp2_imageResource = R.drawable.icon_more_app_bubble;
        String moreApp2_linkPlayStore = "com.velmeren.fbtour";
        MoreApp moreApp2 = new MoreApp(moreApp2__title,moreApp2__description,moreApp2_imageResource,moreApp2_linkPlayStore);
        moreAppsArrayList.add(moreApp2);


        buttonSetWallPaper = (ImageButton) findViewById(R.id.buttonMainSetWallPaper);

        tvCDDays = (TextView) findViewById(R.id.tvMainCDDays);
        // Multi-line mode lets each counter view show its number and its legend on two lines,
        // split by the "\n" the tick inserts.
        tvCDDays.setSingleLine(false);
        tvCDHours = (TextView) findViewById(R.id.tvMainCDHours);
        tvCDHours.setSingleLine(false);
        tvCDMinutes = (TextView) findViewById(R.id.tvMainCDMinutes);
        tvCDMinutes.setSingleLine(false);
        tvCDSecondes = (TextView) findViewById(R.id.tvMainCDSeconds);
        tvCDSecondes.setSingleLine(false);
        ivLogo= (ImageView)findViewById(R.id.ivLogo);

        // The parser uses the Europe/Paris zone, so schedule strings mean Paris wall-clock time
        // whatever zone the device is set to.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));


        try {

            futureDate = formatter.parse(dateString);
            Date currentDate = new Date();
            indexEtape = -1;


            // if date after initial date, move on to the next upcoming stage
            if (currentDate.after(futureDate)){

                // Steps through the rows until one is not before now. If now falls between the
                // times of rows 2 and 3, the loop parses rows 0, 1, 2 and 3 and stops with
                // indexEtape 3. A time exactly equal to now counts as upcoming.
                while (currentDate.after(futureDate)){
                    indexEtape++;
                    futureDate = formatter.parse(listeHorairesLogoEtapes[indexEtape][0]);
                }
            }
            Log.w("ETAPES",listeHorairesLogoEtapes[indexEtape][0]);

        }
        catch(Exception e){
            // A parse error or an index outside the schedule only gets logged here, and the
            // countdown still starts.
            Log.w("ETAPES","error catch"+e.toString());
        }

        // Starts ticking whether or not the scan succeeded; futureDate then holds whatever value
        // it last parsed.
        countDownStart();

        // Runs once the views have been laid out, so getY, getWidth and getHeight return real
        // positions and sizes for the placement below.
        ivLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                try {
                    // getResId turns the row's drawable name into a resource id through reflection
                    // on R.drawable.
                    ivLogo.setImageResource(getResId(listeHorairesLogoEtapes[indexEtape][1], R.drawable.class));
                }
                catch (Exception e){
                    Log.w("ETAPES","error set logo"+e.toString());
                }
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                //set text size tv CD time
                int percentAllTvs = 7;
                float sizeCDNumbers;
                int nbCarTv = 15;

                // Integer arithmetic truncates at each step. For a width of 1080, 1080*7 = 7560,
                // /10 = 756, /15 = 50, *2 = 100 pixels for the digits.
                sizeCDNumbers = width * percentAllTvs / 10 / nbCarTv * 2;

                //set textsize legend
                String textDays = getResources().getString(R.string.days);
                String textHours = getResources().getString(R.string.hours);
                String textMinutes = getResources().getString(R.string.minutes);
                String textSecondes = getResources().getString(R.string.secondes);
                // Tracks the length of the longest of the four legends, so that all four share one
                // size that fits the longest.
                float nbSymbolLegend = textDays.length();
                float sizeCDLegend;
                if (textHours.length() > nbSymbolLegend){
                    nbSymbolLegend = textHours.length();
                }
                if (textMinutes.length() > nbSymbolLegend){
                    nbSymbolLegend = textMinutes.length();

                }
                if (textSecondes.length() > nbSymbolLegend){
                    nbSymbolLegend = textSecondes.length();

                }
                // With a longest legend of 8 characters and digits of 100, this gives 2/8*100 =
                // 25, so the longest legend spans roughly the width of the two digits.
                sizeCDLegend = 2.0f / nbSymbolLegend * sizeCDNumbers;

                //calcul entier hauteur texte
                float heightMarginTop = 10;
                float heightPadding = 10;
                float heightLineSpacing = sizeCDLegend * 1;
                Log.v("positionLogo",String.valueOf(heightLineSpacing));
                // Estimates how far the bottom of the counter text lies below yTv. With digits of
                // 100 and legends of 25 it is 10+10+100+25+25+10 = 180.
                float heightMax = heightMarginTop + heightPadding + sizeCDNumbers + heightLineSpacing + sizeCDLegend + heightPadding;

                //définir la position du logo (moitié entre chiffre et bouton)
                String textWWDays = "888" + "\n" + textDays;
                SpannableString sptvDays = new SpannableString(textWWDays);
                sptvDays.setSpan(new AbsoluteSizeSpan((int) sizeCDNumbers), 0, 3, 0);
                sptvDays.setSpan(new AbsoluteSizeSpan((int) sizeCDLegend), 3, textWWDays.length(), 0);

                float yTv = tvCDDays.getY();
                Log.v("positionLogo",String.valueOf(yTv));
                float yButton = buttonSetWallPaper.getY();
                Log.v("positionLogo",String.valueOf(yButton));
                Log.v("positionLogo",String.valueOf(heightMax));
                Log.v("positionLogo",String.valueOf((float) buttonSetWallPaper.getHeight()));


                // Centres the logo halfway between the estimated bottom of the countdown text and
                // the top of the button. For example, yTv 200, heightMax 180 and yButton 1000 give
                // a gap of 310, so the centre is at 690. Half the logo height is then subtracted
                // to get its top.
                float espacePositionLogo = (yButton - (yTv + heightMax))/2;
                float positionLogoY = yTv + heightMax + espacePositionLogo - ivLogo.getHeight()/2;
                Log.v("positionLogo",String.valueOf(positionLogoY));

                //rétrécir taille logo pour éviter overlapping time
                if (positionLogoY < (yTv + heightMax + 10) ){
                    Log.v("positionLogooverlap","true");
                    float heightLogo = ivLogo.getHeight() - ((yTv + heightMax + 10) - positionLogoY)*2;
                    // The width is scaled by the same ratio as the height to keep the aspect; a
                    // width of 400 would become 400*380/500 = 304.
                    float widthLogo = ivLogo.getWidth()*heightLogo/ivLogo.getHeight();
                    ViewGroup.LayoutParams params = ivLogo.getLayoutParams();
                    params.width = (int) widthLogo;
                    Log.v("positionLogoHLogo",String.valueOf((int) widthLogo));
                    Log.v("positionLogoHLogo",String.valueOf(widthLogo));

                    params.height = (int)heightLogo;
                    Log.v("positionLogoHLogo",String.valueOf((int) heightLogo));
                    ivLogo.setLayoutParams(params);
                    // Re-centre the shrunk logo, so its top moves down to just below the text.
                    positionLogoY = yTv + heightMax + espacePositionLogo - heightLogo/2;
                }
                Log.v("positionLogoHLogo",String.valueOf((float) ivLogo.getHeight()));

                float widthLogo = ivLogo.getWidth();
                Log.v("positionLogoWLogo",String.valueOf(widthLogo));

                // setY places the view by translation relative to its parent, without another
                // measure pass.
                ivLogo.setY(positionLogoY);
                Log.v("positionLogoYLogo",String.valueOf(positionLogoY));

                // Detaches the listener after one placement; each later layout, including the one
                // setLayoutParams triggers, would otherwise run the placement again.
                tvCDDays.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

    }


    /**
     * Creates the Handler on the calling thread, which is the main thread when called from
     * onCreate, so the Runnable may touch the views. Handler and Runnable are kept in fields so
     * onDestroy can cancel the loop.
     */
    public void countDownStart() {

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is scheduled before the work, so a tick that throws still keeps
                // the loop going.
                handler.postDelayed(this, 1000);

                try {
                    // This formatter is built on each tick but not used inside it.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
                    //if time not over
                    Date currentDate = new Date();
                    // A target equal to now still takes this branch and shows a zero difference.
                    if(!currentDate.after(futureDate)){
                        Log.v("dateafter","datafterok");

                        long diff = futureDate.getTime() - currentDate.getTime();
                        Log.v("dateafter",String.valueOf(diff));
                        // Each unit is the total minus what the larger unit already covers. For a
                        // diff of 90061000 ms, days are 1; hours 25-24 = 1; minutes 1501-1500 = 1;
                        // seconds 90061-90060 = 1; so it shows 01 01 01 01.
                        textDays = String.format(FORMAT, TimeUnit.MILLISECONDS.toDays(diff));
                        Log.v("dateafter",textDays);

                        textHours = String.format(FORMAT,
                                TimeUnit.MILLISECONDS.toHours(diff) -
                                        TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)));

                        textMinutes = String.format(FORMAT,
                                TimeUnit.MILLISECONDS.toMinutes(diff) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));

                        textSeconds = String.format(FORMAT,
                                TimeUnit.MILLISECONDS.toSeconds(diff) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));

                        Log.v("troubleHoursHtotal",String.valueOf(TimeUnit.MILLISECONDS.toHours(diff)));
                        Log.v("troubleDaystoHours",String.valueOf(TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff))));

                        //set textsize clock
                        int percentAllTvs = 7;
                        float sizeCDNumbers;
                        int nbCarTv = 15;
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;
                        // Uses the same formula as the layout listener, so the sizes drawn match
                        // the height estimate used to place the logo.
                        sizeCDNumbers = width * percentAllTvs / 10 / nbCarTv * 2;

                        //set textsize legend
                        String legendDays = getResources().getString(R.string.days);
                        String legendHours = getResources().getString(R.string.hours);
                        String legendMinutes = getResources().getString(R.string.minutes);
                        String legendSecondes = getResources().getString(R.string.secondes);
                        float nbSymbolLegend = legendDays.length();
                        float sizeCDLegend;
                        if (legendHours.length() > nbSymbolLegend){
                            nbSymbolLegend = legendHours.length();
                        }
                        if (legendMinutes.length() > nbSymbolLegend){
                            nbSymbolLegend = legendMinutes.length();

                        }
                        if (legendSecondes.length() > nbSymbolLegend){
                            nbSymbolLegend = legendSecondes.length();

                        }
                        sizeCDLegend = 2.0f / nbSymbolLegend * sizeCDNumbers;

                        //set text clock (num + legend)
                        String textWDays = textDays + "\n" + legendDays;
                        SpannableString sptvDays = new SpannableString(textWDays);
                        // The digits get the numeric size, and the span from the "\n" to the end
                        // gives the legend its smaller size.
                        sptvDays.setSpan(new AbsoluteSizeSpan((int) sizeCDNumbers), 0, textDays.length(), 0);
                        sptvDays.setSpan(new AbsoluteSizeSpan((int) sizeCDLegend), textDays.length(), textWDays.length(), 0);

                        String textWHours = textHours + "\n" + legendHours;
                        SpannableString sptvHours = new SpannableString(textWHours);
                        sptvHours.setSpan(new AbsoluteSizeSpan((int) sizeCDNumbers), 0, textHours.length(), 0);
                        sptvHours.setSpan(new AbsoluteSizeSpan((int) sizeCDLegend), textHours.length(), textWHours.length(), 0);

                        String textWMinutes = textMinutes + "\n" + legendMinutes;
                        SpannableString sptvMinutes = new SpannableString(textWMinutes);
                        sptvMinutes.setSpan(new AbsoluteSizeSpan((int) sizeCDNumbers), 0, textMinutes.length(), 0);
                        sptvMinutes.setSpan(new AbsoluteSizeSpan((int) sizeCDLegend), textMinutes.length(), textWMinutes.length(), 0);

                        String textWSecondes = textSeconds + "\n" + legendSecondes;
                        SpannableString sptvSecondes = new SpannableString(textWSecondes);
                        sptvSecondes.setSpan(new AbsoluteSizeSpan((int) sizeCDNumbers), 0, textSeconds.length(), 0);
                        sptvSecondes.setSpan(new AbsoluteSizeSpan((int) sizeCDLegend), textSeconds.length(), textWSecondes.length(), 0);



                        Log.v("dateafter",String.valueOf(sptvDays));
                        tvCDDays.setText(sptvDays);
                        tvCDHours.setText(sptvHours);
                        tvCDMinutes.setText(sptvMinutes);
                        tvCDSecondes.setText(sptvSecondes);

                    }
                    else{ //end of the clock
                        // futureDate is not advanced here. Once it passes, every tick shows zeros
                        // until onCreate runs again and rescans.
                        textCD= "Event in the past";
                        textDays = "00";
                        textHours = "00";
                        textMinutes = "00";
                        textSeconds = "00";
                        tvCDDays.setText(textDays);
                        tvCDHours.setText(textHours);
                        tvCDMinutes.setText(textMinutes);
                        tvCDSecondes.setText(textSeconds);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A zero delay runs the first tick as soon as the main thread's message loop reaches it.
        handler.postDelayed(runnable, 0);
    }


    /**
     * Opens the system live-wallpaper screen with this app's LiveWallPaperService preselected,
     * then counts one visit toward the interstitial.
     */
    public void onClickSetWallPaper(View view) {

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(this, LiveWallPaperService.class));
        startActivity(intent);

        showAd();


    }

    @Override
    public void onStart(){
        super.onStart();
        // Every start of the activity counts as a visit, including returning to it from another
        // screen.
        showAd();
    }

    @Override
    public void onDestroy(){
        // The tick reposts itself, so it is removed here or it outlives the screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Counts visits in preferences and requests an interstitial when the count hits a multiple of
     * three. The count starts at 1: the first call makes it 2, and the second makes it 3 and
     * triggers a request. While adShown is 0 the count does not move, so each call until
     * onAdClosed requests again. After the ad is closed, the next call makes it 4.
     */
    public void  showAd(){

        sharedPrefUnit = getSharedPreferences(namePref,MODE_PRIVATE);

        // Both keys are written with 1 on first use, so the getInt defaults below only matter if
        // that write has not taken effect.
        if(!sharedPrefUnit.contains("ad")){
            editor = sharedPrefUnit.edit();
            editor.putInt("ad", 1);
            editor.commit();
        }
        if(!sharedPrefUnit.contains("adShown")){
            editor = sharedPrefUnit.edit();
            editor.putInt("adShown", 1);
            editor.commit();
        }
        int AdShownBool = sharedPrefUnit.getInt("adShown",1);
        int nbrCreate = sharedPrefUnit.getInt("ad",1);
        if (AdShownBool == 1){
            nbrCreate = sharedPrefUnit.getInt("ad",1);
            nbrCreate++;
            editor = sharedPrefUnit.edit();
            editor.putInt("ad", nbrCreate);
            editor.commit();
        }

        Log.v("adInters",String.valueOf(nbrCreate));

        // show an interstitial every third time
        if (nbrCreate%3 == 0){

            Log.v("adInters","if");

            // The flag is cleared before loading, so visits made while the ad is pending or on
            // screen do not advance the count.
            editor = sharedPrefUnit.edit();
            editor.putInt("adShown", 0);
            editor.commit();

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(adMainInters);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A4B8214CF58179158D37B2518C0649FB") //oneplusone
                    .addTestDevice("A239D0CEC49BCB253955737AC72A6057") //lenovo
                    .addTestDevice("6AC6CC33EA989514F0F856EE51865876") //samsungtab
                    .build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shows the interstitial as soon as it finishes loading, over whatever screen
                    // is current.
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad re-enables counting, so the next visit moves the count past
                    // the multiple of three.
                    editor = sharedPrefUnit.edit();
                    editor.putInt("adShown", 1);
                    editor.commit();
                }
            });


        }

    }

    /**
     * Builds a new dialog on each click. The OK button dismisses it, and the list shows
     * moreAppsArrayList through ListViewMoreAdapter.
     */
    public void onClickMore  (View v){
        // custom dialog
        final Dialog dialogMore = new Dialog(MainActivity.this);
        dialogMore.setTitle(getResources().getString(R.string.more));
        dialogMore.setContentView(R.layout.dialog_more);
        dialogMore.getWindow().setBackgroundDrawableResource(android.R.color.holo_blue_dark);
        Button Bok = (Button) dialogMore.findViewById(R.id.bt_dialog_more_ok);
        ListView LV = (ListView) dialogMore.findViewById(R.id.lv_dialog_more);
        // if button is clicked, close the custom dialog
        Bok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
            }
        });
        ListViewMoreAdapter LVadapter =      new ListViewMoreAdapter(this,R.layout.more_app_lv_item,moreAppsArrayList);
        LV.setAdapter(LVadapter);
        dialogMore.show();
    }



    /**
     * Reads the static int field named resName from resClass, such as R.drawable, and returns its
     * value. It returns -1 when no such field exists or it cannot be read as an int. The object
     * passed to getInt is ignored because the field is static.
     */
    public static int getResId(String resName, Class<?> resClass) {

        int res;
        try {
            Field idField = resClass.getDeclaredField(resName);

            res = idField.getInt(idField);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.w("ETAPES","resource not found"+e.toString());
            res = -1;
        }
        return res;
    }
}
