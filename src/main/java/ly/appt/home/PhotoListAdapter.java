/*
 * Backs the photo list with an array of image directories, one row per directory, each showing
 * that directory's fats.png loaded and cropped with Picasso. A row's share, edit and delete
 * buttons and its three-dot popup menu act on that row's directory: share and edit open
 * NewPhotoActivity with the directory path as load_image, and delete asks for confirmation first.
 * The popup handlers record the row in pos, which onMenuItemClick reads when an item is picked.
 * swapData replaces the array and notifies the list; after a delete, MainActivity.updatePhotoList
 * reloads it, and with at most one directory left the new-photo screen is opened again.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;

public class PhotoListAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener
{

    private LayoutInflater mLayoutInflater;
    private MainActivity mContext;
    /**
     * Never null: starts empty and swapData substitutes an empty array for null, so getCount can
     * always read its length.
     */
    private File[] mFiles;
    /**
     * Row index of the open popup; set by both popup handlers and read by onMenuItemClick.
     */
    private int pos = 0;
    int currentPosition = -1;
    /**
     * Replaced on every getView call; row listeners read this field when clicked, so every row
     * uses the intent built for the most recent row, setting load_image for its own position
     * before each launch.
     */
    private Intent photoIntent;
    private ImageView action_share, action_edit, action_delete;

    public PhotoListAdapter(MainActivity context)
    {
        mFiles = new File[0];
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mFiles.length;
    }

    @Override
    public File getItem(int position)
    {
        return mFiles[position];
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // Inflates a fresh row on every call rather than reusing convertView.
        View rowView = mLayoutInflater.inflate(R.layout.row_photo, null, false);
        ViewHolder viewHolder = new ViewHolder(rowView);
        rowView.setTag(viewHolder);

        action_share = rowView.findViewById(R.id.action_share);
        action_edit = rowView.findViewById(R.id.action_edit);
        action_delete = rowView.findViewById(R.id.action_delete);

        // One intent is shared by a row's share and edit buttons; edit removes the share_image
        // that an earlier share put on it.
        photoIntent = new Intent(mContext, NewPhotoActivity.class);
        // Captured so each listener keeps the position of the row it was built for.
        final int fpos = position;
        action_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                photoIntent.putExtra("load_image", getItem(fpos).toString());
                photoIntent.putExtra("share_image", "");
                mContext.startActivityForResult(photoIntent, 1);
                mContext.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        action_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                photoIntent.putExtra("load_image", getItem(fpos).toString());
                photoIntent.removeExtra("share_image");
                mContext.startActivityForResult(photoIntent, 1);
                mContext.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        action_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteDialog(fpos);
            }
        });

        rowView.findViewById(R.id.threeDotButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleThreeDotOnClick((ImageButton) v, fpos);
            }
        });

        Context context = mContext.getApplicationContext();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // Target square side is 1.3 × the screen width; for a 1080-pixel-wide screen it is (int)
        // 1404.0 = 1404 pixels.
        int size = (int) (metrics.widthPixels * 1.3);

        // Entries of mFiles are directories, so the image shown is the fats.png file inside each
        // one.
        Picasso.with(context).load(new File(mFiles[position], "fats.png")).centerCrop().resize(size, size).into(viewHolder.imageView);
        return rowView;
    }

    static class ViewHolder
    {
        ImageView imageView;

        public ViewHolder(View view){
            imageView = view.findViewById(R.id.imageview_row_photo);
        }
    }

    /**
     * Builds the same popup as handleThreeDotOnClick, but anchored to the three-dot button found
     * inside the pressed row and with a separate dismiss listener.
     */
    void handleLongClick(View view, int position)
    {
        pos = position;

        ImageButton anchor = view.findViewById(R.id.threeDotButton);
        PopupMenu popup = new PopupMenu(mContext, anchor);
        popup.setOnDismissListener(new LongClickDismissListener());
        popup.setOnMenuItemClickListener(this);

        popup.getMenuInflater().inflate(R.menu.actions_threedots, popup.getMenu());

        // Below statements force the menu items to show their icons.
        try
        {
            // Reaches the popup's private helper by reflection to call setForceShowIcon(true); if
            // the field or method is not present, the exception is printed and the menu still
            // shows, without icons.
            Field popupField = popup.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        popup.show();
    }

    void handleThreeDotOnClick(ImageButton imageButton, int position)
    {
        pos = position;
        PopupMenu popup = new PopupMenu(mContext, imageButton);
        popup.setOnDismissListener(new ThreeDotDismissListener());
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.actions_threedots, popup.getMenu());

        // Below statements force the menu items to show their icons.
        try
        {
            Field popupField = popup.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        popup.show();
    }

    /**
     * Slides mainParentLayout back to x = 0 when it has moved left, and consumes every touch by
     * returning true.
     */
    class ParentLayoutTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            View mainView = mContext.findViewById(R.id.mainParentLayout);
            if(mainView.getX() < 0)
            {
                mainView.animate().translationX(0);
            }

            return true;
        }
    }

    /**
     * Acts on the row saved in pos by the popup handlers; an item id not matched below returns
     * false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean handled = false;
        if(pos >= 0)
        {
            // A new intent for each click, so a share_image extra from an earlier share never
            // carries over to edit.
            Intent mIntent = new Intent(mContext, NewPhotoActivity.class);

            switch(item.getItemId())
            {
                case R.id.action_edit:
                    mIntent.putExtra("load_image", getItem(pos).toString());
                    mContext.startActivityForResult(mIntent, 1);
                    mContext.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    handled = true;
                    break;
                case R.id.action_share:
                {
                    mIntent.putExtra("load_image", getItem(pos).toString());
                    mIntent.putExtra("share_image", "");
                    mContext.startActivityForResult(mIntent, 1);
                    mContext.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    handled = true;
                    break;
                }
                case R.id.action_delete:
                {
                    showDeleteDialog(pos);
                    handled = true;
                    break;
                }
            }
        }

        return handled;
    }

    class ThreeDotDismissListener implements PopupMenu.OnDismissListener
    {
        @Override
        public void onDismiss(PopupMenu popupMenu)
        {

        }
    }

    class LongClickDismissListener implements PopupMenu.OnDismissListener
    {
        @Override
        public void onDismiss(PopupMenu popupMenu)
        {

        }
    }

    /**
     * Deletes the directory only when the positive button is pressed. The list reload is posted to
     * a handler so it runs after the click returns; when at most one directory remains, the
     * new-photo screen is opened 500 ms later with REQUEST_NO_PHOTOS, whose result
     * MainActivity.onActivityResult handles.
     */
    public void showDeleteDialog(final int deletePosition)
    {
        final MainActivity mainActivity = mContext;

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.delete_title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.delete_message);

        builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // getItem is read when the button is pressed, using the position captured when the
                // dialog was built.
                StorageHelper.deleteRecursive(new File(getItem(deletePosition).toString()));
                Handler handler = new Handler();
                handler.post(new UpdatePhotoListRunnable());

                if (DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1)
                {
                    handler.postDelayed(new RestartCameraRunnable(), 500);
                }
            }

            class UpdatePhotoListRunnable implements Runnable
            {
                @Override
                public void run()
                {
                    mainActivity.updatePhotoList();
                }
            }

            class RestartCameraRunnable implements Runnable
            {
                @Override
                public void run()
                {
                    MainActivity.shouldScrollToTop = true;
                    Intent intent = new Intent(mainActivity, NewPhotoActivity.class);
                    mainActivity.startActivityForResult(intent, MainActivity.REQUEST_NO_PHOTOS);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
                return;
            }
        });

        builder.create().show();
    }

    /**
     * Returns the adapter's own array, not a copy.
     */
    public File[] getData()
    {
        return mFiles;
    }

    /**
     * Null becomes an empty array so getCount and getItem never see null; notifyDataSetChanged
     * makes the list rebuild its rows from the new array.
     */
    public void swapData(File[] files)
    {
        if (files == null)
            files = new File[0];

        mFiles = files;
        notifyDataSetChanged();
    }
}
