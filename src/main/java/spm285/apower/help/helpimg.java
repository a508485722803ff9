/*
 * Shows one help image chosen by the "position" extra of the starting intent. It picks a Chinese
 * variant of the image when the device's display language name is 中文. onCreate loads the layout,
 * styles the title with a bundled font, then calls displayimg, which needs manualimg to be bound
 * already.
 */
package spm285.apower.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import stt.spm285.apower.R;

public class helpimg extends Activity{
	TextView thisTilte;
	ImageView manualimg;
	Intent intent;
	Typeface font;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_img);
		
		// The font file is read from the app's assets and applied only to the title.
		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
		
		thisTilte = (TextView)findViewById(R.id.title3);
		// The title always shows the about string, whatever position is displayed.
		thisTilte.setText( getResources().getString(R.string.about) );
		
		manualimg=(ImageView)findViewById(R.id.helpimg);
		
		thisTilte.setTypeface(font);
		
		displayimg();
	}
	
	void displayimg(){
		intent = getIntent();
		// A missing extra defaults to 0, so the first image is shown.
		int pos = intent.getIntExtra("position", 0);
		
		// Positions 0 to 5 each map to one pair of images; any other value sets no image, leaving
		// whatever the layout defines.
		if(pos == 0){
			// getDisplayLanguage names the language in the default locale's own language, so a
			// Chinese locale yields 中文 and selects the _tw image; every other language gets the
			// plain image.
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.intelligent_appliance_tw);
			}else{
				manualimg.setImageResource(R.drawable.intelligent_appliance);
			}
			
		}else if(pos == 1){
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.basic_operation_tw);
			}else{
				manualimg.setImageResource(R.drawable.basic_operation);
			}
		}else if(pos == 2){
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.plug_tw);
			}else{
				manualimg.setImageResource(R.drawable.about_plug);
			}
		}else if(pos == 3){
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.air_tw);
			}else{
				manualimg.setImageResource(R.drawable.about_air);
			}
		}else if(pos == 4){
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.ps_tw);
			}else{
				manualimg.setImageResource(R.drawable.about_sps);
			}
		}else if(pos == 5){
			if(Locale.getDefault().getDisplayLanguage().equals("中文")){
				manualimg.setImageResource(R.drawable.ble_tw);
			}else{
				manualimg.setImageResource(R.drawable.about_ble);
			}
		}
	}
	
}
