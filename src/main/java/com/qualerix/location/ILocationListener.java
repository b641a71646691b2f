/*
 * Callbacks through which position fixes, heading changes and positioning failures are reported to
 * a client.
 */
package com.qualerix.location;

import com.qualerix.location.core.MyLocation;
import com.qualerix.location.model.Orientation;

/**
 * 定位回调函数
 *
 */
public interface ILocationListener {

    void onPostLocation(MyLocation mLocation);
    void onOrientation(Orientation orientation);
    void onLocationException(Exception e);

}
