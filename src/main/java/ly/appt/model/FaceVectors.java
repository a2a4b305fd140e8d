/*
 * Holds face landmark points (eyes, ears, mouth) as mutable android.graphics.Point objects,
 * rescales them in place between image widths, and serializes them as a fixed sequence of ten
 * ints. Ears are optional: constructors can leave them null, scale then skips them, and
 * writeExternal stores them as (0,0).
 */
package ly.appt.model;

import android.graphics.Point;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FaceVectors implements Externalizable {
	
	public transient Point leftEye;
	public transient Point leftEar;
	public transient Point rightEye;
	public transient Point rightEar;
	public transient Point mouth;
	
	
	/** For deserialization: readExternal sets every point. */
	public FaceVectors() {
	}
	
	public FaceVectors(Point leftEye, Point rightEye, Point mouth) {
		this.leftEye = leftEye;
		this.rightEye = rightEye;
		this.mouth = mouth;
	}
	
	public FaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
		this.leftEye = leftEye;
		this.leftEar = leftEar;
		this.rightEye = rightEye;
		this.rightEar = rightEar;
		this.mouth = mouth;
	}

	/**
	 * The ratio comes from widths only, so both axes scale equally. Eyes and mouth change only if
	 * all three are set; ears change only if both are.
	 */
	public void scale(int fromWidth, int toWidth) {
		if (leftEye != null && rightEye != null && mouth != null) {
			scale(leftEye, fromWidth, toWidth);
			scale(rightEye, fromWidth, toWidth);
			scale(mouth, fromWidth, toWidth);
		}
		
		if (leftEar != null && rightEar != null) {
			scale(leftEar, fromWidth, toWidth);
			scale(rightEar, fromWidth, toWidth);
		}
	}
	
	private void scale(Point vector, int fromWidth, int toWidth) {
		int toHeight;
		
		// Integer math truncates: (101, 51) scaled from width 200 to 100 gives (50, 25). A
		// fromWidth of 0 throws ArithmeticException.
		toHeight = vector.y * toWidth / fromWidth;
		
		vector.x = vector.x * toWidth / fromWidth;
		vector.y = toHeight;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Reads in the order writeExternal writes, so absent ears come back as points at (0,0),
		// not null.
		leftEye = new Point(in.readInt(), in.readInt());
		leftEar = new Point(in.readInt(), in.readInt());
		rightEye = new Point(in.readInt(), in.readInt());
		rightEar = new Point(in.readInt(), in.readInt());
		mouth = new Point(in.readInt(), in.readInt());
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Eyes and mouth must be non-null here or a NullPointerException is thrown; only the ears
		// have a fallback.
		out.writeInt(leftEye.x);
		out.writeInt(leftEye.y);
		
		if (leftEar != null) {
			out.writeInt(leftEar.x);
			out.writeInt(leftEar.y);
		} else {
			out.writeInt(0);
			out.writeInt(0);
		}
		
		out.writeInt(rightEye.x);
		out.writeInt(rightEye.y);
		
		if (rightEar != null) {
			out.writeInt(rightEar.x);
			out.writeInt(rightEar.y);
		} else {
			out.writeInt(0);
			out.writeInt(0);
		}
		
		out.writeInt(mouth.x);
		out.writeInt(mouth.y);
	}
}
