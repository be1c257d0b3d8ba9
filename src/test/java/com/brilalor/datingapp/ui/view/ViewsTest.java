/*
 * Exercises custom views under Robolectric at edge inputs: a padded circular image, a null bitmap,
 * an equal-spacing layout with no children, a crop change after layout, and a unit button clicked
 * twice. One activity per test serves as context. Views are measured and laid out through layout
 * before asserting.
 */
package com.brilalor.datingapp.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.filter.DistanceFilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Views that no job drives to these inputs. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void circleImageFitsThePaddedCircle() {
		CircleImageView view = new CircleImageView(mActivity, null);
		view.setPadding(10, 10, 10, 10);
		view.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		layout(view, 100, 100);
		// The overridden Canvas keeps the shader of the last circle drawn with one; the test needs
		// onDraw to draw the image that way.
		final Shader[] shader = new Shader[1];
		view.onDraw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getShader() != null) shader[0] = paint.getShader();
			}
		});
		Matrix matrix = new Matrix();
		shader[0].getLocalMatrix(matrix);
		// Maps the bitmap corners through the shader matrix. A 100 by 100 view with padding 10
		// leaves a circle spanning 10 to 90, so the 40 pixel bitmap must scale by 2 and shift by
		// 10.
		float[] corners = {0, 0, 40, 40};
		matrix.mapPoints(corners);
		assertArrayEquals(new float[]{10, 10, 90, 90}, corners, 0.01f);
	}

	@Test
	public void circleImageClearsOnANullBitmap() {
		CircleImageView view = new CircleImageView(mActivity, null);
		view.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// Passes if clearing the image does not throw; nothing is asserted.
		view.setImageBitmap(null);
	}

	@Test
	public void equalSpaceLayoutWithoutChildrenMeasures() {
		EqualSpaceLayout layout = new EqualSpaceLayout(mActivity, null);
		layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// With no children, the layout must report width 0 even under an EXACTLY 400 spec.
		assertEquals(0, layout.getMeasuredWidth());
	}

	@Test
	public void imageCropViewAppliesANewCropAtOnce() {
		ImageCropView view = new ImageCropView(mActivity);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		layout(view, 100, 100);
		// setCropType runs after layout with no further layout pass, so the image matrix read next
		// must already hold the new crop. The test maps the image's top-left corner through it.
		view.setCropType(ImageCropView.CROP_RIGHT, ImageCropView.CROP_CENTER);
		float[] left = {0, 0};
		view.getImageMatrix().mapPoints(left);
		assertEquals(0f, left[0], 0.01f);
	}

	@Test
	public void distanceUnitButtonsConvertTheShownDistanceOnce() {
		DistanceFilterView view = new DistanceFilterView(mActivity);
		// The view with id fl_content_container is read as the TextView that shows the distance.
		TextView field = (TextView) view.findViewById(R.id.fl_content_container);
		view.findViewById(R.id.btn_switch_km).performClick();
		assertEquals("4828", field.getText().toString());
		// A second click on the same unit button must leave the shown 4828 as it is rather than
		// convert it again.
		view.findViewById(R.id.btn_switch_km).performClick();
		assertEquals("4828", field.getText().toString());
	}
}
