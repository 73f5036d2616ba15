/*
 * Reads the device's images from MediaStore into a three-column grid and keeps a separate list of
 * ticked photos. The caller's photos seed that list, and the saved ticks replace them after a
 * rebuild. Ticks are matched to rows by photo id rather than by object, so they survive a reload
 * of the rows. Every tap redraws the tapped tile and the Done button's count.
 */
package com.application.zomato.upload.photos;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.crop.ZDialog;
import com.application.zomato.activities.fragments.BaseFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's photos, newest first, to pick up to EXTRA_GALLERYPICTURELIMIT of them. Photos passed
 * in EXTRA_SELECTEDIMAGES start selected. "Done" hands the selection to the callback.
 */
public class GalleryFragment extends BaseFragment {

    public interface GalleryCallback {
        void onPhotosSelected(boolean returnResult, ArrayList<Photo> photos);
    }

    private GalleryCallback callback;
    /**
     * The grid's rows; loadPhotos only appends, so a reload must clear this first.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Ticked photos in the order they were ticked. It can hold photos that are not among the rows,
     * for example preselected ones no longer on the device.
     */
    private final ArrayList<Photo> selected = new ArrayList<>();
    /**
     * Checked only when a photo is tapped; photos from the arguments or saved state are added
     * without it.
     */
    private int limit = 10;
    private TextView doneButton;

    public void setCallback(GalleryCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            limit = arguments.getInt("EXTRA_GALLERYPICTURELIMIT", 10);
            ArrayList<Photo> preselected = arguments.getParcelableArrayList("EXTRA_SELECTEDIMAGES");
            if (preselected != null) {
                selected.addAll(preselected);
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ticked_photos")) {
            // rebuilt (turned, resized): the ticks made here, not the caller's
            selected.clear();
            selected.addAll(savedInstanceState.<Photo>getParcelableArrayList("ticked_photos"));
        }
        loadPhotos();

        RecyclerView grid = (RecyclerView) getView().findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        grid.setAdapter(new PhotoAdapter());
        // The empty-state view shows only when the query found no images or failed.
        getView().findViewById(R.id.gallery_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        doneButton = (TextView) getView().findViewById(R.id.gallery_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // A copy is passed so that later taps on this grid do not change the list the
                    // callback got; returnResult is false only for an empty selection.
                    callback.onPhotosSelected(!selected.isEmpty(), new ArrayList<>(selected));
                }
            }
        });
        // Must run after doneButton is assigned; it sets the label and keeps Done disabled until a
        // photo is ticked.
        updateDoneButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ticked_photos", selected);
    }

    private void loadPhotos() {
        Cursor cursor = null;
        try {
            // The projection asks for id, display name and file path, read back by column index 0,
            // 1 and 2 in the loop, so its order must stay as it is.
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new Photo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false, true));
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Set when the screen is left (the Home key, another app), so that its return reads the photos again. */
    private boolean stopped;

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Back on the grid after the app waited (a photo taken meanwhile with the camera app): the
     * device's photos as they are now, as the grid opened afresh lists them; the ticks stay (kept by id).
     */
    @Override
    public void onStart() {
        super.onStart();
        if (stopped && getView() != null) {
            stopped = false;
            // Cleared first because loadPhotos appends.
            photos.clear();
            loadPhotos();
            ((RecyclerView) getView().findViewById(R.id.gallery_grid)).getAdapter().notifyDataSetChanged();
            getView().findViewById(R.id.gallery_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Compares MediaStore ids rather than using equals, so the caller's Photo objects and the ones
     * loaded here match when they describe the same image; -1 means the photo is not ticked.
     */
    private int indexOfSelected(Photo photo) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).id == photo.id) {
                return i;
            }
        }
        return -1;
    }

    private void updateDoneButton() {
        // The label's format gets the ticked count and the limit, for example 3 and 10.
        doneButton.setText(getString(R.string.gallery_done, selected.size(), limit));
        doneButton.setEnabled(!selected.isEmpty());
    }

    /** Its hosts' back goes through only when this answers false: the grid has no inner state to close first. */
    @Override
    public boolean hasContent() {
        return false;
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            View check;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.gallery_item_image);
                check = itemView.findViewById(R.id.gallery_item_check);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final Photo photo = photos.get(position);
            // Each tile decodes its file, scaled for 240, when it is bound.
            holder.image.setImageBitmap(ZDialog.decodeScaled(Uri.fromFile(new File(photo.path)), getActivity(), 240, null, true));
            holder.check.setVisibility(indexOfSelected(photo) >= 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the photo. A ticked photo is unticked; an unticked one is
                    // added while fewer than limit are ticked; otherwise a toast names the limit
                    // and nothing changes. With limit 10 and 10 ticked, an eleventh tap only shows
                    // the toast.
                    int index = indexOfSelected(photo);
                    if (index >= 0) {
                        selected.remove(index);
                    } else if (selected.size() < limit) {
                        selected.add(photo);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.gallery_limit_reached, limit), Toast.LENGTH_SHORT).show();
                    }
                    // The position is read at tap time, because the one given to onBindViewHolder
                    // can be stale once the list changes.
                    notifyItemChanged(holder.getAdapterPosition());
                    updateDoneButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
