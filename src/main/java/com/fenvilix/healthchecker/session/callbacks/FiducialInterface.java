package com.fenvilix.healthchecker.session.callbacks;

import georegression.struct.point.Point2D_F32;

/**
 * What FiducialProcessor reports for each processed camera frame, in frame pixels: no marker, or
 * the four corners of the device around the marker and of the marker itself, with its centre.
 */
public interface FiducialInterface {
    void fiducialNotFound();

    void fiducialHasDeviceLocation(Point2D_F32[] corners, Point2D_F32 centre);

    void fiducialHasTarget(Point2D_F32[] corners, Point2D_F32 centre);
}
