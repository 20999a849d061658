package com.garvetro.D14.twitter;
import android.app.Activity;
// SKELETON: to be replaced
public class PrepareRequestTokenActivity extends Activity {
}
