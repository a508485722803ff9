/*
 * Shows one device rule for editing and writes it back. onCreate reads the rule number and title
 * position from the Intent, binds the views, shows a progress dialog and asks DetailVC.m_commApis
 * for the rule, handing it the VCHandler and the shared thisRule object. When VCHandler gets
 * message type 1, UIRefresh copies thisRule into the toggles, text fields and level segment, and
 * any message closes the dialog. The Save button copies the views back into thisRule and sends it
 * through the same API, and the same handler closes the new dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import spm285.apower.alertmsg.alertmsgFld;
import spm285.apower.smardodetail.DetailVC;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

public class ruledatailTabVC extends Activity  
								 implements  RadioGroup.OnCheckedChangeListener
{	
	ProgressDialog psDialog;
    Typeface font,font2,font3;
    SegmentedRadioGroup segment3;
    RadioButton sgm1,sgm2,sgm3;  
    
    private Button backbtn,rightbtn;
    private TextView thisTilte;
    
    ToggleButton NotifySWdisp,EmailSWdisp;
    EditText RuleNamedisp,decrpydisp;
    
    /**
     * One rule object, filled by the fetch and reused by the save, so fields this screen does not
     * edit go back with the values they had.
     */
    ruleFld thisRule = new ruleFld();
    int thisRuleNum = 0;
    /**
     * Starts at normal until UIRefresh or a segment change sets it.
     */
    int SelLevel = alertmsgFld.ELLevr_normal;
	int ruletitle;
    VCHandler h;          
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_datail);
        
        Intent intent = getIntent();
        // Both extras default to 1 when absent; thisRuleIndex is the device rule number, while
        // thisRuletitle is the list position used to pick the title.
        thisRuleNum = intent.getIntExtra("thisRuleIndex",1);
		ruletitle = intent.getIntExtra("thisRuletitle",1);
        // Views must be bound before listeners are attached and before a handler message can reach
        // UIRefresh.
        GetViewItemID();
        SetViewItemListener();
        
        // Created on the UI thread, so its messages run there and may touch the views.
        h = new VCHandler();
        psDialog = ProgressDialog.show(ruledatailTabVC.this, 
        		getResources().getString(R.string.con_info),
        		getResources().getString(R.string.con_msg));
        StringBuilder PacketID = 
 	    		DetailVC.m_commApis.GetaRule(
 	     	     		DetailVC.thisSmardo,thisRuleNum);
        // The trailing 1 matches the only message type on which VCHandler refreshes the views.
        DetailVC.m_commApis.AfterGetaRule(h,PacketID,thisRule,1);
    }
    
    void GetViewItemID()
    {
    	font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
    	font2 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");        
    	font3 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Regular.otf");
    	
    	rightbtn = (Button) findViewById(R.id.Rightbtn);
        backbtn  = (Button) findViewById(R.id.Backbtn);
        thisTilte = (TextView)findViewById(R.id.Title);
        // Indexes the static name table that rulelistTabVC sets before starting this screen, so
        // that table must be set and must cover ruletitle.
        thisTilte.setText(rulelistTabVC.show_RuleNames[ruletitle]);
        rightbtn.setBackgroundColor(0xF0F0F0);//240
        rightbtn.setText(getResources().getString(R.string.save));
        
        segment3 = (SegmentedRadioGroup) findViewById(R.id.segment_3);
        sgm1 = (RadioButton) findViewById(R.id.seg3_one);
        sgm2 = (RadioButton) findViewById(R.id.seg3_two);
        sgm3 = (RadioButton) findViewById(R.id.seg3_three);
        NotifySWdisp = (ToggleButton) findViewById(R.id.NotifySW);
        EmailSWdisp = (ToggleButton) findViewById(R.id.EmailSW);
        RuleNamedisp = (EditText) findViewById(R.id.RuleNamedisp);
        decrpydisp = (EditText) findViewById(R.id.decrpydisp);
                
        rightbtn.setTypeface(font);
        thisTilte.setTypeface(font);
        backbtn.setTypeface(font);
        RuleNamedisp.setTypeface(font3);
        decrpydisp.setTypeface(font3);
    }
    
    void SetViewItemListener()
    {
    	backbtn.setOnClickListener(backbtnOnClick);
    	rightbtn.setOnClickListener(savebtnOnClick);
    	segment3.setOnCheckedChangeListener(this);
    }
    
    View.OnClickListener savebtnOnClick = new View.OnClickListener() 
    { public void onClick(View v) 
      {
    	// Toggles are stored as the strings "1" and "0", the same form UIRefresh parses back.
    	if(NotifySWdisp.isChecked()==true)
    		thisRule.NotifyEnable = "1";
    	else
    		thisRule.NotifyEnable = "0";
    	
    	if(EmailSWdisp.isChecked()==true)
    		thisRule.EmailEnable = "1";
    	else
    		thisRule.EmailEnable = "0";
    	
    	// SelLevel follows the level segment, through onCheckedChanged.
    	thisRule.Level = String.format("%d", SelLevel);
    	
    	thisRule.RuleName = RuleNamedisp.getText().toString();
    	thisRule.Descrp = decrpydisp.getText().toString();
    	// Replaces the loading dialog reference, so the handler's dismiss closes this save dialog.
    	psDialog = ProgressDialog.show(v.getContext(), 
        		getResources().getString(R.string.con_info),
        		getResources().getString(R.string.ruledatailTabVC_update));
      	StringBuilder PacketID = 
 	    		DetailVC.m_commApis.SaveaRule(
 	     	     		DetailVC.thisSmardo,thisRule);
        DetailVC.m_commApis.AfterSaveaRule(h,PacketID,1);
      } 
    };
      
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		if(group == segment3)
		{
			// Unknown ids fall back to normal, so after a segment change SelLevel holds one of the
			// three levels.
			switch (checkedId) {
				case R.id.seg3_one:  SelLevel = alertmsgFld.ELLevr_normal; break;
	            case R.id.seg3_two:  SelLevel = alertmsgFld.ELLevr_important; break;
	            case R.id.seg3_three:  SelLevel = alertmsgFld.ELLevr_UrageAlert; break;
	            default:  SelLevel = alertmsgFld.ELLevr_normal; break;
	        }
		}
	}

	   View.OnClickListener backbtnOnClick = new View.OnClickListener() 
	   { public void onClick(View v) 
	     {
	       finish();
	     }
	   };
	   
	   public class VCHandler extends Handler
	    {
	      private String strMsg="";
	      public VCHandler()
	      {

	      }
    
	      public void handleMessage(Message msg) 
	      {
	        // strMsg here is the private field, set to an empty string and never changed, so the
	        // null check passes and every message closes the dialog; only type 1 refreshes the
	        // views.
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
	        	
	        	if(psDialog!=null)
	        		psDialog.dismiss();
	        }
	      }
	    }
	   
	   void UIRefresh()
	   {
		   // Any number other than 0 turns the toggle on; the field must hold a decimal integer
		   // string for Integer.valueOf.
		   if(Integer.valueOf(thisRule.NotifyEnable)==0)
			   NotifySWdisp.setChecked(false);
		   else
			   NotifySWdisp.setChecked(true);
		   
		   if(Integer.valueOf(thisRule.EmailEnable)==0)
			   EmailSWdisp.setChecked(false);
		   else
			   EmailSWdisp.setChecked(true);
		   
		   RuleNamedisp.setText(thisRule.RuleName);
		   decrpydisp.setText(thisRule.Descrp);
		   // The segment shows the stored level, so a save without touching it keeps that level.
		   SelLevel = Integer.valueOf(thisRule.Level);
		   // setChecked fires onCheckedChanged, which sets the same level again; a level that
		   // matches none of the three cases leaves the segment as it was, while SelLevel keeps
		   // the raw value.
		   switch(SelLevel)
		   {
			   case alertmsgFld.ELLevr_normal: sgm1.setChecked(true); break;
			   case alertmsgFld.ELLevr_important: sgm2.setChecked(true); break;
			   case alertmsgFld.ELLevr_UrageAlert: sgm3.setChecked(true); break;
		   }
	   }
	   
}
