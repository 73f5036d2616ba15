/*
 * Pages through a restaurant's photos in a ViewPager whose page count is fixed at construction,
 * while the photo list fills in as pages are reached. instantiateItem inflates a page and binds
 * its photo if loaded. Past the end of the list, it starts a PhotoListTask for four photos from
 * that page, with null entries reserving those slots until the results arrive. A photo that has an
 * id but no image URL starts a PhotoDetailTask. Taps report the page index to an optional
 * listener.
 */
package com.application.zomato.restaurant.photos;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Photo;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class PhotoPagerAdapter extends PagerAdapter
{
	private ArrayList<Photo> photos;
	private int count;
	private ZomatoApp app;
	protected int position;
	private OnPhotoClickListener listener;

	//region: Constructors
	public PhotoPagerAdapter(ArrayList<Photo> photos, int count, int position)
	{
		// The argument only sets the capacity: the list holds just the given photos, so its size
		// can be below count.
		this.photos = new ArrayList<>(count);
		this.photos.addAll(0, photos);
		this.count = count;
		app = ZomatoApp.getInstance();
		this.position = position;
	}
	//endregion

	// region: PUBLIC Related Methods
	public void setOnPhotoClickListener(OnPhotoClickListener listener)
	{
		this.listener = listener;
	}

	public interface OnPhotoClickListener
	{
		public void onPhotoClick(int position);
	}
	//endregion

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public int getCount()
	{
		// Uses count rather than the list size, so pages can be reached before their photo is
		// loaded.
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(app.getApplicationContext());
		View view = layoutInflater.inflate(R.layout.item_restaurant_photos_pager, null);
		final PhotoPageHolder holder = new PhotoPageHolder(view);

		holder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null)
				listener.onPhotoClick(position);
			}
		});

		// A page beyond the list starts a fetch at this position instead of binding.
		if (position < photos.size())
		{
			bindPhoto(position, holder);
		}
		else
		{
			loadMorePhotos(position, holder);
		}

		// The view is added before it is returned; destroyItem removes the same view.
		container.addView(view);

		return view;
	}

	@Override
	public Parcelable saveState()
	{
		return super.saveState();
	}

	private void loadMorePhotos(final int position, final PhotoPageHolder holder)
	{
		try {
			// Always asks for four photos, starting at the page's position.
			PhotoListTask task = new PhotoListTask(this.position, position, 4) {
				@Override
				protected void showLoading(int start, int count) {
					// Runs on the UI thread before the fetch. add(i, null) inserts and shifts
					// later entries when i is within the size, but throws when i is past the end;
					// the catch then pads nulls up to i. With size 10 and start 12, index 12
					// throws, 10 to 12 are padded, and 13 inserts normally.
					for (int i = start; i < (start + 4); i++) {
						try {
							PhotoPagerAdapter.this.photos.add(i, null);
						} catch (Exception e) {
							CrashReporter.logException(e);
							//fail safe
							for (int j = PhotoPagerAdapter.this.photos.size(); j <= i; j++) {
								PhotoPagerAdapter.this.photos.add(j, null);
							}
						}
					}
				}

				@Override
				protected void showPhotos(ArrayList<Photo> photos, int start, int count) {
					// A null or empty result leaves the reserved slots null, so binding those
					// pages later starts another fetch.
					if (photos != null && !photos.isEmpty() && PhotoPagerAdapter.this.photos != null) {
						// The fetched page replaces the placeholders added at start in showLoading.
						for (int k = 0; k < photos.size(); k++) {
							// Slots inside the list are overwritten and later ones appended; with
							// start 12 and four results, slots 12 to 15 are written.
							if (start + k < PhotoPagerAdapter.this.photos.size()) {
								PhotoPagerAdapter.this.photos.set(start + k, photos.get(k));
							} else {
								PhotoPagerAdapter.this.photos.add(start + k, photos.get(k));
							}
						}
						PhotoPagerAdapter.this.notifyDataSetChanged();
						// Binds only the holder of the page that started this fetch, at index
						// start.
						bindPhoto(start, holder);
					}
				}
			};

			// Runs on the thread pool so several page fetches can proceed in parallel; a rejected
			// task is logged and the page stays unbound.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException exception) {
			CrashReporter.logException(exception);
		}
	}

	private void bindPhoto(int position, final PhotoPageHolder holder)
	{
		// A null entry or a blank id means the slot is not loaded yet, so another page fetch
		// starts from this position.
		if (photos.get(position) != null && !StringUtils.isBlank(photos.get(position).getPhotoId()))
		{
			if (!StringUtils.isBlank(photos.get(position).getImageUrl()))
			{
				loadImage(holder, photos.get(position).getImageUrl());
			}
			else
			{
				loadPhotoDetails(holder, photos.get(position).getPhotoId());
			}
		}
		else
		{
			loadMorePhotos(position, holder);
		}
	}

	private void loadPhotoDetails(final PhotoPageHolder holder, String photoId)
	{
		try {
			PhotoDetailTask task = new PhotoDetailTask(photoId) {
				@Override
				protected void showLoading() {
				}

				@Override
				protected void showPhoto(Photo photo) {
					if (photo != null && !StringUtils.isBlank(photo.getPhotoId()) && !StringUtils.isBlank(photo.getImageUrl())) {
						PhotoPagerAdapter.this.loadImage(holder, photo.getImageUrl());
					}
				}
			};

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException exception) {
			CrashReporter.logException(exception);
		}
	}

	private void loadImage(PhotoPageHolder holder, String url)
	{
		// The image loads only when the holder and its image view exist.
		if (holder != null && holder.image != null)
		{
		    ImageLoader.load(holder.image, holder.progressBar, url, 3);
		}
	}

	private class PhotoPageHolder
	{
		public PhotoPageHolder(View view)
		{
			image = (ImageView) view.findViewById(R.id.item_restaurant_page_image_view);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_restaurant_header_pager_item);
		}

		ImageView image;
		ProgressBar progressBar;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the view that instantiateItem added and returned as this page's key.
		container.removeView((View) object);
	}
}
