/*
 * Runs the home screen: three main buttons (camera, gallery, creations), a grid of saved photo
 * directories, a native ad and a banner. LoadPhotoListTask reads the directories from DataManager
 * off the main thread and passes them to PhotoListAdapter. Static flags in ALAppController and
 * MainActivity are set before NewPhotoActivity is started, and MainActivity.shouldScrollToTop
 * makes the next grid reload scroll to the top. onActivityResult reloads after an edit. When there
 * is at most one image directory, it sends the user back to NewPhotoActivity under
 * SplashScreenFragment.REQUEST_NO_PHOTOS. A non-OK result for that request finishes the activity.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.Cons;

public class PhotoListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = PhotoListFragment.class.getSimpleName();

    /**
     * Static, so it outlives a fragment instance; onCreateView detaches the previous one from its
     * parent before inflating a fresh layout.
     */
    private static View rootView;
    private AdView mAdView;
    private View cameraButtonView;
    /**
     * Static and reassigned in each onCreateView; the load task and ScrollToTopRunnable use
     * whichever grid was inflated last.
     */
    public static GridView mListView;
    PhotoListAdapter mAdapter;

    /**
     * Assigned only in onAdLoaded, so it stays null until a native ad has loaded;
     * MainCreationListener checks for that.
     */
    public static LinearLayout nativeAdContainer;

    /**
     * Request code for opening a grid item; onActivityResult matches it to report changed images
     * to MainActivity.
     */
    static final int EDIT_IMAGE_REQUEST = 1;

    private View mainView;

    ImageButton cameraButton;
    private NativeAd nativeAd;
    public static ImageView btn_camera, btn_gallery, btn_creation;
    public static LinearLayout NewLayout;

    Handler handler = new Handler();



    public PhotoListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the old root view from its parent so the previous hierarchy no longer holds it
        // before it is replaced.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        rootView = inflater.inflate(R.layout.fragment_photo_list, container, false);
        // Preloads the interstitial that MainCreationListener shows once it reports loaded.
        Cons.LoadGoogleinterstitial(getActivity(), Cons.Interstitial);
        nativeAd = new NativeAd(getActivity(), Cons.fb_Native2);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The fragment may have been detached while the ad loaded; then there is no
                // activity to render it with.
                if (getActivity() == null) return;
                // Inflate Native Ad into Container
                View adView = NativeAdView.render(getActivity(), nativeAd, NativeAdView.Type.HEIGHT_400);
                // The container is looked up at load time, so a late-arriving ad renders into the
                // current rootView.
                nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_fb);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();

        mAdView = (AdView) rootView.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // The banner is made visible only from AdViewListener.onAdLoaded.
        mAdView.setAdListener(new AdViewListener());
        mListView = (GridView) rootView.findViewById(R.id.photos_grid);
         // This local shadows the cameraButton field; both come from the same id, and the field is
         // later used as the popup menu's anchor.
         View cameraButton = rootView.findViewById(R.id.camera_button);
        this.cameraButton = (ImageButton) rootView.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new CameraButtonListener());
        this.cameraButtonView = cameraButton;

        btn_camera = (ImageView) rootView.findViewById(R.id.camera_main_button);
        btn_gallery = (ImageView) rootView.findViewById(R.id.gallary_main_button);
        btn_creation = (ImageView) rootView.findViewById(R.id.creation_main_button);
        NewLayout = (LinearLayout) rootView.findViewById(R.id.mainLinear);

        btn_gallery.setOnClickListener(new MainGalleryListener());
        btn_camera.setOnClickListener(new MainCameraListener());
        btn_creation.setOnClickListener(new MainCreationListener());

        return rootView;
    }

    class CameraButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCameraClicked();
        }
    }

    class MainCreationListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Switches from the three main buttons to the photo grid; MainActivity reads
            // isShowingCreations to know the grid is showing.
            MainActivity.isShowingCreations = true;
            // The grid becomes visible while the main buttons go INVISIBLE, so they still keep
            // their layout space.
            mListView.setVisibility(View.VISIBLE);
            NewLayout.setVisibility(View.INVISIBLE);
            // the native ad container only exists once an ad has loaded
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }

            if (Cons.interstitial_google.isLoaded()) {
                Cons.interstitial_google.show();
            }

        }
    }

    class MainGalleryListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The gallery path sets the two ALAppController flags as opposites; MainCameraListener
            // and onMenuItemClick set the same pair the other way round.
            ALAppController.shouldLaunchPhotoGallery = true;
            ALAppController.isImageCaptured = false;
            MainActivity.shouldScrollToTop = true;

            Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            startActivity(intent);
        }
    }


    class MainCameraListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            ALAppController.shouldLaunchPhotoGallery = false;
            ALAppController.isImageCaptured = true;
            MainActivity.shouldScrollToTop = true;

            Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            startActivity(intent);

        }
    }

    class AdViewListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The click listeners are attached and the first load is started only if onCreateView has
        // produced a grid.
        if (mListView != null) {
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
            reloadListView();
        }
        mainView = getActivity().findViewById(R.id.mainParentLayout);
        // A touch on the main layout while it is shifted right slides it back to 0; returning true
        // consumes the event.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mainView.getX() > 0) {
                    mainView.animate().translationX(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        mAdapter.handleLongClick(view, position);
        // Returning true marks the long press as handled, so it is not also delivered as an item
        // click.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            View mainView = getActivity().findViewById(R.id.mainParentLayout);
            // While the main layout is shifted left, a tap only slides it back; the photo opens
            // only when the layout is in place.
            if (mainView.getX() < 0) {
                mainView.animate().translationX(0);
            } else {
                Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
                // The adapter item's toString() is passed as the image to load.
                intent.putExtra("load_image", mAdapter.getItem(position).toString());
                startActivityForResult(intent, EDIT_IMAGE_REQUEST);
                ((MainActivity)getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful edit, imagesChanged is called so the next reload swaps data even if
        // the directory count is unchanged.
        if (requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.imagesChanged();
        } else if (requestCode == SplashScreenFragment.REQUEST_NO_PHOTOS) {
            // Any result other than OK from the no-photos flow closes the activity.
            if (resultCode != Activity.RESULT_OK) {
                getActivity().finish();
                return;
            }
        }

        // Checked after every result: for example, with one directory the user is sent to
        // NewPhotoActivity again under REQUEST_NO_PHOTOS.
        if ( (DataManager.getAllImageDirs() == null) || (DataManager.getAllImageDirs().length <= 1) ) {
            MainActivity.shouldScrollToTop = true;
            startActivityForResult(new Intent(getActivity(), NewPhotoActivity.class), SplashScreenFragment.REQUEST_NO_PHOTOS);

        }
        ((MainActivity)getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is reloaded on each resume so directories added while away appear.
        if (mListView != null) {
            reloadListView();
        }
    }

    public void onCameraClicked() {
        if (getActivity() != null) {
            View mainView = getActivity().findViewById(R.id.mainParentLayout);
            // Follows the same slide-back-first rule as onItemClick.
            if (mainView.getX() < 0) {
                mainView.animate().translationX(0);
            } else {
                showCameraGalleryMenu();
            }
        }
    }


    void showCameraGalleryMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), cameraButton);

        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_camera_gallery, popup.getMenu());
        // Reflection reads PopupMenu's private mPopup helper and calls setForceShowIcon(true) so
        // the items show their icons. Any exception is printed, and the menu is then shown without
        // forced icons.
        try {
            Field mPopup = null;
            Class<?> popUpClass = Class.forName(popup.getClass().getName());
            mPopup = popUpClass.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e){
            e.printStackTrace();
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                ALAppController.shouldLaunchPhotoGallery = false;
                ALAppController.isImageCaptured = true;
                break;
            case R.id.action_photo:
                ALAppController.shouldLaunchPhotoGallery = true;
                ALAppController.isImageCaptured = false;
                break;
            // Unknown items return false and launch nothing.
            default:
                return false;
        }
        MainActivity.shouldScrollToTop = true;
        startActivity(new Intent(getActivity(), NewPhotoActivity.class));
        return true;
    }

    public void reloadListView() {
        LoadPhotoListTask task = new LoadPhotoListTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadPhotoListTask extends AsyncTask<Void, Void, File[]> {

        @Override
        protected void onPreExecute() {

            if (!isAdded()) {

            }
        }

        @Override
        protected File[] doInBackground(Void... params) {
            File files[] = null;
            // If the fragment is no longer added, the result is null and onPostExecute leaves the
            // adapter as it is.
            if (isAdded()) {
                files = DataManager.getAllImageDirs();
            }
            return files;
        }

        @Override
        protected void onPostExecute(File files[]) {
            if (mListView != null && isAdded()) {
                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    // The adapter is created once, on the first result, and reused for later
                    // reloads.
                    if (mAdapter == null) {
                        mAdapter = new PhotoListAdapter(mainActivity);
                        mListView.setAdapter(mAdapter);
                    }
                    // Data is swapped only when the count differs or MainActivity reports a
                    // change. For example, 5 items shown, 5 directories and no change flag means
                    // no swap and no photoListUpdated call.
                    if (files != null && (mAdapter.getCount() != files.length || mainActivity.haveImagesChanged())) {
                        mAdapter.swapData(files);
                        mainActivity.photoListUpdated();
                    }
                    if (MainActivity.shouldScrollToTop) {
                        // The flag is cleared before posting, so one request causes one scroll,
                        // run 1000 ms later.
                        MainActivity.shouldScrollToTop = false;
                        handler.postDelayed(new ScrollToTopRunnable(), 1000);
                    }
                }
            }
        }

        class ScrollToTopRunnable implements Runnable {
            @Override
            public void run() {
                // Scrolls so position 1, not 0, sits at the top of the grid.
                mListView.smoothScrollToPositionFromTop(1, 0);
            }
        }
    }

}
