/*
 * Routes a device passed in the intent to its detail screen and closes once that screen returns.
 * onCreate reads the serialized device and builds a CommApis for it. It copies both into its own
 * static fields and into those of the smardodetail DetailVC. It then picks the target activity
 * from the device type, or otherwise from sensor_list.getsensorpos. The activity sets no view of
 * its own and finishes in onActivityResult.
 */
package spm285.apower.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tutk.api.CommApis;
import spm285.apower.Constant;
import spm285.apower.smardoAirfilter.airfilterDetailVC;

public class DetailVC extends Activity {
	/**
	 * These static fields are shared with other screens; each onCreate overwrites thisSmardo and
	 * m_commApis.
	 */
	public static int MTDBJS_TotalRec=0,MTDBJS_CurrRec=0;
	public static SmardoTypeField thisSmardo=null;
	public static CommApis m_commApis=null;

	@Override
    public void onDestroy() {
		Log.i("DetailVC", "onDestroy");
    	if( m_commApis != null) {}
        super.onDestroy();
    }
	
    @Override
    public void onResume() {
        super.onResume();        
		Log.i("DetailVC", "onResume");
    }
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 	{ 
       super.onCreate(savedInstanceState); 
    
  		  // If the intent has no "Asmardo" extra, thisSmardo is null and the log line below throws.
  		  thisSmardo = (SmardoTypeField)getIntent().getSerializableExtra("Asmardo"); 
  			
  		  // initSmardoData receives the device before the static copies are made, so the screens
  		  // opened below see an already prepared instance.
  		  m_commApis = new CommApis();
  		  m_commApis.initSmardoData(thisSmardo);
  		  // The shared screens (air purifier, schedules, rules, cost) read the device from the main DetailVC.
  		  spm285.apower.smardodetail.DetailVC.thisSmardo = thisSmardo;
  		  spm285.apower.smardodetail.DetailVC.m_commApis = m_commApis;
		
		
		Log.i("DetailVC", "onCreate ,smardotype:"+thisSmardo.SmardoType);
        // SmardoType is stored as text and parsed as an int here, so a non-numeric value throws
        // NumberFormatException.
        switch(Integer.valueOf( thisSmardo.SmardoType )){
	    	
	        case Constant.SmardoType_YingRuiAirFilter:
	        	{
		            Intent intent = new Intent(); 
		            intent.setClass(this, airfilterDetailVC.class); 
					
		            startActivityForResult(intent,2); 	
		            break;  
	        	}
        	    	
		    default:
		    	// Any type other than the air filter goes to one of two screens: position 0 opens
		    	// spmDetailVC, and any other value opens the sensor-hub version.
		    	if (sensor_list.getsensorpos == 0)
		    	{	
		            Intent intent = new Intent(); 
		            intent.setClass(this, spmDetailVC.class); 
		            startActivityForResult(intent,2); 
		    		break;
		    	}else{
		            Intent intent = new Intent(); 
		            intent.setClass(this, sensorhub_spmDetailVC.class); 
		            startActivityForResult(intent,2); 
		    		break;
		    	}
		            
        } 
    } 

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
			Log.i("DetailVC", "onActivityResult");
			this.finish();
	} 

}
