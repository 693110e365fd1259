/*
 * Fills a grid with images 0 to 27 through an inline BaseAdapter that loads each with Glide and
 * dims locked ones by their AppsPrefs state; taps and long taps both go through openImage, which
 * checks the lock and passes the image as row and side extras.
 */
package com.rallelio.template.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallelio.template.R;
import com.rallelio.template.preferences.AppsPrefs;
import com.rallelio.template.utils.Image;

/**
 * The gallery: two images per row, grid item n being position n / 2, side n % 2. A tap opens
 * the crop screen, a long tap the preview; locked images are dimmed and open nothing.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Fixed item count; the adapter's item and id for each cell are its image number itself.
	 */
	static final int IMG_QUANTITY = 28;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		GridView gridImages = findViewById(R.id.gridImages);
		gridImages.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return IMG_QUANTITY;
			}

			@Override
			public Object getItem(int number) {
				return number;
			}

			@Override
			public long getItemId(int number) {
				return number;
			}

			@Override
			public View getView(int number, View convertView, ViewGroup parent) {
				// Reuses a recycled view when the grid offers one; only a new view needs its scale
				// type set, since recycled ones keep it.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(MainActivity.this);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// 9:16 like the images, in cells half the grid wide.
				img.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						parent.getWidth() * 8 / 9));
				// Set on every bind, because a recycled view keeps the alpha of the image it
				// showed before: unlocked images opaque, locked ones at 30%.
				img.setAlpha(AppsPrefs.getBckgrdState(getApplicationContext(), number) ? 1f : 0.3f);
				Glide.with(MainActivity.this)
						.load(Image.getImageSRC(getApplicationContext(), number))
						.into(img);
				return img;
			}
		});
		gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number, long id) {
				openImage(SetWallpaperActivity.class, number);
			}
		});
		gridImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int number, long id) {
				openImage(ScaleImgActivity.class, number);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	/**
	 * Opens the given screen for an unlocked image: number 9 gives ImagePosition 4 and
	 * ImageRightOrLeft 1; a locked image only shows the locked toast.
	 */
	private void openImage(Class<?> screen, int number) {
		if (AppsPrefs.getBckgrdState(getApplicationContext(), number)) {
			Intent intent = new Intent(this, screen);
			intent.putExtra("ImagePosition", number / 2);
			intent.putExtra("ImageRightOrLeft", number % 2);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.locked, Toast.LENGTH_SHORT).show();
		}
	}
}
