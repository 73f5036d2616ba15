/*
 * Shows one local image and turns it into a square crop when asked. The host sets the callback and
 * passes the "imagePath" argument before the view is created; onActivityCreated reads the path,
 * previews the image and wires both buttons. Done decodes the file a second time in crop(), so the
 * crop is made from the file on disk, not from the preview bitmap.
 */
package com.application.zomato.upload.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.zomato.logging.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image at "imagePath" to the centred square that the preview frames. "Done" saves the
 * crop as a JPEG next to the app's cache and hands its path to the callback; "Cancel" reports no
 * crop.
 */
public class CropFragment extends BaseFragment {

    public interface CropCallback {
        void onCropDone(boolean success, String croppedImagePath, String resizedImagePath);
    }

    private CropCallback callback;
    private String imagePath;

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crop_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imagePath = getArguments() != null ? getArguments().getString("imagePath") : null;
        // With no path, or a file that does not decode, the preview stays empty but both buttons
        // still work.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            ((ImageView) getView().findViewById(R.id.crop_image)).setImageBitmap(bitmap);
        }
        getView().findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one saved file is reported as both the cropped and the resized image, so no
                // separate resize happens here; a null path means the crop failed and success is
                // false.
                String cropped = crop();
                if (callback != null) {
                    callback.onCropDone(cropped != null, cropped, cropped);
                }
            }
        });
        getView().findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCropDone(false, null, null);
                }
            }
        });
    }

    private String crop() {
        try {
            Bitmap source = BitmapFactory.decodeFile(imagePath);
            if (source == null) {
                return null;
            }
            // The side is the shorter edge and the offsets centre the square: a 4000x3000 image
            // gives side 3000, x offset (4000-3000)/2 = 500 and y offset 0.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            // The millisecond time in the name gives each crop a new file name.
            File out = new File(getActivity().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        }
    }

    @Override
    public boolean hasContent() {
        return false;
    }
}
