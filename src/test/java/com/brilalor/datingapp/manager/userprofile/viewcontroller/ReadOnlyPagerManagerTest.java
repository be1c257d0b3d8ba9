/*
 * Shows ReadOnlyPagerManager's MediaFragment in a plain FragmentActivity, for a profile whose
 * location has a country but no city, and checks that the location line shows the country alone.
 * The profile and a UserMedia reach the fragment as arguments, and its view is read as soon as the
 * transaction commits.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadOnlyPagerManagerTest {

	@Test
	public void detailsPageShowsACountryWithoutCityAlone() {
		Map<String, Object> location = new HashMap<>();
		location.put("country", "Spain");
		Map<String, Object> profile = new HashMap<>();
		profile.put("name", "Anna");
		profile.put("location", location);
		UserMedia media = new UserMedia();
		media.mediaType = -2;
		Bundle args = new Bundle();
		args.putSerializable("user_profile", new UserProfile(profile));
		args.putParcelable("user_media", media);
		ReadOnlyPagerManager.MediaFragment page = new ReadOnlyPagerManager.MediaFragment();
		page.setArguments(args);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so getView is available on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// Only the country is set, so the expected text is Spain, with no city and no separator.
		assertEquals("Spain", ((TextView) page.getView().findViewById(R.id.profile_item_location)).getText().toString());
	}
}
