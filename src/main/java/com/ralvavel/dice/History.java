package com.ralvavel.dice;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class History extends ListActivity {
	private String[] arrHist;
	private ImageButton clearHistoryBtn;
	private ArrayList<HashMap<String, Object>> myList;
	public boolean isAllHistoryAllowed = true;
	private PopupWindow pw;
	
	private static final String ROLLNUM_LIST = "rollnum";
	private static final String ROLLINFO_LIST = "rollinfo";
	private static final String TOTAL_LIST = "total";
	private static final String INDEX_LIST = "index";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
   	    setContentView(R.layout.activity_history);
   	    
		Bundle extras = getIntent().getExtras();
		String strHist = "";
		if(extras!=null) 
			strHist = extras.getString("history");
		
		// An empty history gives one empty element, which Create_List skips because it lacks three
		// "##" fields.
		arrHist = strHist.split(";");
		this.Create_List();
		addListenerOnButton();
   	    //Setting orientation mode
   	    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	    // The orientation preference is stored as a string, so it is parsed here. The default "1"
   	    // selects portrait.
   	    int scOrient = Integer.parseInt(settings.getString("orientation", "1"));
          setOrientation(scOrient);
   }
	private void setOrientation(int mode)
	  {
		  // 0 means landscape, 1 portrait and 2 follows the sensor. Any other value leaves the
		  // orientation unchanged.
		  switch (mode)
			{
			case 0: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case 1: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case 2: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
			}
	  }
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
	    // Show popup
        LayoutInflater layoutInflater 
         = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
        
        View popupView = layoutInflater.inflate(R.layout.popup_details, null, false);  
         
       pw = new PopupWindow(popupView);  
	    pw.setFocusable(true);
		pw.setContentView(popupView);
	    pw.setWidth(view.getWidth()-100);
		pw.setHeight(300);
	     // An empty background lets the popup close on an outside touch.
	     pw.setBackgroundDrawable(new BitmapDrawable());
	    pw.setOutsideTouchable(true);
	    pw.showAtLocation(view,Gravity.CENTER_HORIZONTAL,0,(view.getTop() -listView.getHeight()/2)+270);
	    
	    
		// The list is shown newest first and skips malformed entries, so each row keeps the index
		// of its entry. With 5 entries, position 0 reads arrHist[4] and is labelled "Roll 5".
		int index = (Integer) myList.get(position).get(INDEX_LIST);
		String[] roll = arrHist[index].split("##");
	    if(roll.length==3)
	    {
		    TextView tv1 = (TextView)popupView.findViewById(R.id.roll_details1);
		    tv1.setText("Roll " + (index + 1) + " details:");
		    TextView tv2 = (TextView)popupView.findViewById(R.id.roll_details2);
		    tv2.setText(roll[0]);
	    }
	 
	  }
	private void Create_List()
	{
		  myList = new ArrayList<HashMap<String, Object>>();
		// Walk backwards so the latest roll appears at the top of the list.
		for(int i=arrHist.length-1; i >= 0;--i)
	    {
		String line = arrHist[i];
		String[] roll = line.split("##");
		// Each entry must hold exactly three fields: info, total and roll number. Other entries
		// are dropped.
		if(roll.length!=3)
			continue;
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
	    hashmap.put(ROLLNUM_LIST, roll[2]);
        hashmap.put(ROLLINFO_LIST, roll[0]);
        hashmap.put(TOTAL_LIST, roll[1]);
        hashmap.put(INDEX_LIST, i);
        myList.add(hashmap);
	    }
	    
	      // Keys and view ids pair by index: rollnum, then rollinfo, then total.
	      SimpleAdapter adapter = new SimpleAdapter(this,
	                 myList, // The extra map contains the string
	                 R.layout.list,
	                 new String[]{ROLLNUM_LIST, ROLLINFO_LIST, TOTAL_LIST }, // These is the array that contains all the string/text view you want to use. Remember this is what you use to map your "extra" string.
	                 new int[]{R.id.rollnum, R.id.rollinfo, R.id.total }); // This is the array that contains the id to the actual layout file. This is the actual mapping
	         setListAdapter(adapter);
	}
	// add a OnClickListener on the button
		public void addListenerOnButton() {

			clearHistoryBtn = (ImageButton) findViewById(R.id.clear_history);
		    clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored history lives on the Unity side. Clearing the adapter empties the
					// list on screen without rebuilding it.
					UnityPlayer.UnitySendMessage("GM", "JavaMessage", "clear_history");
					setListAdapter(null);
				}
			});
		}
}
