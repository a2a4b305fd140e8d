/*
 * Shows a splash screen while DataManager initializes, then hands over to PhotoListFragment. A
 * polling thread copies StorageHelper progress into a progress bar every 100 ms until copying
 * finishes. InitTask shows a spinner dialog, initializes in the background, waits 3 s, dismisses
 * the dialog and calls showNextView. With at most one image directory and
 * MainActivity.shouldLaunchCamera set, NewPhotoActivity is started under REQUEST_NO_PHOTOS. In
 * both branches PhotoListFragment replaces the content 1 s later.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;

import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;

public class SplashScreenFragment extends Fragment {
    private static final String TAG = SplashScreenFragment.class.getSimpleName();
    /**
     * PhotoListFragment uses the same code and finishes the activity when this request returns
     * anything but OK.
     */
    public static final int REQUEST_NO_PHOTOS = 5;
    private final Handler mHandler = new Handler();

    private ProgressDialog dialog;

    private ProgressBar progressBar;
    AlertDialog alertDialog;



    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return view;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {


        final ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.splashProgressBar);
        progressBar = mProgress;
        // Progress runs on a 0 to 100 scale, matching the values read from
        // StorageHelper.getProgress.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);

        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading... Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The loop ends only when StorageHelper reports copying finished, polling every
                // 100 ms.
                while (true) {
                    if (StorageHelper.getFinishedCopying()) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) { } catch (Exception e) {
                    }
                    int progress = StorageHelper.getProgress();
                    mProgress.setProgress(progress);
                }
            }
        };

        thread.start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.splashMainLayout);
        mainLayout.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        InitTask task = new InitTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class InitTask extends AsyncTask<Void, Void, File[]> {
        @Override
        protected void onPreExecute() {
                dialog.show();
        }

        @Override
        protected File[] doInBackground(Void... params) {
            if (isAdded()) {
                DataManager.initialize(getActivity());
            }
            // Posted to the main thread because it touches the view; the bar is hidden only if
            // copying had finished at that moment.
            mHandler.post(new HideProgressRunnable());

            // The directory list is returned but unused by onPostExecute; showNextView reads it
            // again.
            return DataManager.getAllImageDirs();
        }

        class HideProgressRunnable implements Runnable {
            @Override
            public void run() {
                ProgressBar loadingProgressBar = (ProgressBar) view.findViewById(R.id.splashProgressBar);
                if (StorageHelper.getFinishedCopying()) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(File files[]) {
            if (isAdded()) {
                // Waits 3000 ms before dismissing and moving on, and only while the fragment is
                // still added.
                mHandler.postDelayed(new DismissDialogRunnable(), 3000);
            }
        }

        class DismissDialogRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    // Any exception from dismissing is ignored so showNextView still runs.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                showNextView();
            }
        }
    }

    void setPhotoListFragment() {
        mHandler.postDelayed(new OpenPhotoListRunnable(), 1000);
    }

    class OpenPhotoListRunnable implements Runnable {
        @Override
        public void run() {
            if (getFragmentManager() != null) {
                // commitAllowingStateLoss lets the swap go through after 1000 ms even if the
                // activity has already saved its state.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new PhotoListFragment(), "PhotoListFragment").commitAllowingStateLoss();
            }
        }
    }

    void showNextView() {
        boolean showEffectsFragment = false;
		
		File[] files = DataManager.getAllImageDirs();
        // For example, null, 0 or 1 directory counts as having no photos.
        if (files == null || files.length <= 1) {
            showEffectsFragment = true;
        }
        MainActivity mainActivity = (MainActivity)getActivity();
        
		if (showEffectsFragment && MainActivity.shouldLaunchCamera && (mainActivity != null)) {
            // Clearing the flag means the camera is launched at most once per flag setting.
            MainActivity.shouldLaunchCamera = false;
            Intent intent = new Intent(mainActivity, NewPhotoActivity.class);

            // The photo list is scheduled first, so it is in place when the user returns from
            // NewPhotoActivity.
            setPhotoListFragment();
            if (intent != null) {
                mainActivity.startActivityForResult(intent, REQUEST_NO_PHOTOS);
            } else {
                Log.e(TAG, "intent is null!");
            }
        } else {
            setPhotoListFragment();
        }
    }
  
}
