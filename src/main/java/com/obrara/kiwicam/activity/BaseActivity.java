/*
 * Empty Activity base that AngleActivity extends; it adds no behaviour.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
