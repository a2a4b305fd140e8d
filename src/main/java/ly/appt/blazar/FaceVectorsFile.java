/*
 * Derives a full set of face landmarks from the detected eyes, mouth and optional ears, and writes
 * them as a plain text point list. CreateFromFaceVectors converts pixel points to a bottom-left
 * origin normalized by image height, snaps the mouth onto the line through the eye midpoint
 * perpendicular to the eyes, and rotates the face upright about that midpoint. It then estimates
 * mouth corners, chin, head top and ears in the upright frame and rotates them back. writeFile
 * prints a count and then ten of the points in a fixed order.
 */
package ly.appt.blazar;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ly.appt.model.FaceVectors;

class FaceVectorsFile {

	/**
	 * Float copy of pi so the angle arithmetic stays in float.
	 */
	static float PI = (float) Math.PI;
    /**
     * All points use normalized, bottom-left-origin coordinates; writeFile does not output
     * mustache.
     */
    protected PointF leftEye, rightEye, mouthCenter, mouthLeft, mouthRight, leftEar, rightEar, chin, headTop, eyebrowCenter, mustache;

    FaceVectorsFile(PointF leftEye, PointF rightEye, PointF mouthCenter, PointF mouthLeft,
                    PointF mouthRight, PointF leftEar, PointF rightEar, PointF chin, PointF headTop, PointF eyebrowCenter, PointF mustache) {

        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouthCenter = mouthCenter;
        this.mouthLeft = mouthLeft;
        this.mouthRight = mouthRight;
        this.leftEar = leftEar;
        this.rightEar = rightEar;
        this.chin = chin;
        this.headTop = headTop;
        this.eyebrowCenter = eyebrowCenter;
        this.mustache = mustache;
    }

    // Android API has the origin on top-left.
    // This code moves the origin to the bottom-left and normalizes by the image height.
    public static PointF moveOriginToBottomLeftAndNormalize(Point p, float height) {
        // Both axes are divided by height, so x can exceed 1 on wide images; for example height
        // 1000 and pixel (200, 300) give (0.2, 0.7).
        return new PointF((float) p.x / height, (height - p.y)/ height);
    }

    /**
     * Returns the angle of (x, y) around (cx, cy) in [0, 2π), counter-clockwise from the positive
     * x axis, using one atan form per quadrant; a point equal to the center gives 0.
     */
    static float cal_angle(float cx, float cy, float x, float y) {
        float rtnangle = 0;
        float xx, yy;

        xx = x - cx;
        yy = y - cy;

        if (yy > 0)
        {
            if (xx > 0)
            {
                rtnangle = (float) Math.atan(yy / xx);
            }
            else if (xx == 0)
            {
                rtnangle = (float) (PI*0.5);
            }
            else
            {
                rtnangle = PI*0.5f + (float) Math.atan(-xx / yy);
            }
        }
        else if (yy == 0)
        {
            if (xx < 0)
            {
                rtnangle = PI;
            }
        }
        else
        {
            if (xx > 0)
            {
                rtnangle = PI*1.5f + (float) Math.atan(-xx / yy);
            }
            else if (xx == 0)
            {
                rtnangle = PI*1.5f;
            }
            else
            {
                rtnangle = PI + (float) Math.atan(yy / xx);
            }
        }

        return rtnangle;
    }
    static float cal_angle2(float cx, float cy, float x, float y) {
        // Subtracting 1.5π maps straight down to 0, so a mouth directly below the eye midpoint
        // needs no rotation; for example an angle of 1.4π gives -0.1π.
        return cal_angle(cx, cy, x, y) - 1.5f * PI;
    }

    public static FaceVectorsFile CreateFromFaceVectors(FaceVectors faceVectors, int height) {

        float h = (float) height;

        //Converting from Android API coordinate (origin on top-left) to C++ coordinate (origin on bottom-left)
        PointF leftEye = moveOriginToBottomLeftAndNormalize(faceVectors.leftEye, h);
        PointF rightEye = moveOriginToBottomLeftAndNormalize(faceVectors.rightEye, h);
        PointF mouthCenter = moveOriginToBottomLeftAndNormalize(faceVectors.mouth, h);

        double slopex, slopey, eyelen;
        // slopex and slopey form the unit vector from the left to the right eye; coincident eyes
        // make eyelen 0 and the slopes non-finite.
        eyelen = Math.sqrt(Math.pow(rightEye.x - leftEye.x, 2) + Math.pow(rightEye.y - leftEye.y, 2));
        slopex = (rightEye.x - leftEye.x) / eyelen;
        slopey = (rightEye.y - leftEye.y) / eyelen;
        PointF p1 = new PointF(), p2 = new PointF(), p3 = new PointF(), p4 = new PointF();
        p1.x = (leftEye.x + rightEye.x) / 2.0f;
        p1.y = (leftEye.y + rightEye.y) / 2.0f;
        // (slopey, -slopex) is the eye direction turned 90° clockwise, so p1 to p2 runs from the
        // eye midpoint towards the mouth of an upright face.
        p2.x = p1.x + (float) slopey; //Y reverse direction in C++ and android API
        p2.y = p1.y + (float) -slopex; //Y reverse direction in Android and C++ API
        p3.x = mouthCenter.x;
        p3.y = mouthCenter.y;
        // p3 to p4 runs through the mouth parallel to the eye line.
        p4.x = p3.x + (float) slopex;
        p4.y = p3.y + (float) slopey;


        // project the mouth onto the perpendicular through the eye center
        PointF p = Cross_LineVSLine(p1, p2, p3, p4);
        // If the intersection lies outside the unit square, the detected mouth is kept.
        if ( p != null ) {
            mouthCenter = p;
        }

        float cx, cy, r_leyex, r_leyey, r_reyex, r_reyey, r_mouthx, r_mouthy;
        float lmouthx, rmouthx, btmouthx, btmouthy;
        float headtopx, headtopy;
        float rot, sint, cost;

        cx = 0.5f * (leftEye.x + rightEye.x);
        cy = 0.5f * (leftEye.y + rightEye.y);
        rot = cal_angle2(cx, cy, mouthCenter.x, mouthCenter.y);
        // Rotating by -rot moves the mouth to angle 1.5π, straight below (cx, cy).
        sint = (float) Math.sin(-rot);
        cost = (float) Math.cos(-rot);

        // rotate eyes and mouth so the face is upright around the eye center
        r_leyex = (leftEye.x - cx)*cost +cx - (leftEye.y - cy)*sint;
        r_leyey = (leftEye.x - cx)*sint +cy + (leftEye.y - cy)*cost;

        r_reyex = (rightEye.x - cx)*cost + cx - (rightEye.y - cy)*sint;
        r_reyey = (rightEye.x - cx)*sint + cy + (rightEye.y - cy)*cost;

        r_mouthx = (mouthCenter.x - cx)*cost + cx - (mouthCenter.y - cy)*sint;
        r_mouthy = (mouthCenter.x - cx)*sint + cy + (mouthCenter.y - cy)*cost;

        // mouth corners, bottom of the mouth and head top in the upright frame
        lmouthx = r_mouthx-(r_mouthx-r_leyex)*0.7f;
        rmouthx = r_mouthx+(r_reyex-r_mouthx)*0.7f;
        btmouthx = r_mouthx;
        // The chin sits below the mouth by the mouth width; corners at 0.43 and 0.57 put it 0.14
        // lower.
        btmouthy = r_mouthy-(rmouthx-lmouthx);
        headtopx = (r_leyex + r_reyex) * 0.5f;
        // The head top mirrors the chin about the eye height: it sits as far above the eye
        // midpoint as the chin sits below it.
        headtopy = (r_leyey + r_reyey) * 0.5f + ((r_leyey + r_reyey) * 0.5f - btmouthy);


        float mouthLeftx, mouthLefty, mouthRightx, mouthRighty;
        float leftEarx, leftEary, rightEarx, rightEary;
        PointF leftEar, rightEar;
        // rotate back into image orientation
        sint = -sint;

        // Both corners keep the mouth's height from the upright frame.
        float x = lmouthx, y = r_mouthy;
        mouthLeftx = (x-cx)*cost + cx - (y-cy)*sint;
        mouthLefty = (x-cx)*sint + cy + (y-cy)*cost;
        x = rmouthx;
        y = r_mouthy;
        mouthRightx = (x-cx)*cost + cx - (y-cy)*sint;
        mouthRighty = (x-cx)*sint + cy + (y-cy)*cost;

        // estimated ear positions, used when none were detected
        x = r_leyex - (r_mouthx - r_leyex) * 1.05f;
        y = r_leyey;
        leftEarx = (x-cx)*cost + cx - (y-cy)*sint;
        leftEary = (x-cx)*sint + cy + (y-cy)*cost;
        x = r_reyex + (r_reyex - r_mouthx) * 1.05f;
        y = r_reyey;
        rightEarx = (x-cx)*cost + cx - (y-cy)*sint;
        rightEary = (x-cx)*sint + cy + (y-cy)*cost;

        // Detected ears are used only when both are present; otherwise both sides use the
        // estimates.
        if( faceVectors.leftEar != null && faceVectors.rightEar != null )
        {
            leftEar = moveOriginToBottomLeftAndNormalize(faceVectors.leftEar, h);
            rightEar = moveOriginToBottomLeftAndNormalize(faceVectors.rightEar, h);
        }
        else
        {
            leftEar = new PointF(leftEarx, leftEary);
            rightEar = new PointF(rightEarx, rightEary);
        }

        x = btmouthx;
        y = btmouthy;
        btmouthx = (x-cx)*cost + cx - (y-cy)*sint;
        btmouthy = (x-cx)*sint + cy + (y-cy)*cost;

        x = headtopx;
        y = headtopy;
        headtopx = (x-cx)*cost + cx - (y-cy)*sint;
        headtopy = (x-cx)*sint + cy + (y-cy)*cost;



        // The eyes stay as converted, eyebrowCenter is the eye midpoint, and mustache is an empty
        // (0, 0) point.
        FaceVectorsFile fvf = new FaceVectorsFile(leftEye, rightEye,
                mouthCenter, new PointF(mouthLeftx, mouthLefty), new PointF(mouthRightx, mouthRighty),
                leftEar, rightEar,
                new PointF(btmouthx, btmouthy), new PointF(headtopx, headtopy), new PointF((leftEye.x + rightEye.x) * 0.5f, (leftEye.y + rightEye.y) * 0.5f), new PointF() );

        return fvf;
    }


    static PointF Cross_LineVSLine(PointF L1, PointF L2, PointF L3, PointF L4)

    {
        // intersection of line L1-L2 with line L3-L4; null if outside the unit square
        double ramda;
        // ramda is the position of the crossing along L1 to L2, with 0 at L1 and 1 at L2; parallel
        // lines make the denominator zero.
        ramda = (double) ((L4.y - L3.y) * (L4.x - L1.x) - (L4.x - L3.x) * (L4.y - L1.y))
                / ((L2.x - L1.x) * (L4.y - L3.y) - (L2.y - L1.y) * (L4.x - L3.x));
        PointF CrossP = new PointF();

        CrossP.x = L1.x + (float) ramda * (L2.x - L1.x);
        CrossP.y = L1.y + (float) ramda * (L2.y - L1.y);

        if ((CrossP.x < 0)||(CrossP.x > 1)||(CrossP.y < 0)||(CrossP.y > 1))
            CrossP = null;

        return CrossP;
    }

    protected void writePoint(PointF p, PrintStream ps) {
        ps.print(p.x);
        ps.print(" ");
        ps.print(p.y);
        ps.println();
    }

    // Writes the point count followed by one "x y" line per point.
    public void writeFile(String filePath) {
        File output = new File(filePath);
        if (output.exists())
            output.delete();

        PrintStream ps = null;
        try {

            ps = new PrintStream(new FileOutputStream(output));
            // The count 10 matches the ten writePoint calls that follow.
            ps.print(10);
            ps.println();
            writePoint(leftEye, ps);
            writePoint(rightEye, ps);
            writePoint(mouthCenter, ps);
            writePoint(mouthLeft, ps);
            writePoint(mouthRight, ps);
            writePoint(leftEar, ps);
            writePoint(rightEar, ps);
            writePoint(chin, ps);
            writePoint(headTop, ps);
            writePoint(eyebrowCenter, ps);
        } catch (Exception e) {
            // Errors are only printed, so a failed write leaves a partial or missing file and the
            // caller is not told.
            e.printStackTrace();
        } finally {
            if (ps != null) ps.close();
        }
    }

}
