/*
 * Analytics reporting contract: set up with an Activity, set user id, properties and default
 * parameters, and log named events with Bundle data.
 */
package com.landaren.combo.ad;

import android.app.Activity;
import android.os.Bundle;

public interface IAdReport {
    public void initAnalysis(Activity activity);

    public void setCollectionEnable(boolean allowCollectData);

    public void setDefaultEventParameters(Bundle defaultParam);

    public void setUserId(String uid);

    public void setUserProperty(String name, String value);

    public void logEvent(String name, Bundle value);

}
