/*
 * Each frame interpolates the angle, lets a graphics Camera build a Y-axis rotation matrix, and
 * shifts that matrix so the turn happens about the given centre.
 */
package spm285.apower.ui.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through its centre, from one angle to another.
 */
public class FlipAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final Camera mCamera = new Camera();

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 0 to 90 degrees, an interpolated time of 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before rotating, and back afterwards, makes (mCenterX,
		// mCenterY) the pivot.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
