/*
 * Image picker Activity built entirely in code: a title bar with back and finish buttons, an album
 * list and a three-column grid, with only one of list and grid shown at a time. onCreate queries
 * MediaStore on a two-thread executor and fills the album list on the UI thread. Tapping an album
 * fills the grid, tapping cells toggles paths in selected, and finish returns them. The same
 * executor decodes thumbnails into an LRU cache.
 */
package com.smile.applibrary.function.multi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多图选择：先列出相册(按MediaStore的文件夹分组)，点开后在宫格中点选图片，最多选
 * "can_add_image_size"张；“完成”以RESULT_OK返回所选图片路径(EXTRA_IMAGE_PATHS)。
 */
public class MultiImageBucketChooseActivity extends Activity {
	public static final String EXTRA_CAN_ADD_SIZE = "can_add_image_size";
	public static final String EXTRA_IMAGE_PATHS = "image_paths";

	/**
	 * Maps album name to image paths. The LinkedHashMap keeps the order in which albums were first
	 * seen, which the list click relies on.
	 */
	private final Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	private final List<String> bucketNames = new ArrayList<String>();
	private final List<String> images = new ArrayList<String>();
	/**
	 * Kept across albums in tap order, so one result can hold images from several albums.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	/**
	 * With the default size of one per entry, this cache holds up to 60 thumbnails.
	 */
	private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);
	private int maxSize;
	private int cell;
	private TextView title;
	private Button finishBtn;
	private ListView bucketList;
	private GridView imageGrid;
	private ArrayAdapter<String> bucketAdapter;
	private BaseAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 9 when the caller passes no limit.
		maxSize = getIntent().getIntExtra(EXTRA_CAN_ADD_SIZE, 9);
		// One third of the screen width, matching the three grid columns; at 1080 px each cell is
		// 360 px square.
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		setContentView(buildViews());
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Map<String, List<String>> found = queryImages();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Merged on the UI thread because the adapter's backing list is changed
						// and the adapter notified there.
						buckets.putAll(found);
						for (Map.Entry<String, List<String>> e : buckets.entrySet()) {
							// Labels are added in map order, so list position i names the i-th
							// key, shown with its image count.
							bucketNames.add(e.getKey() + " (" + e.getValue().size() + ")");
						}
						bucketAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setText("相册");
		finishBtn = new Button(this);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_IMAGE_PATHS, selected));
				finish();
			}
		});
		bar.addView(back);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(finishBtn);
		root.addView(bar);

		bucketList = new ListView(this);
		bucketAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bucketNames);
		bucketList.setAdapter(bucketAdapter);
		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the row position back into the map key by copying the keys in insertion
				// order.
				String name = new ArrayList<String>(buckets.keySet()).get(position);
				showImages(name);
			}
		});
		imageGrid = new GridView(this);
		imageGrid.setNumColumns(3);
		imageAdapter = new ImageAdapter();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
			}
		});
		imageGrid.setVisibility(View.GONE);
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		root.addView(bucketList, fill);
		root.addView(imageGrid, new LinearLayout.LayoutParams(fill));
		refreshCount();
		return root;
	}

	/** 按文件夹分组的图片路径，新图在前 */
	private Map<String, List<String>> queryImages() {
		Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor c = null;
		try {
			// Sorting newest first makes each album's paths, and the album order itself, follow
			// the latest modification.
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				// A missing album name groups under the empty-string key; rows with no path are
				// skipped.
				String bucket = c.getString(1) == null ? "" : c.getString(1);
				if (path == null) {
					continue;
				}
				if (!found.containsKey(bucket)) {
					found.put(bucket, new ArrayList<String>());
				}
				found.get(bucket).add(path);
			}
		} catch (SecurityException e) {
			// Without read permission the query throws. The user gets a toast, and the method
			// returns whatever was collected before the exception.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MultiImageBucketChooseActivity.this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return found;
	}

	private void showImages(String bucket) {
		images.clear();
		images.addAll(buckets.get(bucket));
		title.setText(bucket);
		imageAdapter.notifyDataSetChanged();
		bucketList.setVisibility(View.GONE);
		imageGrid.setVisibility(View.VISIBLE);
	}

	private void toggle(String path) {
		// Tapping a selected image always removes it. Example with a limit of 9: a tenth new tap
		// only shows a toast.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < maxSize) {
			selected.add(path);
		} else {
			Toast.makeText(this, "最多选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
		}
		refreshCount();
		imageAdapter.notifyDataSetChanged();
	}

	private void refreshCount() {
		finishBtn.setText("完成(" + selected.size() + "/" + maxSize + ")");
		finishBtn.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the grid for the album list; only from the list does it cancel and
		// close.
		if (imageGrid.getVisibility() == View.VISIBLE) {
			imageGrid.setVisibility(View.GONE);
			bucketList.setVisibility(View.VISIBLE);
			title.setText("相册");
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		loader.shutdownNow();
		super.onDestroy();
	}

	/** 方形缩略图，选中的带蓝色边框；缩略图在后台按需缩小解码 */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView img = convertView != null ? (ImageView) convertView : new ImageView(MultiImageBucketChooseActivity.this);
			if (convertView == null) {
				img.setLayoutParams(new GridView.LayoutParams(cell, cell));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The 6 px padding lets the background color show around the image, forming the
				// blue border for selected cells.
				img.setPadding(6, 6, 6, 6);
			}
			final String path = images.get(position);
			img.setBackgroundColor(selected.contains(path) ? Color.rgb(0x21, 0x96, 0xF3) : Color.TRANSPARENT);
			// The tag records which path this view currently shows, so a late decode is applied
			// only if the view has not been recycled for another path.
			img.setTag(path);
			Bitmap bm = thumbs.get(path);
			// A null bitmap clears any image a recycled view still shows until the thumbnail
			// arrives.
			img.setImageBitmap(bm);
			// Checking isShutdown avoids submitting after onDestroy, when the executor would
			// reject the task.
			if (bm == null && !loader.isShutdown()) {
				loader.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap thumb = decodeThumb(path);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (thumb != null) {
									// Failed decodes are not cached, so the next getView for that
									// path tries again.
									thumbs.put(path, thumb);
								}
								if (path.equals(img.getTag())) {
									img.setImageBitmap(thumb);
								}
							}
						});
					}
				});
			}
			return img;
		}
	}

	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size while both halved dimensions still reach the cell size. Example
		// with cell 360 and a 4000×3000 photo: 2000×1500, 1000×750 and 500×375 pass, but 250×187
		// fails, so sample is 8 and the decode is 500×375. A file that cannot be read reports a
		// size of -1, keeps sample 1 and decodes to null.
		while (opts.outWidth / (sample * 2) >= cell && opts.outHeight / (sample * 2) >= cell) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
