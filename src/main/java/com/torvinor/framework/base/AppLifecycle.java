package com.torvinor.framework.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The activity hooks that FrameworkHandler passes on to every module. Java, so that modules may
 * override them with nullable or non-null parameters.
 */
public interface AppLifecycle {
    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
}
