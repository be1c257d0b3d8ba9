/*
 * Lists the signed-in user's Facebook albums and reports a tapped album to the host activity. In
 * onActivityCreated an empty list is bound to the adapter, and an asynchronous Graph request for
 * me/albums is sent with the session the host supplies. Its callback turns the response's data
 * array into FacebookAlbum objects with Gson, appends them to that same list and refreshes the
 * adapter. The host, as FacebookImagePickerInterface, both supplies the session and receives the
 * selection.
 */
package com.brilalor.datingapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.brilalor.datingapp.ui.activity.FacebookImagePickerInterface;
import com.brilalor.datingapp.ui.adapter.FacebookAlbumListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookAlbumsFragment extends Fragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.list_view) protected ListView mAlbumListView;
	
	private static final String TAG = "FACEBOOK";
	private FacebookAlbumListAdapter mAlbumAdapter;
	/**
	 * Shared with the adapter and filled in place, so notifyDataSetChanged is enough for the list
	 * to show new albums.
	 */
	ArrayList<FacebookAlbum> mAlbums;
	FacebookImagePickerInterface mFacebookListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_facebook_albums,
				container, false);
		ButterKnife.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		// The list must exist before the request is sent, because the callback appends to it.
		mAlbums = new ArrayList<FacebookAlbum>();
		mAlbumAdapter = new FacebookAlbumListAdapter(getActivity(), mAlbums);
		mAlbumListView.setAdapter(mAlbumAdapter);
		mAlbumListView.setOnItemClickListener(this);

		loadFacebookAlbums();
	}

	private void loadFacebookAlbums() {

		// The host activity owns the Facebook session; this fragment only borrows it for the
		// request.
		Session session = mFacebookListener.facebookSession();
		Request.Callback albumsCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject albumsGraphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();

				if (albumsGraphObject != null) {
					parseFacebookAlbums(albumsGraphObject);
				}

				// Only errors the SDK flags for the user produce a toast, and only while the
				// fragment is attached: after the user left, there is no activity to show it in.
				if (error != null && error.shouldNotifyUser() && isAdded()) {
					Toast.makeText(getActivity(), error.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Bundle params = new Bundle();
		// Asks for at most 100 albums; only this one page is requested.
		params.putString("limit", "100");
		Request albumsRequest = new Request(session, "me/albums", params,
				HttpMethod.GET, albumsCallback);
		// Returns at once; albums appear only when the callback runs.
		Request.executeBatchAsync(albumsRequest);
	}

	private void parseFacebookAlbums(GraphObject albumsGraphObject) {

		// The anonymous TypeToken subclass keeps the generic List<FacebookAlbum> type, which Gson
		// needs to build FacebookAlbum elements despite erasure.
		final Type collectionType = new TypeToken<List<FacebookAlbum>>() {
		}.getType();

		try {
			// getJSONArray throws JSONException when data is absent; that is caught below and
			// leaves the list unchanged.
			JSONArray albumsArrayJson = albumsGraphObject.getInnerJSONObject()
					.getJSONArray("data");
			if (albumsArrayJson != null) {
				List<FacebookAlbum> albums = new Gson().fromJson(
						albumsArrayJson.toString(), collectionType);
				// Appends rather than replaces, so any albums already listed stay.
				mAlbums.addAll(albums);
			
				mAlbumAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	
		// The click position indexes mAlbums directly, matching the adapter because both share one
		// list.
		mFacebookListener.onFacebookAlbumSelected(mAlbums.get(position));

	}
}
