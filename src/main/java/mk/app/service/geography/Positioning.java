/*
 * Static plane-geometry helpers on integer Points: Euclidean distance, locating a point from three
 * distances, and a point at a given length and degree angle from a start point.
 */
package mk.app.service.geography;

import android.graphics.Point;
import android.util.Log;

public class Positioning {

    public static final String TAG = Positioning.class.getSimpleName();
    
    public static double getDistanceBetween( Point double1, Point double2 ) { 
        return Math.sqrt( Math.pow( (double1.x - double2.x), 2) + 
                          Math.pow( (double1.y - double2.y), 2) );
    }
    
    /**
     * Treats the first reference as the origin and B as lying on the x-axis, ignoring B.y; B.x and
     * C.y must be nonzero. With radii 5, 5 and √41 for B (8,0) and C (0,8), X = 64/16 = 4 and Y =
     * 48/16 = 3.
     */
    public static Point calculateIntersections(double radiusA, Point refB, double radiusB, 
            Point refC, double radiusC) {
        // Trilateration from three reference distances
        
        Log.d(TAG, "calculateIntersections()");

        double X = (Math.pow(radiusA, 2) - Math.pow(radiusB, 2) + Math.pow(refB.x, 2)) / (2 * refB.x);
        double Y = (Math.pow(radiusA, 2) - Math.pow(radiusC, 2) - Math.pow(X, 2) + Math
                .pow((X - refC.x), 2) + Math.pow(refC.y, 2))
                / (2 * refC.y);

        Log.d(TAG, String.format("! Interesting Spot (%f,%f)", X, Y));

        Point interesitngPoint = new Point((int) X, (int) Y);
        
        return interesitngPoint;
    }
    
    public static Point getPointOnCircleEdge(float length, float angle, Point sPoint) {
        
        int x0 = (int) (length*Math.cos(angle * Math.PI / 180F)) + sPoint.x;
        int y0 = (int) (length*Math.sin(angle * Math.PI / 180F)) + sPoint.y;
        
        return new Point(x0, y0);
    }
}
