package com.mirotia.Activities;

import android.app.Activity;

/**
 * Marks a drawer item that opens its intent info as a web address; ActionBarActivityExt
 * compares against this class and opens a browser instead of starting it.
 */
public class URLLaunch extends Activity {
}
