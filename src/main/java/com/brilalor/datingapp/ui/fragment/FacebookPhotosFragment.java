/*
 * Shows the photos of one Facebook album in a grid and reports a tapped photo to the host
 * activity. The album arrives as a serializable argument and is read in onCreate.
 * onActivityCreated then binds an empty list to the grid adapter and, if an album was given, sends
 * an asynchronous Graph request for that album's photos. The callback parses the data array with
 * Gson, appends to the shared list and refreshes the grid. The host, as
 * FacebookImagePickerInterface, supplies the session and receives the chosen photo.
 */
package com.brilalor.datingapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FacebookAlbum;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.ui.activity.FacebookImagePickerInterface;
import com.brilalor.datingapp.ui.adapter.FacebookPhotosGridAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookPhotosFragment extends Fragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.grid_view) protected GridView mPhotosGridView;

	private FacebookPhotosGridAdapter mPhotosAdapter;
	ArrayList<FacebookMedia> mPhotos;
	FacebookImagePickerInterface mFacebookListener;
	FacebookAlbum mFacebookAlbum;
	/**
	 * Argument key; whoever creates this fragment must put a FacebookAlbum under it, and
	 * getArguments must be non-null by onCreate.
	 */
	public static final String EXTRA_FACEBOOK_ALBUM = "extra.FACEBOOK_ALBUM";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_facebook_photos,
				container, false);
		ButterKnife.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so the album is ready when onActivityCreated decides whether to load.
		mFacebookAlbum = (FacebookAlbum) getArguments().getSerializable(EXTRA_FACEBOOK_ALBUM);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			mFacebookListener = (FacebookImagePickerInterface) activity;

		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPhotos = new ArrayList<FacebookMedia>();
		mPhotosAdapter = new FacebookPhotosGridAdapter(getActivity(), mPhotos);
		mPhotosGridView.setAdapter(mPhotosAdapter);
		mPhotosGridView.setOnItemClickListener(this);
		
		// With no album, no request is sent and the grid stays empty.
		if(mFacebookAlbum != null) {
			loadFacebookPhotos();
		}
	}

	private void loadFacebookPhotos() {

		// The session comes from the host activity, not from this fragment.
		Session session = mFacebookListener.facebookSession();
		Request.Callback photosCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject photosGraphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();

				Log.v("Facebook", "Facebook photos response " + photosGraphObject);

				if (photosGraphObject != null) {
					parseFacebookPhotos(photosGraphObject);
				}

				// The toast needs the activity, which is gone once the fragment is detached.
				if (error != null && error.shouldNotifyUser() && isAdded()) {
					Toast.makeText(getActivity(), error.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Bundle params = new Bundle();
		// Up to 500 photos in one page; fields limits each entry to its id and picture, the values
		// FacebookMedia is filled from.
		params.putString("limit", "500");
		params.putString("fields", "id,picture");
		// The Graph path is built from the album id, e.g. album id 123 gives 123/photos.
		Request photosRequest = new Request(session, mFacebookAlbum.getAlbumId() + "/photos", params,
				HttpMethod.GET, photosCallback);
		Request.executeBatchAsync(photosRequest);
	}

	private void parseFacebookPhotos(GraphObject photosGraphObject) {

		// The TypeToken keeps the List<FacebookMedia> element type for Gson despite erasure.
		final Type collectionType = new TypeToken<List<FacebookMedia>>() {}.getType();

		try {
			// A response without data throws JSONException, which is caught below and leaves the
			// grid as it was.
			JSONArray photosArrayJson = photosGraphObject.getInnerJSONObject().getJSONArray("data");
			if (photosArrayJson != null) {
				List<FacebookMedia> photos = new Gson().fromJson(photosArrayJson.toString(), collectionType);
				// Appends to the list the adapter reads, then notifies it so the new photos are
				// drawn.
				mPhotos.addAll(photos);
				mPhotosAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Position maps straight into mPhotos, the same list the adapter shows.
		mFacebookListener.onFacebookPhotoSelected(mPhotos.get(position));

	}
}
