package com.brilalor.datingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The values the code reads by number or by position: pinned ids, styleable indices, paired
 * arrays, the bundled data files and the fonts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceValuesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void indicatorColoursSitAtTheNumbersViewPagerIndicatorReads() {
		assertEquals(2131230779, R.color.default_indicator_page);
		assertEquals(2131230780, R.color.default_indicator_strip);
		assertEquals(res.getColor(R.color.default_indicator_page), res.getColor(2131230779));
	}

	@Test
	public void styleableIndicesAreTheOnesTheViewsRead() {
		assertEquals(0, R.styleable.ItemView_itemDividerColor);
		assertEquals(1, R.styleable.ItemView_itemShowDivider);
		assertEquals(2, R.styleable.ItemView_itemTitleAsHint);
		assertEquals(3, R.styleable.ItemView_itemTitle);
		assertEquals(4, R.styleable.ItemView_itemIcon);
		assertEquals(5, R.styleable.ItemView_itemIconRight);
		assertEquals(6, R.styleable.ItemView_itemReadOnly);
		assertEquals(7, R.styleable.ItemView_itemType);
		assertEquals(8, R.styleable.ItemView_itemTitleTextColor);
		assertEquals(9, R.styleable.ItemView_itemHintTextColor);
		assertEquals(10, R.styleable.ItemView_itemContentTextColor);
		assertEquals(11, R.styleable.ItemView_itemHint);
		assertEquals(12, R.styleable.ItemView_itemContentText);
		assertEquals(13, R.styleable.ItemView_itemChoiceKeys);
		assertEquals(14, R.styleable.ItemView_itemChoiceValues);
		assertEquals(15, R.styleable.ItemView_itemMaxLength);
		assertEquals(16, R.styleable.ItemView_itemGroupMultiSelect);
		assertEquals(17, R.styleable.ItemView_itemChoiceSelectAnyLabel);

		assertEquals(0, R.styleable.ProgressViewAnimator_animatorProgress);
		assertEquals(1, R.styleable.ProgressViewAnimator_animatorContent);
		assertEquals(2, R.styleable.ProgressViewAnimator_animatorSecondary);
		assertEquals(0, R.styleable.CircleImageView_circleStrokeWidth);
		assertEquals(1, R.styleable.CircleImageView_circleColor);
		assertEquals(2, R.styleable.CircleImageView_circlePressedColor);
		assertEquals(0, R.styleable.ContentLoadContainer_contentLayout);
		assertEquals(1, R.styleable.ContentLoadContainer_progressLayout);
		assertEquals(2, R.styleable.ContentLoadContainer_secondaryLayout);
		assertEquals(3, R.styleable.ContentLoadContainer_inflateImmediately);
		assertEquals(0, R.styleable.EqualSpaceLayout_maxChildSize);
		assertEquals(1, R.styleable.EqualSpaceLayout_minChildSize);
		assertEquals(2, R.styleable.EqualSpaceLayout_childSpacing);
		assertEquals(3, R.styleable.ImageCropView_cropX);
		assertEquals(4, R.styleable.ImageCropView_cropY);
		assertEquals(0, R.styleable.TriangleImageView_triangleColor);
		assertEquals(1, R.styleable.TriangleImageView_triangleAdditionalPadding);
		assertEquals(2, R.styleable.TriangleImageView_trianglePosition);
		assertEquals(0, R.styleable.ViewPagerIndicator_featuredAppIndicatorBackground);
		assertEquals(1, R.styleable.ViewPagerIndicator_featuredAppIndicatorStrip);
	}

	@Test
	public void handMadeAttributeArraysAreAscending() {
		// AspectRatioViewHelper and ColorBackgroundWithImage pass these to obtainStyledAttributes
		assertTrue(R.attr.aspectRatio < R.attr.aspectRatioEnabled);
		assertTrue(R.attr.aspectRatioEnabled < R.attr.aspectRatioDominantSide);
		assertTrue(R.attr.emptyBackgroundColor < R.attr.emptyIconSize);
		assertTrue(R.attr.emptyIconSize < R.attr.emptyIconSrc);
	}

	@Test
	public void itemViewDefaultStyleFillsTheColours() {
		TypedArray a = context.obtainStyledAttributes(null, R.styleable.ItemView, 0,
				R.style.Default_ProfileItemView);
		assertTrue(a.hasValue(8));
		assertTrue(a.hasValue(9));
		assertTrue(a.hasValue(10));
		assertEquals(res.getColor(R.color.profile_item_divider_default), a.getColor(0, 0));
		a.recycle();
	}

	@Test
	public void keyAndLabelArraysPairUp() {
		int[][] pairs = {
				{R.array.profile_messengers_keys, R.array.profile_messengers},
				{R.array.profile_question_keys, R.array.profile_question},
				{R.array.profile_gender_iam_keys, R.array.profile_gender_iam},
				{R.array.profile_lookingfor_keys, R.array.profile_lookingfor},
				{R.array.profile_ethnicity_keys, R.array.profile_ethnicity},
				{R.array.profile_religion_keys, R.array.profile_religion},
				{R.array.filter_searchfor_keys, R.array.filter_searchfor},
		};
		for (int[] pair : pairs) {
			String[] keys = res.getStringArray(pair[0]);
			assertTrue(keys.length > 1);
			assertEquals(res.getResourceEntryName(pair[0]), keys.length,
					res.getStringArray(pair[1]).length);
		}
		assertEquals(11, res.getStringArray(R.array.reminder_days_display).length);
	}

	@Test
	public void formatsFillIn() {
		assertEquals("5 photos", res.getQuantityString(R.plurals.photos_count, 5, 5));
		assertEquals("1 photo", res.getQuantityString(R.plurals.photos_count, 1, 1));
		assertEquals("Active 3 hours ago", String.format(res.getString(R.string.time_last_active),
				res.getQuantityString(R.plurals.time_hours_ago, 3, 3)));
		assertEquals(300, (int) (res.getDimension(
				R.dimen.com_facebook_likeboxcountview_text_padding) / res.getDisplayMetrics().density));
		assertTrue(res.getString(R.string.report_user_text).contains("<a href="));
	}

	@Test
	public void bundledCountriesAndAreasParse() throws Exception {
		Gson gson = new Gson();
		List<Map<String, String>> countries = gson.fromJson(
				new InputStreamReader(res.openRawResource(R.raw.countries_cldr26), StandardCharsets.UTF_8),
				new TypeToken<List<Map<String, String>>>() {}.getType());
		assertTrue(countries.size() > 30);
		boolean hasUs = false;
		for (Map<String, String> country : countries) {
			assertNotNull(country.get("k"));
			assertNotNull(country.get("n"));
			hasUs |= "us".equals(country.get("k"));
		}
		assertTrue(hasUs);

		Map<String, Object> areas = gson.fromJson(
				new InputStreamReader(res.openRawResource(R.raw.last_known_areas_response), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {}.getType());
		List<?> list = (List<?>) areas.get("areas");
		assertTrue(list.size() > 10);
		for (Object o : list) {
			Map<?, ?> area = (Map<?, ?>) o;
			assertNotNull(area.get("name"));
			assertNotNull(area.get("code"));
			assertNotNull(area.get("country"));
		}
	}

	@Test
	public void fontsLoadFromAssets() {
		Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima_Nova_Regular.otf");
		assertNotNull(regular);
		assertNotNull(Typeface.createFromAsset(context.getAssets(), res.getString(R.string.font_regular)));
		assertNotNull(Typeface.createFromAsset(context.getAssets(), res.getString(R.string.font_semibold)));
	}
}
