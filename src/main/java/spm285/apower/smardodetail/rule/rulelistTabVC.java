/*
 * Lists a device's notification rules and opens the matching setup screen for a tapped row.
 * onCreate binds the views and wires the adapter to the Rulelist array. Each onResume shows a
 * progress dialog and asks DetailVC.m_commApis for the rule list, passing RuleVCHandler and that
 * same list, and the handler's type 1 message makes the adapter redraw. A row tap uses the
 * device's SmardoType to choose a name table and a launch routine, either the air purifier ones or
 * the plug ones. The chosen table goes into the static show_RuleNames, which ruledatailTabVC reads
 * for its title, so it is set before that screen starts.
 */
package spm285.apower.smardodetail.rule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import spm285.apower.Constant;
import spm285.apower.alertmsg.alertmsgFld;
import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class rulelistTabVC extends Activity 
{
	/**
	 * Eleven titles indexed by list position for the air purifier; the purifier click routine
	 * passes that position as thisRuletitle.
	 */
	public static final String[]  AirPurifier_RuleNames= { 
										 "Email Notificatoin Setting",
										 "Temperature Notification",
										 "PM2.5 Notification" ,
										 "Alert for Filter Change",
										 
										 "System Temp01",
										 "System Temp02",
										 "Welcome",
										 "Setting Changed",
										 "Device ON or OFF",
										 "Schedule OFF",
										 "Schedule ON"
										};
	
	/**
	 * Shared with ruledatailTabVC; null until the first row tap sets it.
	 */
	public static String[]  show_RuleNames;
	
	rulelistVCAdapter thisAdapter;
	    private Button backbtn,rightbtn;
	    private TextView thisTilte;
	    ListView thislist;
	    
	    Typeface font;
	    ProgressDialog psDialog;
	    /**
	     * Start at the USA-socket pair and are reset by GetSocketI_V on each plug row tap.
	     */
	    int SocketVal=120;
	    int SocketImax=15;
	    /**
	     * Device rule number sent to the plug screens; it is kept between taps, so positions
	     * outside 0 to 3 reuse the last mapped value, or 0 before any mapped tap.
	     */
	    int rule_index;
	    ArrayList<ruleFld> Rulelist = new ArrayList<ruleFld>();
	    RuleVCHandler h;
	    initrulename getname;
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.rule_main);
	        GetViewItemID();
	        SetViewItemAdapter();
	        SetViewItemListener();
	        // Built here and not as a field initializer, because its array calls getResources,
	        // which needs the Activity already attached.
	        getname = new initrulename();
	    }
	    
	    @Override
	    protected void onResume()
	    {
	    	super.onResume();
	    	
	        // A new handler and fetch on every resume refresh the list after a detail screen
	        // closes.
	        h = new RuleVCHandler();
	        psDialog = ProgressDialog.show(rulelistTabVC.this, 
	        		getResources().getString(R.string.con_info),
	        		getResources().getString(R.string.con_msg));
	      	StringBuilder PacketID = 
	 	    		DetailVC.m_commApis.GetRulelist(
	 	     	     		DetailVC.thisSmardo);
	        // The adapter shows this same Rulelist object, so notifyDataSetChanged in UIRefresh
	        // redraws whatever it now holds; the 1 matches the handler's refresh case.
	        DetailVC.m_commApis.AfterSendRuleListCmd(h,PacketID,Rulelist,1);
	    }
	    
	    void SetViewItemListener()
	    {
	    	backbtn.setOnClickListener(backbtnOnClick);
	    	thislist.setOnItemClickListener(listOnclick);
	    }
	    
	    void GetSocketI_V()
	    {
		    // A missing socket type is written back into the shared device as the USA type, so the
		    // parse below has a value.
		    if(DetailVC.thisSmardo.SocketType == null)
		    	DetailVC.thisSmardo.SocketType = String.format("%d", Constant.SocketType_USA);
		    
	    	// Example: an AU socket gives 230 and 10, and a type outside the five cases gives 230
	    	// and 16.
	    	switch(Integer.valueOf(DetailVC.thisSmardo.SocketType))
	    	{
	    	 	case Constant.SocketType_USA:SocketVal=120;SocketImax=15;break;
	    	 	case Constant.SocketType_JP:SocketVal=100;SocketImax=15;break;
	    	 	case Constant.SocketType_AU:SocketVal=230;SocketImax=10;break;
	    	 	case Constant.SocketType_UK:SocketVal=240;SocketImax=13;break;
	    	 	case Constant.SocketType_SEV:SocketVal=230;SocketImax=10;break;
	    	 	default:SocketVal=230;SocketImax=16;break;
	    	}
	    }
	    
	    void SetViewItemAdapter()
	    {
	      	// The adapter keeps the Rulelist reference, so the list must be changed in place and
	      	// not replaced.
	      	thisAdapter = new rulelistVCAdapter(rulelistTabVC.this, Rulelist);
	  		thislist.setAdapter(thisAdapter);
	    }
	    
	    void GetViewItemID()
	    {
	    	font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
	    	rightbtn = (Button) findViewById(R.id.Rightbtn);
	        backbtn  = (Button) findViewById(R.id.Backbtn);
	        thisTilte = (TextView)findViewById(R.id.Title);
	        thisTilte.setText(getResources().getString(R.string.rulelist_title));
	        rightbtn.setBackgroundColor(0xF0F0F0);//240
	        rightbtn.setText("");
	        thislist = (ListView) this.findViewById(R.id.RuleList);	
	        thisTilte.setTypeface(font);
	        backbtn.setBackgroundResource(R.drawable.btn_back);
	        backbtn.setText(""); 
	    }
	    
	   View.OnClickListener backbtnOnClick = new View.OnClickListener() 
	   { public void onClick(View v) 
	     {
	       finish();
	     }
	   }; 
	    
    AdapterView.OnItemClickListener listOnclick = 
    	new AdapterView.OnItemClickListener() 
		{ public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		  {
              // SmardoType must be a decimal integer string; show_RuleNames is assigned before the
              // launch routine so the next screen's title lookup sees the right table.
              int SmardoType = Integer.valueOf(DetailVC.thisSmardo.SmardoType);
              switch(SmardoType)
		      {
		          case Constant.SmardoType_YingRuiAirFilter://air purifier
		        	  show_RuleNames = AirPurifier_RuleNames;
		        	  YingRuiAirFilter_ClickPrc(position);
		              break;
		          default://Plug
		        	  show_RuleNames = getname.Plug_RuleNames;
		        	  GetSocketI_V();
		        	  Plug_ClickPrc(position);
		              break;
		      }
		  }
	   };
	   
	   void YingRuiAirFilter_ClickPrc(int position)
	   {
		   Intent intent = new Intent();
	       // The list position serves as both rule number and title index here.
	       intent.putExtra("thisRuleIndex", position);
	       intent.putExtra("thisRuletitle", position);
	       // Positions 1 and 2 open the condition screen with one or two condition texts and their
	       // units; positions 4 and 5 match no case and open nothing.
	       switch(position)
	       {
	        case 0:
	           intent.setClass(rulelistTabVC.this.getApplicationContext(),
						emailrecSetupVC.class);
	           startActivityForResult(intent,0);
	           break;
	        case 1:
	           intent.putExtra("ConditionNum", 2);
	           intent.putExtra("dispUnit", "(℃)");
	           intent.putExtra("con1txt", "When the Temperature falls below");
	           intent.putExtra("con2txt", "When the Temperature raises above");
	           intent.putExtra("SB1Unit", 24);
	           intent.putExtra("SB2Unit", 24);
	           intent.setClass(rulelistTabVC.this.getApplicationContext(),
						ruledatailCon2TabVC.class);
	           startActivityForResult(intent,0); 
	           break;
	        case 2:
	           intent.putExtra("ConditionNum", 1);
	           intent.putExtra("dispUnit", "(g/m)");
	           intent.putExtra("con1txt", "When the PM2.5 raises near");
	           intent.putExtra("SB1Unit", 500);
	           intent.setClass(rulelistTabVC.this.getApplicationContext(),
						ruledatailCon2TabVC.class);
	           startActivityForResult(intent,0); 
	           break;
	        case 3:
	        case 6:
	        case 7:
	        case 8:
	        case 9:
	        case 10:
	           intent.setClass(rulelistTabVC.this.getApplicationContext(),
						ruledatailTabVC.class);
	           startActivityForResult(intent,0); 
	           break;
	       }
	   }
	   
	   
	   void Plug_ClickPrc(int position)
	   {
		   Intent intent = new Intent();
		   // list position -> device rule index
		   if (position==0) this.rule_index=alertmsgFld.ELNum_EmailReciver;
		   else if (position==1) this.rule_index=alertmsgFld.ELNum_OverLoading;
           else if (position==2) this.rule_index=alertmsgFld.ELNum_PowerOFF;
           else if (position==3) this.rule_index=alertmsgFld.ELNum_PowerON;
		   // The title index is the row position, while the rule number comes from the mapping
		   // above.
		   intent.putExtra("thisRuletitle", position);
		   intent.putExtra("thisRuleIndex", this.rule_index);
		   // Only position 0 opens the email setup; 1 to 3 and 6 to 10 open ruledatailTabVC, and
		   // 4, 5 or anything above 10 opens nothing.
		   switch(position)
           {
   		    case 0:
               intent.setClass(rulelistTabVC.this.getApplicationContext(),
						emailrecSetupVC.class);
               startActivityForResult(intent,0);
		       break;
		    case 1:
		    case 2:
		    case 3:
		    case 6:
		    case 7:
		    case 8:
		    case 9:
		    case 10:
		       intent.setClass(rulelistTabVC.this.getApplicationContext(),
						ruledatailTabVC.class);
		       startActivityForResult(intent,0); 
		       break;
           }
	   }
	   
	   void UIRefresh()
	   {
		 thisAdapter.notifyDataSetChanged();
	   }
	   
	   public class RuleVCHandler extends Handler
	    {
	      private String strMsg="";
	      public RuleVCHandler()
	      {

	      }
    
	      public void handleMessage(Message msg) 
	      {
	        UpdateMsg(strMsg,msg.what);
	        super.handleMessage(msg);
	      }
    
	      void UpdateMsg(String strMsg,int nMsgType)
	      {
	        if(strMsg!=null)
	        {
	        	switch(nMsgType)
	        	{
	        		case 1:UIRefresh();break;
	        		default: break;
	        	}
	        	
	        	// Any message closes the loading dialog; only type 1 redraws the list.
	        	if(psDialog!=null) psDialog.dismiss();
	        }
	      }
	    }
	   
	   class initrulename{
			 /**
			  * Four localized plug rule titles, in the same order as the position mapping in
			  * Plug_ClickPrc.
			  */
			 String Plug_RuleNames[]={
			     getResources().getString(R.string.rulname_email),
				 getResources().getString(R.string.rulname_overload),
				 getResources().getString(R.string.rulname_turnoff),
				 getResources().getString(R.string.rulname_turnon)};			
		 }
}
