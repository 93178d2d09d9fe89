/*
 * Stand-in for the multi-touch controller that CollageViewMaker uses, which no package registry
 * serves. Written for this project from CollageViewMaker's calls alone: it turns MotionEvents into
 * drags, pinches and turns of the object under the first finger.
 */
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	/** The canvas whose objects are moved: it finds, selects, reads and places them. */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale currPosAndScale = new PositionAndScale();
	private T selectedObject;

	// The touch points when the gesture (re)started: their centre, spread and angle.
	private int startNumPoints;
	private float startX, startY, startDist, startDistX, startDistY, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/** Feeds one touch event in; returns true while an object is being moved. */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		currPt.set(event);
		if (!currPt.isDown()) {
			selectedObject = null;
			objectCanvas.selectObject(null, currPt);
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject != null) {
				objectCanvas.selectObject(selectedObject, currPt);
				anchor();
			}
			return selectedObject != null;
		}
		if (selectedObject == null) {
			return false;
		}
		if (currPt.getNumTouchPoints() != startNumPoints) {
			// A finger came or went: the gesture goes on from where the object stands now.
			anchor();
			return true;
		}
		float scale = startPosAndScale.scale, scaleX = startPosAndScale.scaleX, scaleY = startPosAndScale.scaleY;
		float angle = startPosAndScale.angle;
		if (startNumPoints > 1) {
			if (startPosAndScale.updateScale && startDist > 0) {
				scale *= currPt.dist() / startDist;
			}
			if (startPosAndScale.updateScaleXY) {
				if (startDistX > 0) {
					scaleX *= currPt.distX() / startDistX;
				}
				if (startDistY > 0) {
					scaleY *= currPt.distY() / startDistY;
				}
			}
			if (startPosAndScale.updateAngle) {
				angle += currPt.angle() - startAngle;
			}
		}
		currPosAndScale.set(startPosAndScale.xOff + currPt.getX() - startX, startPosAndScale.yOff + currPt.getY() - startY,
				startPosAndScale.updateScale, scale, startPosAndScale.updateScaleXY, scaleX, scaleY,
				startPosAndScale.updateAngle, angle);
		objectCanvas.setPositionAndScale(selectedObject, currPosAndScale, currPt);
		return true;
	}

	private void anchor() {
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startNumPoints = currPt.getNumTouchPoints();
		startX = currPt.getX();
		startY = currPt.getY();
		startDist = currPt.dist();
		startDistX = currPt.distX();
		startDistY = currPt.distY();
		startAngle = currPt.angle();
	}

	/** The fingers down at one moment; getX and getY give their centre. */
	public static class PointInfo {
		private static final int MAX_POINTS = 20;
		private final float[] xs = new float[MAX_POINTS];
		private final float[] ys = new float[MAX_POINTS];
		private final float[] pressures = new float[MAX_POINTS];
		private int numPoints;
		private float x, y;
		private boolean isDown;

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			// The finger that is lifting no longer counts.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			numPoints = 0;
			x = 0;
			y = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
				if (i == lifted) {
					continue;
				}
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				x += xs[numPoints];
				y += ys[numPoints];
				numPoints++;
			}
			if (numPoints > 0) {
				x /= numPoints;
				y /= numPoints;
			}
		}

		public void set(PointInfo other) {
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
			numPoints = other.numPoints;
			x = other.x;
			y = other.y;
			isDown = other.isDown;
		}

		float distX() {
			return numPoints > 1 ? Math.abs(xs[1] - xs[0]) : 0;
		}

		float distY() {
			return numPoints > 1 ? Math.abs(ys[1] - ys[0]) : 0;
		}

		float dist() {
			return (float) Math.hypot(distX(), distY());
		}

		/** The angle of the line from the first finger to the second, in radians. */
		float angle() {
			return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
		}

		public boolean isDown() { return isDown; }
		public float getX() { return x; }
		public float getY() { return y; }
		public float[] getXs() { return xs; }
		public float[] getYs() { return ys; }
		public float[] getPressures() { return pressures; }
		public int getNumTouchPoints() { return numPoints; }
	}

	/** An object's centre, scale and angle (radians); the flags say which of them a gesture may change. */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() { return xOff; }
		public float getYOff() { return yOff; }
		public float getScale() { return scale; }
		public float getScaleX() { return scaleX; }
		public float getScaleY() { return scaleY; }
		public float getAngle() { return angle; }
	}
}
