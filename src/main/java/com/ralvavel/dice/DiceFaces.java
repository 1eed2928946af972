/*
 * Lets the user build a custom die: they pick a face count, choose one picture per face from the
 * gallery, and optionally change each face's value. Choosing a size through selectDSize fills the
 * list rows through Create_List and MySimpleAdapter. Each picked image comes back through
 * onActivityResult, which stores its Uri in facePaths and counts it. The build button is enabled
 * only once every face has an image. PrepareFaces then draws all faces onto one 512x512 sheet,
 * derives a normal map and a mask from it, writes the three PNGs and passes their paths and the
 * die values to the Unity player.
 */
package com.ralvavel.dice;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class DiceFaces extends ListActivity {
	/**
	 * Request code for the gallery picker, matched again in onActivityResult.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	ArrayList<Order> orders;
	String[] faceVals;
	String dieName;
	String file;
	String fileName;
	String folder;
	int faces;
	/**
	 * Number of distinct faces that have an image so far; the build button is enabled when it
	 * reaches faces.
	 */
	int facesEntered; 
	/**
	 * Row index whose image is being picked, set when a row's image is tapped and read when the
	 * picker returns.
	 */
	int face;
	ImageView iv;
	Button buttonPick;
	TextView dicename;
	
	RadioGroup radioGroupD2D4D6D8;
	RadioGroup radioGroupD10D12D20;
	/**
	 * Indexed by face count; only sizes 2 and 4 have entries, and the values are halved wherever
	 * they are used.
	 */
	int[] faceSizes = {0, 0, 542, 0, 560};
	// per die size: for each face {x, y, rotation}
	int[][][] facePos = {null, null, {{28, 32, 0}, {455, 453, 0}}, null, {{440, 576, 0}, {138, 426, 180}, {136, 104, 0}, {444, -44, 180}}};
	TextView textFile;
	TextView textFolder;
	TextView textFileName;
	/**
	 * One picked image Uri per face, all null right after Create_List.
	 */
	Uri[] facePaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustom);
		this.dicename = (TextView) findViewById(R.id.dicename);
		// nextInt(65535-100) yields 0..65434, so the suggested name ends in a number from 100 to
		// 65534.
		this.dicename.setText("CustomDie"+(100 + (new Random()).nextInt(65535-100)));
		// If any character in an inserted chunk is not a letter, digit or underscore, the whole
		// chunk is rejected by returning ""; returning null keeps the input as typed. Pasting
		// "ab-c", for example, inserts nothing.
		InputFilter filter = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '_') { 
						return ""; 
					}
				} 
				return null; 
			} 
		};
		this.dicename.setFilters(new InputFilter[]{filter});
		buttonPick = (Button) findViewById(R.id.buttonpick);
		// Stays disabled until every face has an image; see onActivityResult.
		buttonPick.setEnabled(false);
		TextView dl_tmpl = (TextView) findViewById(R.id.dl_tmpl);
		dl_tmpl.setMovementMethod(LinkMovementMethod.getInstance());
		View.OnClickListener pickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dieName = dicename.getText().toString();
				// The name is read at click time so that the background task sees the final text.
				new PrepareFaces().execute(facePaths);
			}
		};
		buttonPick.setOnClickListener(pickListener);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // The help dialog appears automatically only once; the flag is stored right after it is
	    // shown.
	    if(!prefs.getBoolean("in_create_warn", false))
	    {
	    	new AlertDialog.Builder(this)
		    .setTitle(R.string.customdice_help)
		    .setMessage(R.string.customdice_message)
		    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, int whichButton) {
			    }
		    })
		    .show();
	    	prefs.edit().putBoolean("in_create_warn", true).commit();
	    }
	    
	    radioGroupD2D4D6D8 = (RadioGroup) findViewById(R.id.customdice_radioButtonsGroup1);
	    radioGroupD10D12D20 = (RadioGroup) findViewById(R.id.customdice_radioButtonsGroup2);
	    radioGroupD2D4D6D8.clearCheck();
	    radioGroupD10D12D20.clearCheck();
	    radioGroupD2D4D6D8.setOnCheckedChangeListener(listener1);
	    radioGroupD10D12D20.setOnCheckedChangeListener(listener2);
	    // Parsed from a string preference; 1 (portrait) is used when it has never been set.
	    int scOrient = Integer.parseInt(prefs.getString("orientation", "1"));
	    setOrientation(scOrient);
	}
	
	private void setOrientation(int mode)
	{
		// Values other than 0, 1 and 2 leave the requested orientation unchanged.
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
	
	public void FinishDiceFaces()
	{
		onBackPressed();
	}
	
	/**
	 * The clicked button's tag holds the face count. Only 2 and 4 build the face list; any other
	 * size shows a dialog whose positive button opens a store page.
	 */
	public void selectDSize(View v)
	{
		// Changing the size discards earlier picks, so the button must wait for a full set again.
		buttonPick.setEnabled(false);
		
		if (Integer.parseInt(v.getTag().toString()) != 2 && Integer.parseInt(v.getTag().toString()) != 4)
    	{
			new AlertDialog.Builder(this)
			.setMessage("Sorry, this shape is available in the Pro-version only")
			.setPositiveButton(Html.fromHtml(getString(R.string.proversion_positivebtn)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvavel.dicepro")));
				}
			})
			.setNegativeButton("ok", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, int whichButton) {
			    }
		    })
			.show();
    	}
		else
		{	
			Create_List(Integer.parseInt(v.getTag().toString()));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key reopens the help dialog and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			new AlertDialog.Builder(this)
		    .setTitle(R.string.customdice_help)
		    .setMessage(R.string.customdice_message)
		    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, int whichButton) {
			    }
		    })
		    .show();
    		return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The two radio groups act as one choice: a check in one clears the other. The other group's
	 * listener is detached while it is cleared so the clear does not reach that listener.
	 */
	private RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        if (checkedId != -1) {
	        	radioGroupD10D12D20.setOnCheckedChangeListener(null);
	        	radioGroupD10D12D20.clearCheck();
	            radioGroupD10D12D20.setOnCheckedChangeListener(listener2);
	        }
	    }
	};

	private RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        if (checkedId != -1) {
	        	radioGroupD2D4D6D8.setOnCheckedChangeListener(null);
	        	radioGroupD2D4D6D8.clearCheck();
	            radioGroupD2D4D6D8.setOnCheckedChangeListener(listener1);
	        }
	    }
	};
	
	/**
	 * Resets all per-face state for a new size. Values default to "1".."size", so size 4 starts
	 * with faceVals {"1","2","3","4"}.
	 */
	private void Create_List(int size)
	{
		facesEntered = 0;
		faces = size;
		facePaths = new Uri[size];
		faceVals = new String[size];
		orders = new ArrayList<Order>();
		for (int i = 0; i < size; i++)
		{
			faceVals[i] = i + 1 + "";
			orders.add(new Order(i));
		}
		MySimpleAdapter adapter = new MySimpleAdapter(this, R.layout.custom_face_item, orders);
		setListAdapter(adapter);
	}
	
	/**
	 * Joins the first size values with "|", e.g. the defaults for size 4 give "1|2|3|4".
	 */
	private String prepareVals(int size)
	{
		String vals = "";
		String delimiter = "";
		
		for (int i = 0; i < size; i++)
		{
			Log.d("pv i", i + "");
			vals += delimiter + faceVals[i];
			delimiter = "|";
		}
		
		return vals;
	}
	
	/**
	 * Builds a normal map from the sheet's brightness: each inner pixel compares its left/right
	 * and top/bottom neighbours. The outer one-pixel border of result is never written. The source
	 * must be at least 512x512.
	 */
	private void normalMap(String sourceFile, String destFile, int strength)
	{
		Bitmap src = BitmapFactory.decodeFile(sourceFile); 
	    Bitmap result = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		for(int y = 1; y < result.getHeight() - 1; y++)
		{
			for(int x = 1; x < result.getWidth() - 1; x++)
			{ 
				int left, right, bottom, top;
				left = grayscale(src.getPixel(x - 1, y)) * strength;
				right = grayscale(src.getPixel(x + 1, y)) * strength;
				top = grayscale(src.getPixel(x, y - 1)) * strength;
				bottom = grayscale(src.getPixel(x, y + 1)) * strength;
				
				// Maps the gradient into 0..255: a flat area gives (0+255)/2 = 127, and left 0
				// with right 255 gives 255.
				int _x = (-(left - right) + 255) / 2;
				int _y = (-(top - bottom) + 255) / 2;
				
				// Alpha and green both carry the vertical gradient, red carries the horizontal
				// one, and blue is fixed at 255.
				result.setPixel(x, y, Color.argb(_y, _x, _y, 255)); 
			}
		}	
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			result.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		src.recycle();
		result.recycle();
		System.gc();
	}
	
	private void invertTransparency(String sourceFile, String destFile)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at half size lets the loop read the 512 sheet as 256x256 without bounds errors.
		options.inSampleSize = 2; // 512 -> 256
		Bitmap src = BitmapFactory.decodeFile(sourceFile, options); 
	    
	    Bitmap result = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		for(int y = 0; y < result.getHeight(); y++)
		{
		    for( int x = 0; x < result.getWidth(); x++)
		    {
				int px = src.getPixel(x,y);
		    	// Inverts coverage: pixels covered by a face become transparent and empty areas
		    	// become white.
		    	if (Color.alpha(px) > 0)
		    	{
		    		result.setPixel(x, y, Color.argb(0, 0, 0, 0));
		    	}
		    	else
		    	{
		    		result.setPixel(x, y, Color.WHITE);
		    	}
		    }
		}
		
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			result.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		src.recycle();
		result.recycle();
		System.gc();
	}

	/**
	 * Cuts a face picture to the shape in asset "tmpl<size>.png", centred on a square half the
	 * size of faceSizes[size], then rotates the result by angle degrees. On IOException the stack
	 * trace is printed and res is returned as it stands.
	 */
	private Bitmap applyMask(Bitmap image, int size, int angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap res = Bitmap.createBitmap(faceSizes[size] / 2, faceSizes[size] / 2, Bitmap.Config.ARGB_8888);
		try {
			InputStream maskStream = getAssets().open("tmpl" + size + ".png");
			Bitmap mask = BitmapFactory.decodeStream(maskStream);
			maskStream.close();
			mask = Bitmap.createScaledBitmap(mask, faceSizes[size]/2, faceSizes[size]/2, false);
			// Offsets that centre the picture on the mask. A 280x210 picture on a 280 square gives
			// dx=0 and dy=35.
			int dy = faceSizes[size]/4 - image.getHeight()/2;
			int dx = faceSizes[size]/4 - image.getWidth()/2;
			for(int y = 0; y < image.getHeight(); y++)
			{
			    for( int x = 0; x < image.getWidth(); x++)
			    {
					int px = mask.getPixel(x + dx, y + dy);
			    	// Where the mask is fully transparent the pixel is cleared; anywhere else the
			    	// picture's pixel is kept.
			    	if (Color.alpha(px) == 0)
			    	{
			    		res.setPixel(x + dx, y + dy, Color.argb(0, 0, 0, 0));
			    	}
			    	else
			    	{
			    		res.setPixel(x + dx, y + dy, image.getPixel(x, y));
			    	}
			    }
			}
			res = Bitmap.createBitmap(res, 0, 0, res.getHeight(), res.getWidth(), matrix, false);
			mask.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	private int grayscale(int clr)
	{
		// Returns the inverted mean of the RGB channels: white gives 255-(85+85+85)=0 and black
		// gives 255.
		return 255 - ((clr >> 16 & 0xFF) / 3 + (clr >> 8 & 0xFF) / 3 + (clr & 0xFF) / 3);
	}

	/**
	 * Per-row state, kept so a row rebuilt by the list shows its thumbnail and value again.
	 */
	private class Order {
		public Bitmap bitmap = null;
		public String value = null;
		public Order(int i)
		{
			// the row shows the face's default value, as faceVals holds it
			value = i + 1 + "";
		}
	}

	class MySimpleAdapter extends ArrayAdapter {
		private int viewId;
	    private ArrayList<Order> data;
	    public MySimpleAdapter(Context context, int resource, ArrayList<Order> items) {
	        super(context, resource, items);
	        viewId = resource;
	        data = items;
	    }
	    
	    @Override
	    public View getView(int pos, View cview, ViewGroup parent) {
	        final LayoutInflater vi = getLayoutInflater();
	        View v = vi.inflate(viewId, parent, false);

	        Order order = data.get(pos);
	        final int position = pos;
	        final EditText tv = (EditText) v.findViewById(R.id.cf_path);
	        ImageView iv = (ImageView) v.findViewById(R.id.image1);
	        // The ids are offset by position so that onActivityResult can find the row's ImageView
	        // again as 2000+face.
	        tv.setId(pos + 1000);
	        iv.setId(position + 2000);
	        if (order.bitmap != null)
	        {
	        	iv.setImageBitmap(order.bitmap);
	        }
	        if (order.value != null)
	        {
	        	// The text is set before the watcher is attached, so restoring it does not write
	        	// back into faceVals.
	        	tv.setText(order.value);
	        }
	        iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The request code is matched in onActivityResult.
					startActivityForResult(photoPickerIntent, PICKFILE_RESULT_CODE);
					face = position;
				}
			});

	        tv.addTextChangedListener(new TextWatcher() { 

	            public void afterTextChanged(Editable s) { 
	            	// Kept in both places: faceVals feeds prepareVals, and Order.value restores
	            	// the row when it is rebuilt.
	            	faceVals[position] = s.toString();
	            	orders.get(position).value = s.toString();
	            }

	            public void beforeTextChanged(CharSequence s, int start, 
	                                            int count, int after) { 
	            } 

	            public void onTextChanged(CharSequence s, int start, 
	                                        int before, int count) { 
	            } 
	        }); 
	        
	        return v;

	    }
	    
	}
	
    private class PrepareFaces extends AsyncTask<Uri, Void, String> {

        protected ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(DiceFaces.this, "", "Processing...", false, false);
        } 

        @Override
        protected String doInBackground(Uri... facePaths) {
        	int size = facePaths.length;
        	Bitmap img = null, combo = null;
        	combo = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        	String fpath = getExternalFilesDir(null).getAbsolutePath() + "/" + dieName + "_black.png";
        	String maskPath = getExternalFilesDir(null).getAbsolutePath() + "/" + dieName + "_whitemask.png";
        	String nmpath = getExternalFilesDir(null).getAbsolutePath() + "/" + dieName + "_NM.png";
			Canvas comboImage = new Canvas(combo);
        	for (int i = 0; i < facePaths.length; i++)
        	{
        		if (facePaths[i].toString().length() > 0)
        		try {
        			img = getThumbnail(facePaths[i], 512);
					if (img != null)
					{
						float h = img.getHeight();
						float w = img.getWidth();
						// Aspect ratios against the longer side: a 1024x768 image gives wr=1 and
						// hr=0.75, which for size 4 scales to 280x210.
						float hr = h / Math.max(h, w);
						float wr = w / Math.max(h, w);
						img = Bitmap.createScaledBitmap(img, (int)(faceSizes[size] * wr)/2, (int)(faceSizes[size] * hr)/2, false);
						img = applyMask(img, facePaths.length, facePos[size][i][2]);
						comboImage.drawBitmap(img, facePos[size][i][0]/2, facePos[size][i][1]/2, null);
					}
				} catch (FileNotFoundException e) {
					// Any read error aborts the whole build; the null result skips the message to
					// Unity.
					return null;
				} catch (IOException e) {
					return null;
				}
			}

			try {
				FileOutputStream out = new FileOutputStream(fpath);
				combo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (img != null) img.recycle();
			combo.recycle();
			System.gc();
			
			// Both derived images are read back from the sheet that was just written to fpath, so
			// this order is needed.
			normalMap(fpath, nmpath, 1);
			invertTransparency(fpath, maskPath);
			System.gc();
		    
			String die_vals = prepareVals(faces);
			// Semicolon-separated result, e.g.
			// "<dir>/name_black.png;<dir>/name_NM.png;name;4;1|2|3|4".
			return (fpath  + ";" + nmpath + ";" + dieName + ";" + faces + ";" + die_vals);
        }
        
        @Override
        protected void onPostExecute(String message) {
        	super.onPostExecute(message);
        	if (message != null)
        	{
				// Sends the result to the Unity object "GM", method "createCustomDie".
				com.unity3d.player.UnityPlayer.UnitySendMessage("GM", "createCustomDie", message);
        	}
            progressDialog.dismiss();
            // The activity closes after the task whether or not it succeeded.
            FinishDiceFaces();
        }
    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch(requestCode) { 
	    case PICKFILE_RESULT_CODE:
	      if(resultCode == RESULT_OK && data != null)
	      {
	    	Uri selectedImage = data.getData();
			Bitmap bitmap = null;
			try {
				// A 64-pixel thumbnail is enough for the row preview; the full image is decoded
				// again at 512 when the die is built.
				bitmap = getThumbnail(selectedImage, 64);
			} catch (FileNotFoundException e) {
				showImageError();
			} catch (IOException e) {
				showImageError();
			}
			if (bitmap != null && face >= 0 && orders.get(face) != null)
			{
				orders.get(face).bitmap = bitmap;
		        // Looked up by the id set in getView. The row may not be on screen, and then an
		        // error is shown.
		        iv = (ImageView) findViewById(2000 + face);
		        if (iv != null)
		        {
					iv.setImageBitmap(orders.get(face).bitmap);
					// a face picked again must not be counted twice
					if (facePaths[face] == null) facesEntered ++;
					facePaths[face] = selectedImage;
					if (facesEntered == faces) buttonPick.setEnabled(true);
		        }
		        else
		        {
		        	showImageError();
		        }
			}
			else
			{
				showImageError();
			}
	      }
	      break;
	    }
	}

	private void showImageError() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.error)
	    .setMessage(R.string.another_image)
	    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
		    public void onClick(final DialogInterface dialog, int whichButton) {
		    }
	    })
	    .show();
	}
	
	// The method decodes the image file to avoid out of memory issues.
	public Bitmap getThumbnail(Uri uri, int tSize) throws FileNotFoundException, IOException {
		Bitmap bitmap = null;
		InputStream input = this.getContentResolver().openInputStream(uri);
	
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A dimension of -1 means the stream could not be decoded as an image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;
	
		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		
		// Integer division before widening: a 2000-pixel image at tSize 512 gives ratio 3.
		double ratio = originalSize > tSize ? (originalSize / tSize) : 1;
		
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The bounds pass consumed the first stream, so the Uri is opened again for the real
		// decode.
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}
	
	/**
	 * Rounds the ratio down to a power of two: ratio 3 gives inSampleSize 2, and ratio 31 gives
	 * 16. A value below 1 gives 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}
}
