/*
 * Hosts the home screen: it asks for storage and camera permissions, shows a splash fragment, and
 * fills the shared dataAppGrids list from a remote JSON service, trying again when connectivity
 * broadcasts arrive. The fetch runs in GetAppDataList, whose onPostExecute shuffles the list and
 * stores it as JSON in default shared preferences under STORE_GRIDLIST, where GetData can read it
 * back. A StatusChecker runnable reposts itself on a static handler: onResume restarts it at the
 * one-minute interval and onPause stops it. onPostResume and onActivityResult open
 * NewPhotoActivity while at most one image directory exists, and the haveImagesChanged flag tells
 * callers when the photo list needs reloading.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prank.world.linkaadharwithpan.splash.Cons;
import prank.world.linkaadharwithpan.splash.DataAppList;
import prank.world.linkaadharwithpan.splash.Exit_Activity;
import prank.world.linkaadharwithpan.splash.JSONParser;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener
{
    /** CONSTANTS **/
    public static final int RequestPermissionCode = 1;
    /** PRIVATE MEMBERS **/
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;
    /**
     * Static, so every instance shares it; it is bound to the looper of the thread that first
     * loads this class, and StatusChecker reposts itself here.
     */
    private static final Handler handler = new Handler();
    /** PUBLIC MEMBERS **/
    public static final int REQUEST_NO_PHOTOS = 5;
    /**
     * Set by onPostResume when too few image directories exist but storage copying has not
     * finished; cleared when it opens the new-photo screen instead.
     */
    public static boolean shouldLaunchCamera = false;
    public static boolean shouldScrollToTop = false;
    /**
     * While true, back hides the photo list and shows the new-photo layout instead of opening the
     * exit screen; onBackPressed resets it to false.
     */
    public static boolean isShowingCreations = false;
    /**
     * Static, so the fetched list outlives this activity; onCreate and the delayed retry fetch
     * only while it is empty, and GetAppDataList clears it before each request.
     */
    public static ArrayList<DataAppList> dataAppGrids = new ArrayList<DataAppList>();
    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); onPause assigns it to mInterval.
     */
    static final int backgroundInterval = 10 * 60 * 1000;
    /**
     * One minute (60000 ms); the starting value of mInterval, restored by onResume.
     */
    static final int defaultInterval = 1 * 60 * 1000;
    /**
     * Keys read from the service response: the top-level array under "data", and four string
     * fields in each entry of it.
     */
    static String TAG_DATA = "data";
    static String TAG_NAME = "name";
    static String TAG_LINK = "app_link";
    static String TAG_ICON = "icon";
    static String TAG_ACCOUNT_LINK = "account_link";

    /**
     * Preference key under which AddData stores the shuffled list.
     */
    public static String STORE_GRIDLIST = "appgridback";

    private InterstitialAd iad;
    private NetworkChangeReceiver networkChangeReceiver;
    final String NUM_OF_HORDE_KEY = "NUM_OF_HORDE_KEY";
    private boolean haveImagesChanged = false;
    /**
     * Delay between StatusChecker runs, read each time a run reposts itself.
     */
    private int mInterval = defaultInterval;
    AlarmReceiver mReceiver = null;
    SoundEffects mSoundEffects = null;
    Runnable mStatusChecker = new StatusChecker();
    /**
     * Set by onPostExecute on any non-null response and cleared by NetworkChangeReceiver.
     */
    boolean didGetResponse = false;
    boolean check = false;

    /**
     * Serialises the whole list to a JSON array string with Gson and writes it with commit, which
     * blocks until written and overwrites any value under KEY.
     */
    void AddData(Context c, ArrayList<DataAppList> complexes, String KEY)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String complexlist = gson.toJson(complexes);
        prefsEditor.putString(KEY, complexlist);
        prefsEditor.commit();
    }

    /**
     * Reads back what AddData wrote; when nothing is stored under KEY the lookup yields null and
     * Gson returns null for it, so callers must handle a null list.
     */
    public static ArrayList<DataAppList> GetData(Context c, String KEY)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        Gson complexGSON = new Gson();
        String complexlist = mPrefs.getString(KEY, null);

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DataAppList objects rather than generic maps.
        Type type = new TypeToken<ArrayList<DataAppList>>()
        {
        }.getType();
        ArrayList<DataAppList> complexModelArrayList = complexGSON.fromJson(complexlist, type);
        return complexModelArrayList;
    }

    /**
     * True only when read storage, write storage and camera are all granted; one missing
     * permission makes onCreate request all three together.
     */
    public boolean checkPermission() {
        int readStorageResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        int writeStorageResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        return readStorageResult == PackageManager.PERMISSION_GRANTED &&
                writeStorageResult == PackageManager.PERMISSION_GRANTED &&
                cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission()
    {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Results arrive in the order requestPermission listed them: index 0 read storage, 1
            // write storage, 2 camera.
            case RequestPermissionCode:
                if (grantResults.length > 0)
                {
                    boolean readStorageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    /**************************
     * ACTIVITY'S LIFE CYCLE
     ********************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, which is why this follows
        // super.onCreate directly.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        if (!checkPermission())
            requestPermission();

        // Fetches only when the static list is empty and Cons.isOnline reports a connection; a
        // list left by an earlier fetch in this process is kept.
        if (dataAppGrids.size() == 0) {
            if (Cons.isOnline(this)) {
                new GetAppDataList(Cons.service_link, this).execute();
            }
        }

        networkChangeReceiver = new NetworkChangeReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy; networkChangeReceiver is assigned before registration so that
        // check finds it.
        registerReceiver(networkChangeReceiver, intentFilter);

        onBackStackChanged();

        Fragment fragment = new SplashScreenFragment();

        // Puts the splash fragment in the window's root content container, replacing any fragment
        // already there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // for pre-loading audio effects file
        if (mSoundEffects == null)
        {
            try
            {
                // Created once per instance; a failure is printed and leaves mSoundEffects null,
                // which onPause checks before stopping the sound.
                mSoundEffects = SoundEffects.create(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        shouldScrollToTop = true;
        if (getIntent().getAction() != null)
        {
            if (!getIntent().getAction().equals("facebook.intent.action.PROFILE_MEDIA_CREATE"))
            {
            }
        }
    }

    /**
     * Schedules one fetch attempt four seconds later on a handler bound to the calling thread's
     * looper; when it fires it also requires the device to be online and the list to be empty, so
     * a list filled in the meantime is not fetched again.
     */
    public void isAvailable(final Context context)
    {
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // didGetResponse is set only after a non-null server response, so this retry runs
                // only while no response has arrived yet.
                if (!didGetResponse)
                {
                    if (Cons.isOnline(context))
                    {
                        try
                        {
                            if (dataAppGrids.size() == 0)
                            {
                                new GetAppDataList(Cons.service_link, context).execute();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }, 4000);
    }

    /**
     * Registered in onCreate for both Wi-Fi state and connectivity broadcasts; each broadcast that
     * finds Wi-Fi or mobile available and the device online schedules its own delayed check in
     * isAvailable.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver
    {
        /**
         * Per receiver instance; only the first broadcast after registration sets check to true.
         */
        boolean isFirstBroadcast = true;

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            Log.d("Network Available ", "Flag No 11");
            if (isFirstBroadcast)
            {
                isFirstBroadcast = false;
                check = true;

                Log.d("Network Available ", "Flag No 22");
            }

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Availability alone only means the network type can be tried, so Cons.isOnline is
            // consulted as a second test before scheduling.
            if ((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable()))
            {
                Log.d("Network Available ", "Flag No 1");
                if (Cons.isOnline(context))
                {
                    Log.d("Network Available ", "Flag No 2");
                    // Clears didGetResponse right after scheduling the delayed check, so the retry
                    // treats the list as not yet loaded even if a response came earlier.
                    isAvailable(context);
                    check = false;
                    didGetResponse = false;
                }
            }
        }
    }

    /**
     * Once started, runs checkWoMReward and then queues itself again after mInterval, so it
     * repeats until stopRepeatingTask removes the pending post.
     */
    class StatusChecker implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                checkWoMReward();
            }
            finally
            {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                handler.postDelayed(mStatusChecker, mInterval);
            }
        }
    }

    /**
     * Runs the first check immediately on the calling thread instead of posting it; each run then
     * posts the next.
     */
    void startRepeatingTask()
    {
        mStatusChecker.run();
    }

    /**
     * Removes any pending post of mStatusChecker, ending the cycle until startRepeatingTask runs
     * again.
     */
    void stopRepeatingTask()
    {
        handler.removeCallbacks(mStatusChecker);
    }

    /**
     * Initialises the controller's tracking only when shared preferences exist, no conversion has
     * been logged yet, and the controller reports it is not already initialised.
     */
    void checkConversion()
    {
        Log.e(TAG, "checkConversion");
        SharedPreferences app_preferences = ALAppController.getSharedPreference();
        // initialize tap stream if necessary
        if (app_preferences != null
                && !app_preferences.getBoolean("didLogConversion", false)
                && !ALAppController.didInitTapstream)
        {
            ALAppController.initTapstream(getApplication());
        }
    }

    protected void checkWoMReward()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // An edited creation marks the list as changed; cancelling the new-photo screen closes
        // this activity; a successful return with at most one image directory opens it again.
        if (requestCode == PhotoListFragment.EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK)
        {
            imagesChanged();
        }
        else if (requestCode == REQUEST_NO_PHOTOS)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                finish();
            }
            else if (DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1)
            {
                Intent intent = new Intent(this, NewPhotoActivity.class);
                startActivityForResult(intent, REQUEST_NO_PHOTOS);
            }
        }
    }

    /**
     * Each receiver is unregistered only if it exists, since unregistering one that was never
     * registered throws.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopRepeatingTask();

        if (mReceiver != null)
        {
            unregisterReceiver(mReceiver);
        }

        if (networkChangeReceiver != null)
        {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    @Override
    protected void onResume()
    {
        // Resets the interval to one minute before restarting, so returning to the foreground
        // brings back the short delay after onPause set the long one.
        super.onResume();
        ApptlyApplication.activityResumed();
        DataManager.getAllImageDirs();
        mInterval = defaultInterval;
        startRepeatingTask();
        checkConversion();
    }

    /**
     * With at most one image directory, opens NewPhotoActivity once storage copying has finished,
     * or sets shouldLaunchCamera to defer it; for example, with one directory and copying done it
     * starts the new-photo screen with REQUEST_NO_PHOTOS so onActivityResult can react to the
     * result.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        File[] files = DataManager.getAllImageDirs();
        if (files == null || files.length <= 1)
        {
            if (StorageHelper.getFinishedCopying())
            {
                shouldLaunchCamera = false;
                shouldScrollToTop = true;
                Intent intent = new Intent(this, NewPhotoActivity.class);
                startActivityForResult(intent, REQUEST_NO_PHOTOS);
            }
            else
            {
                shouldLaunchCamera = true;
            }
        }

        // update horde counter
        ALAppController.numOfHorde = ALAppController.getSharedPreference().getInt(NUM_OF_HORDE_KEY, 1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ApptlyApplication.activityPaused();

        if (mSoundEffects != null)
        {
            mSoundEffects.stopLaunchSound();
        }
        // mInterval is set to ten minutes before the task stops; onResume sets it back to one
        // minute before restarting.
        mInterval = backgroundInterval;
        stopRepeatingTask();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // When the flag is set, back closes the photo view inside the list fragment instead of
        // opening the exit screen.
        if (!MainActivity.isShowingCreations)
        {
            startActivity(new Intent(this, Exit_Activity.class));
        }
        else
        {
            if (PhotoListFragment.nativeAdContainer != null)
                PhotoListFragment.nativeAdContainer.setVisibility(View.VISIBLE);
            PhotoListFragment.mListView.setVisibility(View.INVISIBLE);
            PhotoListFragment.NewLayout.setVisibility(View.VISIBLE);
            isShowingCreations = false;
        }
    }

    /**************************
     * PUBLIC METHODS
     ********************/

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * The flag is set by imagesChanged after an edit returns successfully and cleared by
     * photoListUpdated, so callers can tell whether a reload is pending.
     */
    public boolean haveImagesChanged()
    {
        return haveImagesChanged;
    }

    public void imagesChanged()
    {
        this.haveImagesChanged = true;
    }

    public void photoListUpdated()
    {
        this.haveImagesChanged = false;
    }

    /**
     * Reloads only when the fragment tagged "PhotoListFragment" is found and visible; otherwise
     * the call has no effect.
     */
    public void updatePhotoList()
    {
        PhotoListFragment photoListFragment = (PhotoListFragment) getFragmentManager().findFragmentByTag("PhotoListFragment");
        if (photoListFragment != null && photoListFragment.isVisible())
        {
            photoListFragment.reloadListView();
        }
    }

    @Override
    public void onBackStackChanged()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Below API level 14 adds a blank item that is always shown as an action; newer levels get
        // an empty menu. Returning true lets the menu be displayed.
        if (Build.VERSION.SDK_INT < 14)
        {
            MenuItem item = menu.add("");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Fetches the JSON on a background thread and rebuilds dataAppGrids on the main thread;
     * onPreExecute clears the list before the request starts, so it is empty while the fetch runs
     * and stays empty if no response comes back.
     */
    private class GetAppDataList extends AsyncTask<String, String, JSONObject>
    {
        String AppUrl;
        Context context;
        JSONArray app_JSONArray = new JSONArray();

        GetAppDataList(String appurl, Context context)
        {
            this.AppUrl = appurl;
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dataAppGrids.clear();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONParser jParser = new JSONParser();
            // A null result skips all parsing in onPostExecute, leaving the list empty and
            // didGetResponse false.
            JSONObject json = jParser.getJSONFromUrl(AppUrl);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            if (json != null)
            {
                didGetResponse = true;
                try
                {
                    // A response without the data array, or an entry missing any of the four keys,
                    // throws JSONException and stops parsing at that point; entries added before
                    // it stay in the list. A response with the array replaces what an earlier
                    // fetch put in the list.
                    app_JSONArray = json.getJSONArray(TAG_DATA);
                    dataAppGrids.clear();
                    for (int d = 0; d < app_JSONArray.length(); d++)
                    {
                        DataAppList dataAppList = new DataAppList();
                        JSONObject c = app_JSONArray.getJSONObject(d);

                        String AppName = c.getString(TAG_NAME);
                        String AppLink = c.getString(TAG_LINK);
                        String AppAccLink = c.getString(TAG_ACCOUNT_LINK);
                        String AppIcon = c.getString(TAG_ICON);

                        // Set App name, links and icon
                        dataAppList.setApp_Name(AppName);
                        dataAppList.setApp_Link(AppLink);
                        dataAppList.setApp_AccountLink(AppAccLink);
                        dataAppList.setApp_ImageLink(AppIcon);

                        dataAppGrids.add(dataAppList);
                        // Shuffle and save run after each added entry, so the stored copy holds
                        // every entry parsed so far in a new random order; with three entries the
                        // list is shuffled and committed three times, the last time with all
                        // three.
                        Collections.shuffle(dataAppGrids);
                        AddData(context, dataAppGrids, STORE_GRIDLIST);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**************************
     * CALLBACKS
     ********************/
    public class AlarmReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    }
}
