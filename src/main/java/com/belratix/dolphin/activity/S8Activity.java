package com.belratix.dolphin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belratix.base.activity.CallCenter;

/** Every page: it receives the values stored for it in CallCenter before anything else runs. */
public class S8Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CallCenter.handOn(this);
        super.onCreate(savedInstanceState);
    }
}
