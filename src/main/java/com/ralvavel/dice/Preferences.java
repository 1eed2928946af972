/*
 * Builds the settings screen from an XML resource and wires three of its entries to actions: a
 * pro-version dialog, an email chooser for feedback, and a help dialog whose positive button opens
 * the pro-version dialog. The activity registers itself as a shared-preference listener in
 * onCreate and unregisters in onDestroy, so only changes made while it is alive raise a toast. The
 * stored orientation string sets the requested screen orientation on creation.
 */
package com.ralvavel.dice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	  Preference proVersion, feedback, helpProject;

	  /**
	   * Only changes to this key produce a toast in onSharedPreferenceChanged; every other key is
	   * ignored.
	   */
	  private static final String PREFERENCE_KEY = "seekBarPreference";
		  @Override
		  protected void onCreate(Bundle savedInstanceState) {
			  super.onCreate(savedInstanceState);
		    
		    // Load the preferences from an XML resource
		    addPreferencesFromResource(R.xml.preferences);
		    
		    // Each lookup depends on the key being declared in the loaded XML, and each click
		    // listener returns true to mark the click as handled.
		    proVersion = getPreferenceScreen().findPreference("pro_version");
		    proVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	            @Override
	            public boolean onPreferenceClick(Preference preference) {
	            	proVersionDialogShow();
					return true;
	            }});
		    
		    feedback = getPreferenceScreen().findPreference("feedback");
		    feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	            @Override
	            public boolean onPreferenceClick(Preference preference) {

	            	// ACTION_SEND with EXTRA_EMAIL taking an array of recipients; wrapping it in
	            	// createChooser lets the user pick a mail app on every click.
	            	Intent email = new Intent(Intent.ACTION_SEND);			    				    
				    email.setType("text/email");
				    email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				    email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
				    startActivity(Intent.createChooser(email, "Send Feedback:"));
	                return true;
	            }});
		    
		    helpProject = getPreferenceScreen().findPreference("help_project");
		    helpProject.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	            @Override
	            public boolean onPreferenceClick(Preference preference) {
	            	helpProjectDialogShow();
					return true;
	            }});
		    
		    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    // Reports the die size slider while the screen is open; dropped in onDestroy.
		    settings.registerOnSharedPreferenceChangeListener(this);
	          // The orientation is stored as a string and parsed here, so a missing setting falls
	          // back to "1", which is portrait; "2" would give sensor-driven rotation.
	          int scOrient = Integer.parseInt(settings.getString("orientation", "1"));
	          setOrientation(scOrient);
		  }
		  
	      /**
	       * Values other than 0, 1 or 2 match no case and leave the requested orientation as it
	       * was.
	       */
	      private void setOrientation(int mode)
		  {
			  switch (mode)
				{
				case 0: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
				case 1: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
				case 2: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
				}
		  }
		  @Override
		   protected void onDestroy() {
		      // Unregistering here pairs with the registration in onCreate, so the listener stops
		      // being called once the activity is destroyed.
		      PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
		      super.onDestroy();
		   }

		  @Override
		  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		      if (key.equals(PREFERENCE_KEY))
		      {
		         // The default of 0 is used only if the key has no stored int; for example, a
		         // stored 6 is formatted into die_size_sum and shown as a long toast.
		         int value = sharedPreferences.getInt(key, 0);
		         Toast.makeText(Preferences.this, getString(R.string.die_size_sum, value), Toast.LENGTH_LONG).show();
		      }
		   }
		  void helpProjectDialogShow() {
			  new AlertDialog.Builder(this)
		      .setTitle(R.string.help_project_title)
		      .setMessage(R.string.help_project_message)
    	      .setNegativeButton("Write a review",
	    		  new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  // Opens the store page for this app's own package so the user can leave
	    		    	  // a review.
	    		    	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ralvavel.dice")));
	    		      }
	    		  })
		      .setPositiveButton(Html.fromHtml(getString(R.string.help_project_positivebtn)),
					  new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  proVersionDialogShow();
	    		      }
	    		  })
		      .show();
		    }
		  void proVersionDialogShow() {
			  new AlertDialog.Builder(this)
		      .setTitle(R.string.proversion_title)
		      .setMessage(R.string.proversion_message)
    	      .setNegativeButton(Html.fromHtml(getString(R.string.proversion_negativebtn)),
	    		  new DialogInterface.OnClickListener() {
	    		      // Left empty because AlertDialog dismisses itself when a button is clicked,
	    		      // so this button only closes the dialog.
	    		      public void onClick(DialogInterface dialog, int which) {

	    		      }
	    		  })
		      .setPositiveButton(Html.fromHtml(getString(R.string.proversion_positivebtn)),
					  new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  // Opens the store page for a separate package, not this app's own.
	    		    	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ralvavel.dicepro")));
	    		      }
	    		  })
		      .show();
		    }
		}
