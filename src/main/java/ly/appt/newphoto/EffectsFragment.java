/*
 * Runs the photo editor's effects screen. onCreateView builds a GL preview model in one of two
 * ways: from a saved item named by the "load_image" intent extra, or from the bitmap and face
 * vectors held by NewPhotoActivity. onActivityCreated then fills the effect strips and syncs the
 * selection with that model. Effect taps, edit apply or cancel, and back navigation all act
 * through the shared mModel, so most methods assume setup produced it. Saving and sharing run on
 * worker threads that poll model flags, then return to the main thread through handler or
 * runOnUiThread before touching views. Sharing sends one ACTION_SEND intent to the app the user
 * picks from a full-screen list.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.home.MainActivity;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

import prank.world.linkaadharwithpan.GoogleAds;
import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.Cons;
import prank.world.linkaadharwithpan.splash.DataAppList;

/**
 * Serves as the popup menu listener for the share button and as the click listener for all four
 * effect strips, so a single onMenuItemClick and a single onEffectClick handle every such event.
 */
public class EffectsFragment extends LargeViewFragment implements PopupMenu.OnMenuItemClickListener, EffectsHorizontalScrollView.OnEffectClickListener {
    private static final String TAG = EffectsFragment.class.getSimpleName();

    /**
     * File URI of the latest export. launchShareMenu sets it, and the two profile choice dialogs
     * pass it to the deep-link methods.
     */
    Uri imgUri;
    /**
     * The entry of mEffects whose class matches the model's effect or the default effect, or the
     * entry last tapped; null when no class matched.
     */
    private Effect mSelectedEffect;
    private View editApplyButtonView, shareButtonView;

    /**
     * Effects returned by AppEffectFactory. It stays null when setup threw before reaching them,
     * and onActivityCreated then skips all strip wiring.
     */
    private Effect mEffects[];
    private Model mModel;
    public View mPlaceHolder;
    /**
     * Resolved share targets. launchShareMenu rewrites it so that index i matches row i of the
     * share list, which the list click handler depends on.
     */
    List<ResolveInfo> appInfo;
    String shareSubject;
    String shareBody;

    EffectsHorizontalScrollView mEffectsHorizontalScrollView, mDetailHorizontalScrollView, mMixHorizontalScrollView, mVideoHorizontalScrollView;
    GLView mGlView;
    ImageButton shareButton;
    ImageButton editApplyButton;
    ImageView mTapTutorialImageView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The worker threads below use it to get back to that thread.
     */
    Handler handler = new Handler();

    private boolean isShowingIAP = false;

    /**
     * Set only from the load_image extra. A non-null value means an existing saved item is being
     * edited, which changes what back, apply and save do.
     */
    private String mPathFromIntent = null;

    /**
     * Raised when a share or profile intent is started. Backing out of or cancelling the share
     * dialog lowers it again.
     */
    public boolean mShared = false;
    /**
     * Copied into the model only when a saved item is loaded, so it has to be set before
     * onCreateView runs.
     */
    public boolean shouldLaunchShareMenu = false;
    boolean shouldShowMessengerDialog = false;
    /**
     * Rebuilt on every launchShareMenu call. Each tap in the share list overwrites its target
     * package before the intent is started.
     */
    Intent shareIntent;
    Dialog shareDialog;

    private AdView adView;
    public Dialog dialog;
    private GridView gv;
    private AppListAdapter appListAdapter;
    private InterstitialAd iad;
    /**
     * Static, and replaced by a new instance bound to the current activity each time onCreateView
     * runs.
     */
    public static GoogleAds googleAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effects, container, false);

        // Starts loading an interstitial with the id kept in Cons. Nothing in this method waits
        // for that load.
        Cons.LoadFBInterstitial(getActivity(), Cons.fb_Interstitial);

        googleAds = new GoogleAds(getActivity());

        // Full-screen dialog that lists promoted apps. Back dismisses it, and the back image calls
        // the same onBackPressed. It is shown only when an effect titled More is tapped.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so outside taps do nothing. Only the overridden back and the back image
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.more_layout);

        dialog.getWindow().setGravity(Gravity.CENTER);
        gv = (GridView) dialog.findViewById(R.id.list_exit);
        ImageView backpress = (ImageView) dialog.findViewById(R.id.backpress);

        backpress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.onBackPressed();

            }
        });

        try {
            // Prefers the in-memory list in MainActivity and falls back to the stored copy read
            // through GetData. If both are empty, or anything throws, the grid keeps no adapter.
            if (MainActivity.dataAppGrids.size() >= 1) {

                appListAdapter = new AppListAdapter(getActivity(), MainActivity.dataAppGrids);
                gv.setAdapter(appListAdapter);
                // Shuffling after setAdapter still reorders the grid, because AppListAdapter keeps
                // a reference to this same list rather than a copy. Clicks read from that same
                // list, so grid positions and links stay in step.
                Collections.shuffle(MainActivity.dataAppGrids);
            } else if (MainActivity.GetData(getActivity(), MainActivity.STORE_GRIDLIST) != null && MainActivity.GetData(getActivity(), MainActivity.STORE_GRIDLIST).size() > 0) {
                appListAdapter = new AppListAdapter(getActivity(), MainActivity.GetData(getActivity(), MainActivity.STORE_GRIDLIST));
                gv.setAdapter(appListAdapter);
            }

        } catch (Exception e) {
        }

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // Without a connection only a toast appears. Otherwise the clicked entry's app
                // link opens with ACTION_VIEW, and any failure to parse or launch it is ignored.
                if (isOnline()) {
                    try {
                        // appListAdapter is null if neither list had data, but in that case the
                        // grid has no items to click.
                        Uri uri = Uri.parse(appListAdapter.dataList.get(i).getApp_Link());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(getActivity(), "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mGlView = (GLView) rootView.findViewById(R.id.glTestView);

        mPlaceHolder = rootView.findViewById(R.id.preview);
        shareButtonView = rootView.findViewById(R.id.shareButton);
        shareButton = (ImageButton) rootView.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareButtonClick();
            }
        });
        editApplyButtonView = rootView.findViewById(R.id.edit_apply_button);
        editApplyButton = (ImageButton) rootView.findViewById(R.id.edit_apply_button);
        editApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editApplyButtonClick();
            }
        });

        mEffectsHorizontalScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.effects_scroll_view);
        mDetailHorizontalScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.detail_scroll_view);
        mMixHorizontalScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.mix_scroll_view);
        mVideoHorizontalScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.video_scroll_view);
        mTapTutorialImageView = (ImageView) rootView.findViewById(R.id.tapTutorialImage);

        // scaleBlazarView comes from the parent class. Here it sizes the GL view before the
        // renderer is initialised; onActivityCreated later applies it to the placeholder.
        scaleBlazarView(mGlView);

        try {
            String defaultEffect;
            Class<?> effectClass = null;
            // A load_image extra means an existing item. Its image becomes the working image and
            // the model is loaded from disk, so the effect to select comes from that loaded model.
            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("load_image")) {
                mPathFromIntent = getActivity().getIntent().getExtras().getString("load_image");

                // Called before AppModelFactory.load, which is handed DataManager's working image
                // path rather than mPathFromIntent itself.
                DataManager.loadWorkingImage(mPathFromIntent);

                mModel = AppModelFactory.load(getActivity(), DataManager.getWorkingImagePath());
                if (mModel.getEffect() != null) {
                    effectClass = mModel.getEffect().getClass();
                }
                shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
                mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
            }
            else {
                // With no saved item, this string resource holds a fully qualified effect class
                // name. An empty string skips the lookup and leaves no preselected effect; an
                // unknown name throws into the catch below.
                defaultEffect = getResources().getString(R.string.default_effect);
                if (!defaultEffect.equals("")) {
                    effectClass = Class.forName(defaultEffect);
                }
                shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
            }

            // Selection compares classes, not instances. The first entry in list order whose class
            // equals effectClass becomes mSelectedEffect.
            mEffects = AppEffectFactory.getEffects();

            mSelectedEffect = null;
            if (effectClass != null) {
                for (Effect e : mEffects) {
                    if (e.getClass().equals(effectClass)) {
                        mSelectedEffect = e;
                        break;
                    }
                }
            }
            if (mSelectedEffect == null) {
            }

            // A new item builds its model only here, once mSelectedEffect is known, so the chosen
            // effect goes into the model when it is created. The cast assumes the host activity is
            // NewPhotoActivity.
            if (mPathFromIntent == null) {
                NewPhotoActivity photoActivity = (NewPhotoActivity) getActivity();
                mModel = AppModelFactory.create(getActivity(), DataManager.getWorkingImagePath(), photoActivity.getCurrentBitmap(), photoActivity.getCurrentFaceVectors(), mSelectedEffect, photoActivity.isMale());
            }

            // Any exception in this block only shows a toast, so mModel may stay null.
            // onViewCreated and onResume check for that case.
            mGlView.initRenderer(mModel);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * True while the active network is connected or still connecting. No active network, or any
     * exception such as having no attached activity, gives false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mModel is null when setup in onCreateView threw, and then the model callback is skipped.
        // The host's progress bar is still created either way.
        if (mModel != null) {
            mModel.onViewCreated();
        }
        ((NewPhotoActivity)getActivity()).createProgressBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fetches the first URL passed to execute on a background thread, then logs the returned text
     * at error level on the main thread. An IOException produces a fixed message instead of page
     * text.
     */
    private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledOptionsItem = false;
        // Home goes through goBack and delete asks first through ConfirmDialog. Share only shows a
        // toast and leaves the result false, so that item is reported as not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                handledOptionsItem = goBack();
                break;
            case R.id.action_delete:
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(getFragmentManager(), "confirm_delete_dialog");
                handledOptionsItem = true;
                break;
            case R.id.action_share:
                Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG).show();
                break;
            default:
                handledOptionsItem = super.onOptionsItemSelected(item);
        }
        return handledOptionsItem;
    }

    public boolean isNewFace() {
        return true;
    }

    /**
     * Returns true when it consumed the action. In edit mode it discards the edit. Otherwise it
     * finishes at once for an unchanged saved item, or starts a save that finishes the activity
     * later through buttonSaveClick; that path returns false.
     */
    boolean goBack() {
        boolean handledOptionsItem = false;
        Activity activity = getActivity();
        if (activity != null) {
            // A visible edit control view marks edit mode. The native edit is cancelled first,
            // then the model leaves edit mode.
            if (activity.findViewById(R.id.edit_control_view) != null && activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                mModel.getEngine().getGl2jniLib().cancelEditResult();
                mModel.exitEditMode();
                handledOptionsItem = true;
            }
            else {
                boolean hasUpdatedEffect = false;
                // Whether the effect changed is read before prepareToGoBackToScrollView runs.
                if (mModel.didChangeEffect()) {
                    hasUpdatedEffect = true;
                }
                mModel.prepareToGoBackToScrollView();

                // An existing item that still has its original effect has nothing new to save, so
                // the activity finishes with RESULT_OK right away.
                if (mPathFromIntent != null && !hasUpdatedEffect) {
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    handledOptionsItem = true;
                }
                else {
                    // Touches stay blocked from this point. This path does not clear the flag
                    // because buttonSaveClick finishes the activity.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    (new Thread() {
                        public void run() {
                            try {
                                sleep(50);
                            }
                            catch (Exception e) {}
                            int sleepTime = 0;
                            // If the thumbnail had to be regenerated, the progress bar is shown
                            // and the save is posted 1500 ms later; otherwise it is posted with no
                            // delay. In both cases buttonSaveClick runs on the handler's thread.
                            if (mModel.updateThumbnailIfNeeded()) {
                                sleepTime = 1500;
                                mModel.showProgressBar();
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buttonSaveClick();
                                }
                            }, sleepTime);
                        }
                    }).start();
                }
            }
        }
        return handledOptionsItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The placeholder is scaled here, once the activity exists; the GL view was already scaled
        // in onCreateView.
        scaleBlazarView(mPlaceHolder);

        // All strip wiring depends on mEffects. Only the main strip is filled from it, while the
        // detail, mix and video strips only get this fragment as their click listener here.
        if (mEffects != null) {
            mEffectsHorizontalScrollView.addEffects(mEffects);
            mEffectsHorizontalScrollView.setOnEffectClickListener(this);

            mDetailHorizontalScrollView.setOnEffectClickListener(this);
            mMixHorizontalScrollView.setOnEffectClickListener(this);
            mVideoHorizontalScrollView.setOnEffectClickListener(this);

            // An empty list skips preselection. mSelectedEffect can still be null at this point
            // when no class matched.
            if (mEffects.length > 0) {
                mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
            }
            // Once the listeners are in place, the model is told to refresh the strips and apply
            // its own selection.
            mModel.updateEffectsHorizontalScrollView();
            mModel.setSelectedEffect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    //----------------------------------------------------------------------------------------------
    //region Effects event

    @Override
    public boolean onEffectClick(Effect e, EffectView sender) {

        // Each tap first goes to GoogleAds' interstitial counting. Tapping the entry titled More
        // opens the promoted-app dialog, and that effect is still passed to the model. The "" +
        // prefix turns a null title into the text null instead of throwing.
        googleAds.calculateInterstitialAds();

        mSelectedEffect = e;
        if((""+mSelectedEffect.getTitle()).equals("More")){
            dialog.show();
        }
        mModel.setEffect(e);
        // onResume is called directly so that the model's snapshot is reset for the new effect.
        onResume();
        return true;
    }

    //endregion
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Edit Mode

    public void editApplyButtonClick() {
        // With enough edits, this saves feature points and applies the native edit. For a saved
        // item it also writes the points for mPathFromIntent and raises didEdit. Leaving edit mode
        // is then requested through shouldExitEditMode rather than done here. Otherwise the edit
        // is dropped and the touch block is cleared.
        if (mModel.didEditEnough()) {
            mModel.showProgressBar();

            mModel.saveFeaturePoints();

            mModel.getEngine().getGl2jniLib().applyEditResult();

            if (mPathFromIntent != null) {
                DataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));

                mModel.didEdit = true;
            }

            // Raised after the feature points are saved and the native edit applied, so whatever
            // reads this flag sees the finished edit.
            mModel.shouldExitEditMode = true;

            mModel.hideProgressBar();
        }
        else {
            mModel.exitEditMode();
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Saves on a worker thread, to the saved item's file when one was loaded or to DataManager's
     * default target otherwise. It then finishes the activity with RESULT_OK on the handler's
     * thread. The null check covers a fragment that was detached while the save ran.
     */
    public void buttonSaveClick() {
        new Thread() {
            public void run() {
                if (mPathFromIntent != null) {
                    DataManager.saveWorkingImage(new File(mPathFromIntent));
                }
                else {
                    DataManager.saveWorkingImage();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                });
            }
        }.start();
    }

    public void shareButtonClick() {
        showShareMenu();
    }

    /**
     * The thread only posts to handler, so the popup is built and shown on the handler's thread,
     * after any work already queued there.
     */
    void showShareMenu() {

        (new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PopupMenu popup = new PopupMenu(getActivity(), shareButton);
                        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu popupMenu) {
                            }
                        });
                        popup.setOnMenuItemClickListener(EffectsFragment.this);
                        popup.getMenuInflater().inflate(R.menu.actions, popup.getMenu());
                        // Force the popup menu to show its item icons
                        try {
                            // Reads the private mPopup field of the menu's runtime class and calls
                            // setForceShowIcon(true) on the object it holds. If the field or
                            // method is missing, the exception is printed and the menu shows
                            // without icons.
                            Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
                            mPopup.setAccessible(true);
                            Object menuPopupHelper = mPopup.get(popup);
                            Class menuPopupHelperClass = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceShowIcon = menuPopupHelperClass.getMethod("setForceShowIcon", Boolean.TYPE);
                            setForceShowIcon.invoke(menuPopupHelper, true);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        popup.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Stricter than isOnline: a network that is still connecting counts as not connected. A
     * missing activity is not caught here.
     */
    boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a GET with a 15 s connect timeout and a 10 s read timeout, logs the status code, and
     * returns text from readIt with a 500-character buffer. An error status makes getInputStream
     * throw an IOException to the caller. The finally block closes the stream even when reading
     * fails.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            Log.d(TAG, "The response is: " + response);
            is = conn.getInputStream();

            String contentAsString = readIt(is, len);
            return contentAsString;

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * Makes one read call into a buffer of len chars and builds the string from the whole buffer,
     * so the result always has len characters. Positions the read did not fill stay as the null
     * character. Example: a 12-character body with len 500 gives those 12 characters followed by
     * 488 null characters.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }

    //endregion
    //----------------------------------------------------------------------------------------------

    void loginToFacebook(final String shareCategory, final String shareLabel) {
    }
    /**
     * Offers two rows. Row 0 marks the share as done, requests an interstitial, logs FB Profile
     * and hands imgUri to the profile-picture deep link. Row 1 logs a plain share and starts the
     * shareIntent built by launchShareMenu. Cancel closes without any action.
     */
    void handleShareToFacebook(final String shareCategory, final String shareLabel) {
        Resources r = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setItems(new CharSequence[]{
                        r.getString(R.string.use_as_profile_photo),
                        r.getString(R.string.share_to_facebook)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mShared = true;
                                ALAppController.shouldShowInterstitial = true;
                                ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                                deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);
                                break;
                            case 1:
                                ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
                                startShareIntent();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        AlertDialog warningAlert = builder.create();
        warningAlert.show();
    }
    /**
     * Same two-row dialog as handleShareToFacebook, but row 0 goes to the profile-video deep link
     * and the first row has its own label.
     */
    void handleShareToFacebookVideo(final String shareCategory, final String shareLabel) {
        Resources r = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setItems(new CharSequence[]{
                        r.getString(R.string.use_as_profile_video),
                        r.getString(R.string.share_to_facebook)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mShared = true;
                                ALAppController.shouldShowInterstitial = true;
                                ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                                deepLinkIntoFacebookProfileVideoFlow(getActivity(), imgUri);
                                break;
                            case 1:
                                ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
                                startShareIntent();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        AlertDialog warningAlert = builder.create();
        warningAlert.show();
    }
    public void deepLinkIntoFacebookProfilePictureFlow(Context context, Uri pictureUri) {
    }
    public void deepLinkIntoFacebookProfileVideoFlow(Context context, Uri videoUri) {
    }
    public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context) {
        return false;
    }
    public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context context) {
        return false;
    }

    /**
     * Maps the chosen app to a platform name for analytics, by label or by task affinity. Checks
     * run in the order written and the first match wins; anything unmatched is logged as more.
     * Example: label Messages, or affinity android.task.mms, logs message.
     */
    void logShareEvent(String appName, String taskAffinity, String shareCategory, String shareLabel) {

        String platformName = "more";
        if (appName.equals("Messages") || taskAffinity.equals("android.task.mms")) {
            platformName = "message";
        }
        else if (appName.equals("Instagram") || taskAffinity.equals("com.instagram.android.ShareHandlerActivity")) {
            platformName = "instagram";
        }
        else if (appName.equals("Twitter") || taskAffinity.equals("com.twitter.android")) {
            platformName = "twitter";
        }
        else if (appName.equals("Gmail") || appName.equals("Email") || taskAffinity.equals("com.android.email")) {
            platformName = "mail";
        }
        else if (appName.equals("WhatsApp") || taskAffinity.equals("com.whatsapp")) {
            platformName = "whats_app";
        }
        else if (appName.equals("LINE") || taskAffinity.equals("jp.naver.line.android")) {
            platformName = "line";
        }
        else if (appName.equals("Messenger") || taskAffinity.equals("com.facebook.orca")) {
            platformName = "facebook_messenger";
        }
        else if (appName.equals("Facebook") || taskAffinity.equals("com.facebook.katana")) {
            platformName = "facebook";
        }
        ALAppController.logEvent(shareCategory, platformName, shareLabel, -1);
    }
    /**
     * Selects the file name, MIME type, analytics label and dialog title that launchShareMenu
     * uses.
     */
    enum ShareMode {
        PHOTO,
        VIDEO,
        GIF
    }

    /**
     * Can be called from any thread. It reads the file name from the model at once and moves all
     * intent and dialog work onto runOnUiThread. It does nothing when the fragment has no
     * activity.
     */
    public void launchShareMenu(final ShareMode shareMode) {
        final String shareCategory = "Share Platform";
        final Activity activity = getActivity();
        if (activity != null) {
            String suffix = "";
            String fileType = "";
            switch (shareMode) {
                case VIDEO:
                    suffix = mModel.currentVideoName;
                    fileType = "video/*";
                    break;
                case PHOTO:
                    suffix = mModel.currentJpegName;
                    fileType = "image/*";
                    break;
                case GIF:
                    // A GIF export reuses the video's name with every mp4 replaced by gif; for
                    // example clip.mp4 becomes clip.gif.
                    suffix = mModel.currentVideoName.replace("mp4", "gif");
                    fileType = "image/gif";
                    break;
            }
            imgUri = Uri.parse("file://" + DataManager.getExportPath() + "/" + suffix);
            final Resources r = ApptlyApplication.context().getResources();

            final String finalFileType = fileType;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(finalFileType);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

                    // Built on every run, but copied to the clipboard only when the Your Horde
                    // entry is tapped.
                    final String finalShortLink = ALAppController.getTapstreamPrefix() + ALAppController.getTapstreamWOMSuffix();
                    shareBody = r.getString(R.string.share_text);
                    shareSubject = ALAppController.getAppName();

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                    final PackageManager pm = activity.getPackageManager();

                    // Lists every activity that accepts this ACTION_SEND with the chosen type.
                    appInfo = pm.queryIntentActivities(shareIntent, 0);
                    //set image, text on the share screen
                        ResolveInfo fbAppInfo = null;
                        CustomData fbData = null;
                        List<CustomData> array = new ArrayList<CustomData>();
                        // Only apps with a bitmap icon are listed, so appInfo has to follow the same order
                        List<ResolveInfo> listedAppInfo = new ArrayList<ResolveInfo>();
                        // The app labelled Facebook is held aside here and later moved to the
                        // front of both lists. Example: resolved targets A, Facebook and B, where
                        // B's icon is not a bitmap, give rows Facebook and A, and appInfo in that
                        // same order.
                        for (ResolveInfo each : appInfo) {
                            CustomData data = new CustomData();
                            String text = (String) each.loadLabel(pm);
                            data.setTextData(text);

                            Drawable drawable = each.loadIcon(pm);
                            if (drawable != null && drawable instanceof BitmapDrawable) {

                                data.setImageData(((BitmapDrawable) drawable).getBitmap());

                                if (((String) each.loadLabel(pm)).equals("Facebook")) {
                                    fbAppInfo = each;
                                    fbData = data;
                                } else {
                                    array.add(data);
                                    listedAppInfo.add(each);
                                }
                            }
                        }
                        appInfo = listedAppInfo;
                        if (fbAppInfo != null && fbData != null) {
                            appInfo.remove(fbAppInfo);
                            appInfo.add(0, fbAppInfo);
                            array.add(0, fbData);
                        }

                        // When no app can be listed, only a toast appears and no dialog is built.
                        if (array.size() <= 0) {
                            Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
                        } else {
                            // Back lowers mShared and closes. The dialog is not cancelable, so
                            // outside taps are ignored.
                            shareDialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen) {

                                @Override
                                public void onBackPressed() {
                                    if (mShared) {
                                        mShared = false;
                                    }
                                    dismiss();
                                }
                            };
                            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            shareDialog.setCancelable(false);
                            shareDialog.setContentView(R.layout.share_dialog);
                            shareDialog.getWindow().setGravity(Gravity.CENTER);

                            // A new banner is created and loaded for each dialog. The listener is
                            // attached after loadAd and ignores every callback.
                            adView = new AdView(getActivity(), Cons.fb_Banner, AdSize.BANNER_HEIGHT_50);
                            LinearLayout adContainer = (LinearLayout) shareDialog.findViewById(R.id.banner_container);
                            adContainer.addView(adView);
                            adView.loadAd();
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                            ListView lv = (ListView) shareDialog.findViewById(R.id.list_share);
                            TextView titleshare = (TextView) shareDialog.findViewById(R.id.titleshare);

                            lv.setAdapter(new CustomAdapter(activity, 0, array));
                            lv.setScrollingCacheEnabled(false);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                    // The position indexes appInfo directly. This holds because
                                    // the list adapter was given array, which is built in the same
                                    // order.
                                    ResolveInfo each = appInfo.get(position);

                                    // Overwriting the package on each tap keeps the intent aimed
                                    // only at the app tapped last.
                                    shareIntent.setPackage(each.activityInfo.packageName);

                                    String appName = (String) each.loadLabel(pm);
                                    String taskAffinity = each.activityInfo.taskAffinity;

                                    String shareLabel = "";

                                    switch (shareMode) {
                                        case VIDEO:
                                            shareLabel = "Video";
                                            break;
                                        case PHOTO:
                                            shareLabel = "Photo";
                                            break;
                                        case GIF:
                                            shareLabel = "GIF";
                                            break;
                                    }

                                    // Only taps with both a label and a task affinity are logged,
                                    // so the Your Horde clipboard branch runs only when the
                                    // affinity is null. In every case shareIntent is started
                                    // afterwards.
                                    if (appName != null && taskAffinity != null) {
                                        logShareEvent(appName, taskAffinity, shareCategory, shareLabel);

                                        // The profile choice dialog is offered for photo or video,
                                        // never GIF, and only when
                                        // canDeepLinkIntoFacebookProfilePictureFlow returns true.
                                        if ((shareMode == ShareMode.PHOTO || shareMode == ShareMode.VIDEO) && appName.equals("Facebook") && canDeepLinkIntoFacebookProfilePictureFlow(getActivity())) {
                                            if (shareMode == ShareMode.PHOTO) {
                                                handleShareToFacebook(shareCategory, shareLabel);
                                            }
                                            else {
                                                handleShareToFacebookVideo(shareCategory, shareLabel);
                                            }
                                        }

                                    } else if (appName != null && appName.equals("Your Horde")) {

                                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Link to your Horde", finalShortLink));
                                        showCopiedLinkAlert();

                                    }
                                    startShareIntent();
                                }
                            });
                            // The dialog title comes from a separate string resource for each
                            // mode.
                            String msg = "";
                            switch (shareMode) {
                                case VIDEO:
                                    msg = getResources().getString(R.string.action_share_video1);
                                    break;
                                case PHOTO:
                                    msg = getResources().getString(R.string.action_share_image1);
                                    break;
                                case GIF:
                                    msg = getResources().getString(R.string.action_share_gif1);
                                    break;
                            }
                            titleshare.setText(msg);

                            // Cancel lowers mShared just as back does; the dismiss listener does
                            // nothing.
                            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if (mShared) {
                                        mShared = false;
                                    }
                                }
                            });
                            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                }
                            });
                            shareDialog.show();
                        }
                    }
                    // Local listener that lowers mShared when it is clicked.
                    class SharedResetClickListener implements DialogInterface.OnClickListener {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if (mShared) {
                                mShared = false;
                            }
                        }
                    }
            });
        }
    }

    /**
     * Marks the share as done and asks ALAppController for an interstitial, then starts
     * shareIntent. This relies on launchShareMenu having built that intent first.
     */
    void startShareIntent() {
        mShared = true;
        ALAppController.shouldShowInterstitial = true;
        startActivity(shareIntent);
    }

    /**
     * Tells the user the link was copied; OK only closes the dialog.
     */
    public void showCopiedLinkAlert() {
        Resources r = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(r.getString(R.string.link_copied_title));
        builder.setMessage(r.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok, new NoOpClickListener());

        AlertDialog warningAlert = builder.create();
        warningAlert.show();
    }

    /**
     * Renders share rows from CustomData using the image_list_view layout, and reuses recycled row
     * views.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomData item = getItem(position);

            // A recycled view keeps its old contents, so the branches below set every text and
            // weight again.
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.image_list_view, null, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            Bitmap imageData = item.getImageData();
            // Rows built by launchShareMenu always carry a bitmap, since only apps with bitmap
            // icons are listed.
            if (imageData != null) {
                imageView.setImageBitmap(imageData);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(item.getTextData());

            String descText = item.getDescriptionTextData();
            TextView descTextView = (TextView) convertView.findViewById(R.id.description);
            TextView hordeCount = (TextView) convertView.findViewById(R.id.numOfHorde);

            // With a description, the title and the description split the height at weight 0.5
            // each and the count is shown. Without one, the title gets weight 1 and the
            // description 0, so the title fills the row.
            if (descText != null && descText.length() > 0) {
                descTextView.setText(descText);
                hordeCount.setText(item.getNumOfHordeTextData());
                TableLayout.LayoutParams p = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.50f);

                textView.setLayoutParams(p);
                descTextView.setLayoutParams(p);
            } else {
                descTextView.setText("");
                hordeCount.setText("");
                TableLayout.LayoutParams p0 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
                TableLayout.LayoutParams p1 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.0f);

                textView.setLayoutParams(p0);
                descTextView.setLayoutParams(p1);
            }

            return convertView;
        }

        private LayoutInflater layoutInflater_;

    }

    /**
     * Closes its dialog and does nothing else.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
        }
    }

    void saveImage() {
        mModel.saveImageToGallery();
    }

    void saveVideo() {
        mModel.saveVideo();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handledItemClick = false;
        // Handles the share popup. Save photo waits for a snapshot and then shares. Share photo
        // opens the sheet at once with the jpeg name the model already holds. Video and GIF export
        // first, then share.
        switch (menuItem.getItemId()) {
            case R.id.action_save:
                mModel.takeSnapshotForShare();
                (new Thread() {
                    @Override
                    public void run() {
                        // Polls every 50 ms until the model reports the snapshot. onResume's
                        // resetSnapshot clears it before the next round, so each save waits for a
                        // new one.
                        while (!mModel.hasTakenSnapshot()) {
                            try {
                                sleep(50);
                            } catch (Exception e) {
                            }
                        }
                        saveImage();
                        // Called from this worker thread, which works because launchShareMenu
                        // moves its UI work onto runOnUiThread.
                        launchShareMenu(ShareMode.PHOTO);
                    }
                }).start();
                handledItemClick = true;
                break;
            case R.id.action_share:
                launchShareMenu(ShareMode.PHOTO);
                handledItemClick = true;
                break;
            case R.id.action_share_video:
                // isExportingGif is set before saveVideo starts, and each export draws a new
                // random video action.
                mModel.isExportingGif = false;
                mModel.currentVideoAction = mModel.getRandomVideoAction();
                saveVideo();
                (new Thread() {
                    @Override
                    public void run() {
                        // Waits one second before the first check, then polls isSavingVideo once a
                        // second. When the flag is false, the share sheet is opened through
                        // handler.
                        try {
                            sleep(1000);
                            while (mModel.isSavingVideo) {
                                sleep(1000);
                            }
                        } catch (Exception e) {
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                launchShareMenu(ShareMode.VIDEO);
                            }
                        });
                    }
                }).start();
                handledItemClick = true;
                break;
            case R.id.action_share_gif:
                // Same as the video case except that isExportingGif is raised. An exception during
                // setup still reports the item as handled. The case then runs on into default,
                // which only breaks.
                try {
                    mModel.isExportingGif = true;
                    mModel.currentVideoAction = mModel.getRandomVideoAction();
                    saveVideo();
                    (new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(1000);
                                while (mModel.isSavingVideo) {
                                    sleep(1000);
                                }
                            } catch (Exception e) {
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    launchShareMenu(ShareMode.GIF);
                                }
                            });
                        }
                    }).start();
                    handledItemClick = true;
                } catch (Exception e) {
                    handledItemClick = true;
                }
            default:
                break;
        }
        return handledItemClick;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the model's snapshot on every resume, and also when onEffectClick calls this
        // directly.
        if(mModel != null) {
            mModel.resetSnapshot();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }



//----------------------------------------------------------------------------------------------
    //region GLView

    public Model getModel() {
        // Returns the model shared by the GL view and this fragment; null when setup failed.
        return mModel;
    }

    //endregion

    public int getGLViewWidth() {
        // Size in pixels of the GL view; both values are 0 until the view has been laid out.
        return mGlView.getWidth();
    }
    public int getGLViewHeight() {
        return mGlView.getHeight();
    }

    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Confirm deletes, recursively, the path in the host intent's load_image extra
            // whenever that intent has extras. It then finishes the host with RESULT_OK. Cancel
            // only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.delete_message);
            builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity().getIntent().getExtras() != null) {
                        StorageHelper.deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
                    }
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, new Intent());
                        getActivity().finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            return builder.create();
        }
    }

    /**
     * Grid adapter for the promoted-app dialog. It holds the list it was given, so changes to that
     * list, such as the shuffle in onCreateView, show in the grid.
     */
    public class AppListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context myContext;
        ArrayList<DataAppList> dataList;

        public AppListAdapter(Context context, ArrayList<DataAppList> results) {
            myContext = context;
            dataList = results;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns the position itself, not the data item. Callers read appListAdapter.dataList
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is created once per new view and stored as its tag. The child views are
            // still looked up again on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.splash_adview_listitem, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.appIcon = (ImageView) convertView
                    .findViewById(R.id.appicon);

            holder.appName = (TextView) convertView.findViewById(R.id.appname);

            holder.appName.setText(dataList.get(position).getApp_Name());
            // Glide loads the entry's icon from its image link in the background and puts it into
            // the row's image view.
            Glide.with(myContext).load(dataList.get(position).getApp_ImageLink()).into(holder.appIcon);
            return convertView;
        }

        private class ViewHolder {
            ImageView appIcon;
            TextView appName;

        }
    }
    /**
     * Data for one share-sheet row: icon, app label, and optional description and count text.
     * launchShareMenu sets only the icon and the label.
     */
    public class CustomData {
        public void setImageData(Bitmap image) { imageData_ = image; }
        public Bitmap getImageData() { return imageData_; }
        public void setTextData(String text) { textData_ = text; }
        public String getTextData() { return textData_; }
        public void setDescriptionTextData(String text) { descriptionTextData_ = text; }
        public String getDescriptionTextData() { return descriptionTextData_; }

        public void setNumOfHordeData(String text) { numOfHordeData_ = text; }
        public String getNumOfHordeTextData() { return numOfHordeData_; }

        private Bitmap imageData_;
        private String textData_;
        private String descriptionTextData_;
        private String numOfHordeData_;
    }
}
