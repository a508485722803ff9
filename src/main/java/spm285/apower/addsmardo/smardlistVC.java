/*
 * Shows the stored device entries of one type, read from SmardoTypesDB and ordered by DevName
 * descending, and lets the user open, add or remove them. The type arrives in the launching Intent
 * and is kept in the static smardotype, and the loaded rows are kept in the static AllSmardos.
 * Both are read by the list listeners, the delete dialog and the result handler. A tap or a
 * returned search result fills thisSmardo and hands it to DetailVC. A long press saves the
 * position and asks before removing the row from both the database and the list. onResume rebuilds
 * the list and listeners each time, so changes made on other screens show on return.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import spm285.apower.Constant;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.ble.searchTUTKdev;
import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class smardlistVC  extends Activity {
	private Button backbtn,rightbtn;
	private TextView thisTilte;
	private ListView thislist;
	String sqlstr;
	/**
	 * Static, so it holds the last type opened until another launch overwrites it.
	 */
	public static  int smardotype=1;//1:TUTK smardo
	String gettitle;
	private LayoutInflater inflater;
	SmardoTypeDB getDBs; 
	/**
	 * Static and replaced on every onResume; the adapter, the click listener and the delete dialog
	 * all index into it by list position.
	 */
	public static List<SmardoTypeField> AllSmardos; 
	SmardoTypeField thisSmardo;
	searchTUTKdevAdapter adapter;
	int selectpos;
	/**
	 * Set to true when a search result is turned into a new entry; nothing in this class sets it
	 * back to false.
	 */
	public static boolean firstadd=false;
	int clickflag;
	Typeface font;
	
@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//next line hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set viewID , connect view with class
		setContentView(R.layout.addsmardo); 
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		Intent intent = getIntent();
		// An Intent without the extra falls back to type 1.
		smardotype = intent.getIntExtra("smardotype",1);
		System.out.printf("smardolistVC: smardotype: %d \n",smardotype);
		 gettitle = intent.getStringExtra("title");
		 thisSmardo=new SmardoTypeField();
		 
	}
	
	 @Override
		public void onResume() {
			super.onResume();
			// The order matters: the list must be loaded and the views found before the adapter
			// and listeners that use both are set.
			InitSmardotypesFromDB(); //Init Smardotype(my smardo) from DB 
			GetViewItemID(); // Get button and title ID from view
			SetViewItemAdapter();
			SetViewItemListener(); //set btn click and title text
		}
	 

	
	/**
	 * The previous list is emptied first, so an adapter still bound to it sees no rows before the
	 * new adapter takes over.
	 */
	void InitSmardotypesFromDB(){
		//init Smardos type from DB,for smradolist
		if (AllSmardos!=null)
			AllSmardos.clear();
		//get infomation order by DESC
		sqlstr=String.format("SELECT * FROM  SmardoTypesDB WHERE SmardoType='%d' ORDER BY DevName DESC",smardotype);
		// getDBs is kept in a field because the delete dialog uses this same instance later.
		getDBs =new SmardoTypeDB();
		getDBs.LoadSmardoTypeDB();
		AllSmardos= getDBs.getAllSmardoTypesDatabySQLstr(sqlstr);

	}
	
	void GetViewItemID(){
		font = Typeface.createFromAsset(this.getAssets(),"fonts/SanFranciscoText-Semibold.otf");
	 	
		rightbtn = (Button) this.findViewById(R.id.Rightbtn);	
		rightbtn.setTypeface(font);
		backbtn = (Button) this.findViewById(R.id.Backbtn);	
		thisTilte =(TextView) this.findViewById(R.id.Title);
		thisTilte.setTypeface(font);
		thislist =(ListView) this.findViewById(R.id.addsmardoLView);
		
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
		
		
	}
    void SetViewItemAdapter(){
    	
		adapter = new searchTUTKdevAdapter(this,AllSmardos);
    	thislist.setAdapter(adapter);
    	// The long press only records the position; the removal happens later in the dialog
    	// callback that reads selectpos.
    	thislist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				selectpos=pos;
				initdialog();
			 	// Returning true consumes the long press, so the item click listener does not also
			 	// fire.
			 	return true;
			}
	 	  });
    	
    	thislist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				 int pos, long id) {
    			// The tapped entry becomes thisSmardo, which is what GotoSmardoDetail sends.
    			thisSmardo=AllSmardos.get(pos);
	    		 GotoSmardoDetail();
    		}
    	});
    	
    	
    }

	void SetViewItemListener(){
		rightbtn.setOnClickListener(righbtnOnClick);
		backbtn.setOnClickListener(backbtnOnClick);
		thisTilte.setText(gettitle);

		// Alpha 0x00 makes the background fully transparent.
		rightbtn.setBackgroundColor(0x00f0f0f0);
		rightbtn.setText(getResources().getString(R.string.add));
		
	}
	
	 View.OnClickListener backbtnOnClick =new View.OnClickListener(){
 		public void onClick(View v) {
 			smardlistVC.this.finish();
 		}
   }; 
   
   View.OnClickListener righbtnOnClick =new View.OnClickListener(){
		public void onClick(View v) {
			 // Only the plug type starts a search; for any other type the button does nothing.
			 if (smardotype==Constant.SmardoType_Plug)//TUTKsmardo
			 {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), searchTUTKdev.class);
					startActivityForResult(intent, 2);
					
			 }  
		}
  }; 

   
	void GotoSmardoDetail(){
		Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DetailVC.class);
			// The entry travels as an Intent extra, so SmardoTypeField must be storable in one.
			intent.putExtra("Asmardo", thisSmardo);
		    startActivityForResult(intent, 0);		
	}
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // requestCode is not checked, so any screen started from here that returns RESULT_OK
		 // takes this path.
		 if (RESULT_OK==resultCode){
			if (smardotype==Constant.SmardoType_Plug)//TUTK
			{ 
			    Bundle bundle = data.getExtras();
			    String SrchUUID = bundle.getString("SrchBLE MAC");
			    String Srchname = bundle.getString("SrchBLE Name");
			    // The search result's MAC and name go into thisSmardo. DevName and SmardoType are
			    // then set, with the type stored as decimal text, for example "1".
			    thisSmardo.SmardoTypeField(SrchUUID, Srchname, "XX");
			    thisSmardo.DevName=Srchname;
			    thisSmardo.SmardoType=String.valueOf(smardotype);
			    firstadd=true;
			}
			GotoSmardoDetail();
		}      
	} 
	 
	//remove dev
	public void  initdialog(){
			new AlertDialog.Builder(this) 
			.setTitle(getResources().getString(R.string.removedev))
			.setMessage(getResources().getString(R.string.devdelmsg))
			.setPositiveButton(getResources().getString(R.string.removedev), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					// The database row is deleted first, then the list item at the same index.
					// notifyDataSetChanged lets the ListView redraw without the removed row.
					SmardoTypeField r= AllSmardos.get(selectpos);
					getDBs.DelSmardoTypesDB(r);//remove DB SmardoList
					AllSmardos.remove(selectpos);//remove adapter
					adapter.notifyDataSetChanged();
				} 
			}) 
			.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {

				} 
			}) 
			.create().show();
			
		}

 
    
}
