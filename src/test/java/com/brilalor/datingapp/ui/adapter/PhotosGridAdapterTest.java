/*
 * Checks that a photo grid adapter, shown photos and then albums, lays out its first cell as an
 * album cell carrying the album's name. The grid is really measured and laid out after each list.
 * The second layout can therefore hand the adapter views it already built for the photo.
 */
package com.brilalor.datingapp.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.account.Photo;
import com.brilalor.datingapp.manager.account.PhotoAlbum;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;

/** One grid that shows photos and then albums. */
@RunWith(RobolectricTestRunner.class)
public class PhotosGridAdapterTest {

	@Test
	public void albumsShownAfterPhotosGetAlbumCells() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PhotosGridAdapter adapter = new PhotosGridAdapter(LayoutInflater.from(context), Picasso.with(context));
		GridView grid = new GridView(context);
		grid.setAdapter(adapter);
		// Reflection reaches the two-string constructor of Photo, whatever its access. The
		// arguments read as an id and an image address.
		Constructor<Photo> photo = Photo.class.getDeclaredConstructor(String.class, String.class);
		photo.setAccessible(true);
		adapter.showPhotos(Collections.singletonList(photo.newInstance("1", "http://localhost/1.png")));
		layOut(grid);

		// Builds a PhotoAlbum through its Parcelable CREATOR from two strings, an int and a
		// string, in the order the test expects CREATOR to read them. setDataPosition(0) rewinds
		// the parcel so reading starts at the first field.
		Parcel parcel = Parcel.obtain();
		parcel.writeString("7");
		parcel.writeString("Holidays");
		parcel.writeInt(3);
		parcel.writeString("http://localhost/7.png");
		parcel.setDataPosition(0);
		adapter.showPhotoAlbums(Collections.singletonList(PhotoAlbum.CREATOR.createFromParcel(parcel)));
		layOut(grid);

		// Child 0 is the first cell after the second layout, and its tv_photo_name text must be
		// the album's name.
		assertEquals("Holidays", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_photo_name)).getText().toString());
	}

	/**
	 * Measures and lays out the grid at a fixed 480 by 800 pixels so it creates child views.
	 * Before any layout pass, getChildAt has no child to return.
	 */
	private static void layOut(GridView grid) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
	}
}
