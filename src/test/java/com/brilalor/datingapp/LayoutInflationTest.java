package com.brilalor.datingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.ui.view.profile.ItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every app layout inflates with the view classes the code casts to, every ViewStub inflates its
 * layout, and the drawables the code loads as bitmaps are bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutInflationTest {

	/** All layouts of res/layout but the <merge> ones, activity_main (its drawer fragment needs MainActivity, tested below) and mp__*. */
	private static final int[] LAYOUTS = {
		R.layout.activity_facebook_image_picker, R.layout.activity_gallery, R.layout.activity_image_crop,
		R.layout.activity_single_fragment, R.layout.content_fragment_reminder, R.layout.dialog_review,
		R.layout.fragment_facebook_albums, R.layout.fragment_facebook_photos, R.layout.fragment_login,
		R.layout.fragment_manual_login, R.layout.fragment_message_user, R.layout.fragment_navigation_drawer,
		R.layout.fragment_photos, R.layout.fragment_post_message, R.layout.fragment_profile_edit,
		R.layout.fragment_profile_update, R.layout.fragment_profile_view, R.layout.fragment_promo_image,
		R.layout.fragment_report_user, R.layout.fragment_search_filter, R.layout.fragment_search_tabs,
		R.layout.fragment_settings, R.layout.fragment_tutorial, R.layout.fragment_tutorial_page,
		R.layout.fragment_webview, R.layout.item_drawer, R.layout.item_edit_choice,
		R.layout.item_facebook_album, R.layout.item_facebook_photo, R.layout.item_grid_bigpicture,
		R.layout.item_grid_normal, R.layout.item_messenger, R.layout.item_personal_message,
		R.layout.item_photo, R.layout.item_photo_album, R.layout.item_profile_choice_multi,
		R.layout.item_profile_choice_single, R.layout.old_post_list_header, R.layout.post_message_edittext,
		R.layout.post_message_header, R.layout.profile_page_readonly_details,
		R.layout.profile_page_readonly_image, R.layout.searchresults_content, R.layout.searchresults_empty,
		R.layout.searchresults_loading, R.layout.searchresults_loadmore_footer, R.layout.searchresults_tab,
		R.layout.view_adview, R.layout.view_drawer_profile_header, R.layout.view_drawer_signup_header,
		R.layout.view_image_crop, R.layout.view_list_loading, R.layout.view_post_tutorial,
		R.layout.view_profile_header_almostdone, R.layout.view_profile_header_pictures,
		R.layout.wizard_get_started, R.layout.wizard_logo,
	};

	/** The <merge> layouts, inflated into the parent their view class gives them. */
	private static final int[] MERGE_LAYOUTS = {
		R.layout.profile_page_details, R.layout.view_filter_item_age_range, R.layout.view_filter_item_distance,
		R.layout.view_old_messages, R.layout.view_post_message_progress, R.layout.view_profile_item,
		R.layout.view_reminder_day, R.layout.wizard_image_tutorial,
	};

	private AppCompatActivity activity;
	private LayoutInflater inflater;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		inflater = activity.getLayoutInflater();
	}

	private View inflate(int layout) {
		FrameLayout parent = new FrameLayout(activity);
		View v = inflater.inflate(layout, parent, false);
		if (v == parent) {
			return v;
		}
		parent.addView(v);
		inflateStubs(parent);
		return v;
	}

	private static void inflateStubs(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewStub) {
				((ViewStub) child).inflate();
				i = -1;
			} else if (child instanceof ViewGroup) {
				inflateStubs((ViewGroup) child);
			}
		}
	}

	private static <T extends View> T find(View root, int id, Class<T> type) {
		View v = root.findViewById(id);
		assertNotNull(root.getResources().getResourceEntryName(id), v);
		assertTrue(v.getClass().getName() + " is not a " + type.getName(), type.isInstance(v));
		return type.cast(v);
	}

	@Test
	public void everyLayoutInflates() {
		for (int layout : LAYOUTS) {
			assertNotNull(activity.getResources().getResourceEntryName(layout), inflate(layout));
		}
		for (int layout : MERGE_LAYOUTS) {
			ViewGroup parent = layout == R.layout.profile_page_details ? new RelativeLayout(activity)
					: new FrameLayout(activity);
			inflater.inflate(layout, parent, true);
			assertTrue(parent.getChildCount() > 0);
		}
	}

	@Test
	public void itemViewRowsCarryTheirTypeAndChoices() {
		View filter = inflate(R.layout.fragment_search_filter);
		ItemView searchFor = find(filter, R.id.item_filter_searchfor, ItemView.class);
		assertTrue(searchFor.isMultiChoice());
		assertEquals(activity.getResources().getStringArray(R.array.filter_searchfor_keys).length,
				searchFor.getChoiceCount());
		View edit = inflate(R.layout.fragment_profile_edit);
		ItemView gender = find(edit, R.id.profile_item_gender_iam, ItemView.class);
		assertTrue(gender.isSingleChoice());
		assertEquals(activity.getResources().getStringArray(R.array.profile_gender_iam).length,
				gender.getChoiceCount());
		assertEquals(activity.getString(R.string.profile_title_iam), gender.getItemTitle());
	}

	@Test
	public void viewStubsLandWhereTheCodeLooksForThem() {
		View crop = inflate(R.layout.activity_image_crop);
		ProgressViewAnimator animator = find(crop, R.id.pva_imagecrop, ProgressViewAnimator.class);
		find(animator, R.id.animator_content, com.edmodo.cropper.CropImageView.class);
		animator.showContentView();
		assertTrue(animator.isContentShown());

		View profile = inflate(R.layout.fragment_profile_view);
		find(profile, R.id.pb_list_empty, android.widget.ProgressBar.class);
		find(profile, R.id.adview, com.mopub.mobileads.MoPubView.class);

		View drawer = inflate(R.layout.fragment_navigation_drawer);
		find(drawer, R.id.profile_image, ImageView.class);
		find(drawer, R.id.bt_sign_up, View.class);
	}

	@Test
	public void searchResultsViewFindsItsStubbedLayouts() {
		com.brilalor.datingapp.ui.view.SearchResultsView results =
				new com.brilalor.datingapp.ui.view.SearchResultsView(activity, true);
		find(results, R.id.swipe_refresh_layout, android.support.v4.widget.SwipeRefreshLayout.class);
		results.setGridViewOffset(10, 20);
		assertTrue(results.isProgressShown() || results.isContentShown());
		results.showNetworkError();
		assertTrue(results.isSecondaryViewShown());
		assertEquals(activity.getString(R.string.try_again),
				find(results, R.id.bt_action, android.widget.TextView.class).getText().toString());
	}

	@Test
	public void filterViewsFindTheirControls() {
		com.brilalor.datingapp.ui.view.filter.DistanceFilterView distance =
				new com.brilalor.datingapp.ui.view.filter.DistanceFilterView(activity);
		android.widget.Button km = find(distance, R.id.btn_switch_km, android.widget.Button.class);
		km.performClick();
		assertTrue(km.isActivated());
		assertEquals("3000", find(distance, R.id.fl_content_container, android.widget.EditText.class)
				.getText().toString());
	}

	@Test
	public void postStatusIsALevelList() {
		View v = inflater.inflate(R.layout.view_post_message_progress, new FrameLayout(activity), true);
		Drawable d = find(v, R.id.iv_post_status, ImageView.class).getDrawable();
		assertTrue(d instanceof LevelListDrawable);
	}

	@Test
	public void reminderDaysAreTaggedInOrder() {
		View v = inflate(R.layout.content_fragment_reminder);
		int[] days = { R.id.reminder_day_1, R.id.reminder_day_2, R.id.reminder_day_3, R.id.reminder_day_4,
				R.id.reminder_day_5, R.id.reminder_day_6, R.id.reminder_day_7 };
		for (int i = 0; i < days.length; i++) {
			assertEquals(String.valueOf(i), v.findViewById(days[i]).getTag());
		}
	}

	@Test
	public void iconsTheCodeTreatsAsBitmapsAreBitmaps() {
		int[] bitmaps = { R.drawable.ic_drawer_home, R.drawable.ic_drawer_profile, R.drawable.ic_drawer_settings,
				R.drawable.ic_drawer_more, R.drawable.ic_launcher, R.drawable.ic_banned, R.drawable.ic_activesmall,
				R.drawable.ic_filter, R.drawable.ic_new_post, R.drawable.ic_post_failed,
				R.drawable.ic_image_empty_loading, R.drawable.ic_profile_tab_required,
				R.drawable.ic_profile_tab_optional, R.drawable.icon_picview_load, R.drawable.img_allloading_circle,
				R.drawable.img_allloading_center, R.drawable.img_noresult, R.drawable.img_wifi,
				R.drawable.scrubber_control_normal, R.drawable.scrubber_control_pressed, R.drawable.tutorial01,
				R.drawable.tutorial02, R.drawable.tutorial03, R.drawable.tutorial04, R.drawable.tutorial05,
				R.drawable.tutorial_chat, R.drawable.tutorial_friends, R.drawable.tutorial_message,
				R.drawable.tutorial_pasteid };
		for (int id : bitmaps) {
			Drawable d = activity.getResources().getDrawable(id);
			assertTrue(activity.getResources().getResourceEntryName(id), d instanceof BitmapDrawable);
			assertTrue(d.getIntrinsicWidth() > 0);
		}
		int[] others = { R.drawable.drawer_shadow, R.drawable.ic_edit_choice_selected, R.drawable.selector_default,
				R.drawable.selector_ic_search_tab_msgview, R.drawable.selector_ic_search_tab_picview,
				R.drawable.txt_distance_field_rect };
		for (int id : others) {
			assertNotNull(activity.getResources().getDrawable(id));
		}
	}
}
