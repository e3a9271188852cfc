/*
 * Shows the settings screen from the preference_activity layout, with a menu bar whose left button
 * closes the activity.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;

public class SettingsActivity
  extends AppCompatActivity {
  
  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preference_activity);
    setupMenuBar();
  }
  
  /**
   * Protected, so subclasses can replace how the menu bar is set up.
   */
  protected void setupMenuBar() {
    final ImageView leftView = new ImageView(this);
    // The icon and its color are looked up by the names menubar_button_modalarrow and
    // menubar_global.
    leftView.setImageDrawable(new AutoColorDrawableAutoPressed(SettingsActivity.this, "menubar_button_modalarrow", "menubar_global"));
    // The accessibility label is text id 100101.
    leftView.setContentDescription(
      GOTextManager.from(SettingsActivity.this).getString(100101));
    // A click finishes this activity through SettingsCloseListener.
    leftView.setOnClickListener(new SettingsCloseListener(this));
    // Null is passed for the right-hand view, and the MenuBar reference is not stored.
    new MenuBar(this, leftView, null);
  }
}
