/*
 * Shows the help text from a string resource as HTML, with each embedded image replaced by an app
 * drawable chosen by its order of appearance. The screen orientation follows the same stored
 * preference that the other screens use.
 */
package com.ralvavel.dice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class HelpActivity extends Activity {

    TextView helpContent;
    /**
     * Counts which embedded image is being resolved, starting at 1.
     */
    int imageNumber = 1;
    /**
     * The source attribute is ignored: the nth image requested gets the nth drawable in this
     * sequence. Every image after the eighth gets deleteall.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
        	Drawable drawable = null;
        	if (imageNumber == 1)
        	{
				drawable = getResources().getDrawable(R.raw.plus);
	            imageNumber++;
        	}
        	else if (imageNumber == 2)
        	{
				drawable = getResources().getDrawable(R.raw.minus);
	            imageNumber++;
        	}
        	else if (imageNumber == 3)
        	{
				drawable = getResources().getDrawable(R.raw.deleteall);
	            imageNumber++;
        	}
        	else if (imageNumber == 4)
        	{
				drawable = getResources().getDrawable(R.raw.dot);
	            imageNumber++;
        	}
        	else if (imageNumber == 5)
        	{
				drawable = getResources().getDrawable(R.raw.history);
	            imageNumber++;
        	}
        	else if (imageNumber == 6)
        	{
				drawable = getResources().getDrawable(R.raw.menu);
	            imageNumber++;
        	}
        	else if (imageNumber == 7)
        	{
				drawable = getResources().getDrawable(R.raw.minus);
	            imageNumber++;
        	}
        	else if (imageNumber == 8)
        	{
				drawable = getResources().getDrawable(R.raw.plus);
	            imageNumber++;
        	}
        	else 
        	{
				drawable = getResources().getDrawable(R.raw.deleteall);
        	}
			// Each icon is drawn at 50x50 whatever its own size.
			drawable.setBounds(0, 0, 50, 50);
            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpscreen);

        helpContent = (TextView) findViewById(R.id.help_content);

        Spanned result = Html.fromHtml(getString(R.string.help_message), imgGetter, null);
        // Reset after parsing so that a later fromHtml call starts again at the first icon.
        imageNumber = 1;
        helpContent.setText(result);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    int scOrient = Integer.parseInt(prefs.getString("orientation", "1"));
	    setOrientation(scOrient);
    }
    
    private void setOrientation(int mode)
	{
		// 1 gives portrait, 2 follows the sensor and 0 gives landscape; other values change
		// nothing.
		switch(mode)
		{
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}
}
