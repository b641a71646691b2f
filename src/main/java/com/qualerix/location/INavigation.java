/*
 * Callbacks for the start, each update, failure and end of a navigation session.
 */
package com.qualerix.location;

import com.qualerix.location.model.NavigationInfo;

public interface INavigation {
    void startNavigation(NavigationInfo info);

    void onNavigation(NavigationInfo info);

    void onNaviError();

    void finishNavigation(boolean reNaviFlag);
}
