/*
 * Shows an exit screen with a Facebook native ad, a grid of promoted apps, and yes/no buttons.
 * onCreate starts the native ad load first. It then fills the grid from MainActivity.dataAppGrids
 * when that list has entries, and otherwise from the list MainActivity.GetData returns for
 * STORE_GRIDLIST; any exception here leaves the grid empty. Tapping a cell opens that entry's link
 * only when the device is online. Yes ends the task and broadcasts ACTION_CLOSE, and no goes back
 * to MainActivity.
 */
package prank.world.linkaadharwithpan.splash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;

import ly.appt.home.MainActivity;

import prank.world.linkaadharwithpan.R;

public class Exit_Activity extends Activity {
    private GridView gv;
    CardView btnyes, btnno;

    GridView lv;
    TextView textView;
    AppListAdapter appListAdapter;
    private Typeface tf;
    private NativeAd nativeAd;


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        // The native ad's onAdLoaded callback looks up native_ad_fb itself, which works because
        // setContentView has already run.
        AddNativeFbCode();
        btnyes = (CardView) findViewById(R.id.btnyes);
        btnno = (CardView) findViewById(R.id.btnno);

        gv = (GridView) findViewById(R.id.list_exit);
        try {
            if (MainActivity.dataAppGrids.size() >= 1) {
                appListAdapter = new AppListAdapter(this, MainActivity.dataAppGrids);
                gv.setAdapter(appListAdapter);
                // The adapter holds this same list rather than a copy, so the shuffle done after
                // setAdapter still changes the order the grid draws.
                Collections.shuffle(MainActivity.dataAppGrids);
            }else {
                // GetData is called up to three times here. A null or empty result leaves
                // appListAdapter null and the grid with no items.
                if(MainActivity.GetData(getApplicationContext(), MainActivity.STORE_GRIDLIST) != null && MainActivity.GetData(getApplicationContext(), MainActivity.STORE_GRIDLIST).size() > 0){

                    appListAdapter = new AppListAdapter(this,MainActivity.GetData(getApplicationContext(), MainActivity.STORE_GRIDLIST));
                    gv.setAdapter(appListAdapter);
                }
            }

        } catch (Exception e) {

        }

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isOnline()) {
                    try {
                        // Looks the entry up by position in the adapter's own list. A null link or
                        // no activity that can handle the intent throws, and the catch drops the
                        // tap silently.
                        Uri uri = Uri.parse(appListAdapter.dataList.get(position).getApp_Link());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                } else {

                    Toast.makeText(Exit_Activity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnyes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                try {


                    // finishAffinity ends this activity and those below it in the same task; the
                    // ACTION_CLOSE broadcast reaches any receiver registered for that action.
                    finishAffinity();
                    sendBroadcast(new Intent("ACTION_CLOSE"));
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                try {
                    Intent main = new Intent(Exit_Activity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and clears the activities
                    // above it. The explicit finish also removes this screen when MainActivity was
                    // not in the task.
                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                    Exit_Activity.this.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Returns true when the active network is connected or still connecting. No network, a null
     * manager or any exception gives false.
     */
    public boolean isOnline() {

        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * The empty body swallows the back key, so only the yes and no buttons leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Binds each DataAppList to a grid cell showing its name and an icon that Glide loads from its
     * image link.
     */
    public class AppListAdapter extends BaseAdapter {
        Context myContext;
        ArrayList<DataAppList> dataList;
        LayoutInflater inflater;

        public AppListAdapter(Context context, ArrayList<DataAppList> lst) {
            myContext = context;
            dataList = lst;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns the position rather than the entry, so the click handler reads dataList
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled cell reuses its holder, but both views are still looked up again on every
         * call.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // With a null parent, the inflater does not apply the layout params of the
                // splash_adview_listitem root.
                convertView = inflater.inflate(R.layout.splash_adview_listitem, null);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.appIcon = (ImageView) convertView.findViewById(R.id.appicon);
            holder.appName = (TextView) convertView.findViewById(R.id.appname);


            holder.appName.setText(dataList.get(position).getApp_Name());
            Glide.with(myContext).load(dataList.get(position).getApp_ImageLink()).into(holder.appIcon);


            return convertView;
        }

        private class ViewHolder {
            ImageView appIcon;
            TextView appName;
        }
    }

    /**
     * Requests a native ad for fb_Native4. On load it renders the HEIGHT_120 template into
     * native_ad_fb; on error the container stays empty.
     */
    private void AddNativeFbCode() {
        nativeAd = new NativeAd(this, Cons.fb_Native4);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {


                View adView = NativeAdView.render(Exit_Activity.this, nativeAd, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_fb);
                nativeAdContainer.addView(adView);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        nativeAd.loadAd();
    }


}
