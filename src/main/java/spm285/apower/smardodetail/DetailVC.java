/*
 * Opens the detail screen for one device: the serialized SmardoTypeField in the "Asmardo" intent
 * extra is kept in static thisSmardo, and its SmardoType string, parsed as an integer, picks which
 * activity to start with request code 2. Plug devices are dispatched at once. Other types first
 * need a GPS or network location provider to be enabled, and the device gets the last known
 * coordinates before dispatch. When the launched screen returns, onActivityResult finishes this
 * activity too.
 */
package spm285.apower.smardodetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tutk.api.CommApis;

import spm285.apower.Constant;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.ble.spmDetailVC;
import spm285.apower.curtain.curtain;
import spm285.apower.smardoAirfilter.airfilterDetailVC;
import spm285.apower.smardoPowerStrick.sps288DetailVC;

import stt.spm285.apower.R;

public class DetailVC extends Activity {
	
	/**
	 * Set in onCreate from the launching intent; the child intents started here carry no extras.
	 */
	static public SmardoTypeField thisSmardo;
	/**
	 * Stays null unless onCreate builds it and loads it with thisSmardo.
	 */
	public static CommApis		m_commApis = null;
	public static int MTDBJS_TotalRec=0;
	public static int MTDBJS_CurrRec=0;
	

	public void onDestroy(){
		
		Log.i("DetailVC","onDestroy");
		if(m_commApis!=null){
				
		}
		super.onDestroy();
	}

	public void onResume(){
		super.onResume();
		Log.i("DetailVC","onResume");
	}
	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sps288detail);
		thisSmardo=(SmardoTypeField)this.getIntent().getSerializableExtra("Asmardo");
		// Integer.valueOf throws NumberFormatException if SmardoType is not a decimal integer, and
		// the cast above yields null if the extra is missing.
		int smardotype=Integer.valueOf(thisSmardo.SmardoType);
		if(String.valueOf(smardotype)!=thisSmardo.SmardoType)
		{
			m_commApis = new CommApis();
			m_commApis.initSmardoData(thisSmardo);
		}
		// Plugs skip the location check and its coordinate lookup entirely.
		if(smardotype == Constant.SmardoType_Plug)
		{
			Intent intent = new Intent();
			intent.setClass(DetailVC.this, spmDetailVC.class);
			startActivityForResult(intent,2);
		}else
		{
			LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE)); 
			// Either provider being enabled is enough, since locationServiceInitial falls back
			// from GPS to network.
			if ( status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {     
				locationServiceInitial();
				Log.i("DetailVC", "onCreate ,smardotype:" + thisSmardo.SmardoType);
				switch(smardotype)
				{
				case Constant.SmardoType_Curtain:
					{
						Intent intent = new Intent();
						intent.setClass(DetailVC.this, curtain.class);
						startActivityForResult(intent,2);
					}
					break;
				case Constant.SmardoType_YingRuiAirFilter:
					{
						Intent intent = new Intent();
						intent.setClass(DetailVC.this, airfilterDetailVC.class);
						startActivityForResult(intent,2);
					}
					break;
				case Constant.SmardoType_PowerStrip:
					{
						Intent intent = new Intent();
						intent.setClass(DetailVC.this, sps288DetailVC.class);
						startActivityForResult(intent,2);
					}
					break;
				default:
					{
						Intent intent = new Intent();
						// Unknown types use the spmDetailVC from the smardoPlug package, not the
						// ble one imported for SmardoType_Plug.
						intent.setClass(DetailVC.this, spm285.apower.smardoPlug.spmDetailVC.class);
						startActivityForResult(intent,2);
					}
					break;
				}   
			}else
			{
				// no location provider enabled: offer a button to the location settings
				setContentView(R.layout.en_locating);
		        // This activity stays open here; onResume only logs, so nothing is dispatched
		        // after the user comes back from settings.
		        Button btn = (Button) findViewById(R.id.button);  
		        btn.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {  
		                Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);   
		                startActivity(intent); 
		            }  
		        }); 
			}
		}
    } 
    private void locationServiceInitial() { 
    	LocationManager lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        if(thisSmardo!=null){
            // Zeroing first means a device with no cached fix from either provider ends with (0.0,
            // 0.0), not stale coordinates.
            thisSmardo.longitude = thisSmardo.latitude = 0.0;

            // A cached GPS fix wins; the network provider is asked only when GPS returns null.
            location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
            if(location!=null)
                getLocation(location);
            else
            { 
                location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location!=null)
                    getLocation(location);
            }

            // Prints longitude then latitude, still 0.0 when neither provider had a fix.
            System.out.printf("aaa hihi  Get (%f, %f)\n", thisSmardo.longitude, thisSmardo.latitude);
        }
    
          
    } 
    private void getLocation(Location location) { 
        thisSmardo.longitude = location.getLongitude();
        thisSmardo.latitude = location.getLatitude(); 
    }

	/**
	 * Any request or result code, including a cancel, closes this screen, so going back skips past
	 * it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("DetailVC", "onActivityResult");
		finish();
	}	
}
