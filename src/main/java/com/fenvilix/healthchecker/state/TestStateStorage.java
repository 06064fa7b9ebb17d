/*
 * Keeps a "has run" flag for each hardware test in its own private SharedPreferences file, apart
 * from the settings adapter. Each setter commits at once, and each getter reads false until its
 * flag has been written.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.content.SharedPreferences;

public class TestStateStorage {

  private static final String PREFS_NAME = "TestStatePrefsFile";
  private SharedPreferences.Editor editor;
  protected SharedPreferences settings;
  protected Context context;

  public TestStateStorage(Context context){
    // The application context is kept, so holding this object does not keep an Activity alive.
    this.context = context.getApplicationContext();
    settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // One editor is shared by every setter, and each put is committed immediately, so changes
    // never wait on a later call.
    editor = settings.edit();
  }

  public void setTouchTestRan(boolean hasRan){
    editor.putBoolean("touchTestRan", hasRan).commit();
  }
  public boolean hasTouchTestRan(){
    return settings.getBoolean("touchTestRan", false);
  }
  /**
   * Each setter and getter pair must use the same key even where the method names differ, as here
   * with "homeButtonTestRan".
   */
  public void setHomeButtonRan(boolean hasRan) {
    editor.putBoolean("homeButtonTestRan", hasRan).commit();
  }
  public boolean hasHomeButtonTestRan() {
    return settings.getBoolean("homeButtonTestRan", false);
  }
  public void setPowerButtonRan(boolean hasRan) {
    editor.putBoolean("powerButtonTestRan", hasRan).commit();
  }
  public boolean hasPowerTestRan() {
    return settings.getBoolean("powerButtonTestRan", false);
  }
  public void setVolumeUpTestRan(boolean hasRan) {
    editor.putBoolean("volumeUpTestRan", hasRan).commit();
  }
  public boolean hasVolumeUpTestRan() {
    return settings.getBoolean("volumeUpTestRan", false);
  }
  public void setVolumeDownTestRan(boolean hasRan) {
    editor.putBoolean("volumeDownTestRan", hasRan).commit();
  }
  public boolean hasVolumeDownTestRan() {
    return settings.getBoolean("volumeDownTestRan", false);
  }
  public void setScreenTestRan(boolean hasRan) {
    editor.putBoolean("screenTestRan", hasRan).commit();
  }
  public boolean hasScreenTestRan() {
    return settings.getBoolean("screenTestRan", false);
  }

}
