/*
 * Lets the user view and edit the connected device's name, configuration password and AP password,
 * and start a firmware update. Each onResume shows a progress dialog and asks m_commApis for the
 * password data of the shared connDetailVC.thisSmardo, passing h and message type 1; VCHandler
 * then calls UIRefresh, which fills the fields and, when the device reports a newer version,
 * requests release notes once. Save checks the three fields, writes them into thisSmardo and sends
 * them, and the next type 1 message closes the screen with an UpdateUI result. Update Now asks for
 * confirmation, sends the update command and closes with a Reset result.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import spm285.apower.Constant;
import spm285.apower.smardodetail.namesetting.relnoteFld;

import stt.spm285.apower.R;

public class connNameSettingVC extends Activity {
	
	private Button						rightbtn;
	private Button						backbtn;
	private TextView					thisTilte;
	
	EditText							ConfigPWD;
	EditText							DevName;
	EditText							APPWDisp;
    TableRow                            NewVerTab;
    TextView                            NewVer;
    TextView                            CurrVer;
    TextView                            Relnotes;
    Button                              updatenowbtn;

	VCHandler							h;
	ProgressDialog						psDialog;
	
	/**
	 * Set on the first release-note request and never cleared here, so the notes are fetched at
	 * most once per activity instance; VCHandler also needs it true before it shows them.
	 */
	boolean								RunnGetNotes = false;
	boolean								ExecUpdate = false;
	/**
	 * Makes the next type 1 message end the screen with a result instead of only refreshing it.
	 */
	boolean								ExecSave = false;
	
	relnoteFld							relnote = new relnoteFld();
	
	/**
	 * Upper bound, in bytes, for both passwords checked in SavebtnOnClick.
	 */
	final int inputpwdLenMax=16;
	
	@Override
	protected void onResume(){
		super.onResume();	
		// A new handler on each resume; the requests below and any later ones sent from this
		// screen report to this instance.
		h = new VCHandler();
		    
		// The dialog stays up until VCHandler receives a type 1 message and dismisses it. One
		// still showing from an earlier resume is closed first.
		if (psDialog != null) psDialog.dismiss();
		psDialog = ProgressDialog.show(connNameSettingVC.this, "Information", "Data loading, please waiting...");
		// The packet ID from this request goes with h to AfterGetPWDData, with message type 1 as
		// its last argument, which is the case VCHandler handles.
		StringBuilder PacketID = connDetailVC.m_commApis.GetAPPWD(connDetailVC.thisSmardo);
		connDetailVC.m_commApis.AfterGetPWDData(h, PacketID, connDetailVC.thisSmardo, 1);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namesetting);
	    GetViewItemID();
	    SetViewItemListener();
	}
	
	void UIRefresh(){
        ConfigPWD.setTextColor(Color.BLUE);
        DevName.setTextColor(Color.BLUE);
		APPWDisp.setTextColor(Color.BLUE);
		DevName.setText(connDetailVC.thisSmardo.DevName);
		// The literal text "NULL" marks a value that could not be fetched; it is shown as a red
		// notice rather than as a password.
		if(connDetailVC.thisSmardo.APPWD.equals("NULL")){
			APPWDisp.setTextColor(Color.RED);
			APPWDisp.setText("Can't get this Data from internet!");
		}
		else{
			APPWDisp.setText(connDetailVC.thisSmardo.APPWD);
		}
		if(connDetailVC.thisSmardo.ConfigPWD.equals("NULL")){
            ConfigPWD.setTextColor(Color.RED);
            ConfigPWD.setText("Can't get this Data from internet!");
		}
		else{
			ConfigPWD.setText(connDetailVC.thisSmardo.ConfigPWD);
		}
        // Only when the device reports a newer firmware; the RunnGetNotes check keeps later
        // refreshes from asking again.
        if(connDetailVC.thisSmardo.HaveNewVer.equals("YES") && !RunnGetNotes){
            GetRelnote();
        }
        // For a Version of "1.2" this shows "Curent FW verson:V.1.2".
        CurrVer.setText(String.format("Curent FW verson:V.%s",connDetailVC.thisSmardo.Version));
	}
	
    void GetRelnote(){
        if(!RunnGetNotes){
            RunnGetNotes=true;
            StringBuilder PacketID = connDetailVC.m_commApis.GetRelnote(connDetailVC.thisSmardo);
            // relnote is passed in and read by NewUpdateUI once VCHandler gets type 1 and finds
            // relnote.Version non-null.
            connDetailVC.m_commApis.AfterGetRelnote(h, PacketID, relnote, connDetailVC.thisSmardo, 1);
        }
    }
	
	void GetViewItemID() {
		rightbtn = (Button) findViewById(R.id.Rightbtn);
		backbtn = (Button) findViewById(R.id.Backbtn);
		thisTilte = (TextView) findViewById(R.id.Title);
		thisTilte.setText("");
		rightbtn.setBackgroundColor(0xF0F0F0);
		rightbtn.setText("Save");
		DevName = (EditText) findViewById(R.id.devname);
		APPWDisp = (EditText) findViewById(R.id.appwd);
		ConfigPWD = (EditText) findViewById(R.id.cfgpwd);
        NewVerTab = (TableRow) findViewById(R.id.NewVerTab);
        // Hidden until release notes for a newer firmware arrive; INVISIBLE keeps its space in the
        // layout.
        NewVerTab.setVisibility(View.INVISIBLE);
        NewVer = (TextView) findViewById(R.id.NewVer);
        CurrVer = (TextView) findViewById(R.id.currVer);
        Relnotes = (TextView) findViewById(R.id.Relnote);
        updatenowbtn = (Button) findViewById(R.id.UpdateNow);
	}
	
	void SetViewItemListener() {
		backbtn.setOnClickListener(backbtnOnClick);
        updatenowbtn.setOnClickListener(UpdateNowbtnOnClick);
		rightbtn.setOnClickListener(SavebtnOnClick);
	}
	
	//Event Function
	View.OnClickListener SavebtnOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int devnamelen=0, appwdLen=0, cfgpwdLen=0;

            ConfigPWD.setTextColor(Color.BLUE);
            DevName.setTextColor(Color.BLUE);
            APPWDisp.setTextColor(Color.BLUE);
            // Lengths are byte counts in the platform default charset, so a character needing
            // several bytes uses up the limit faster: three characters of two bytes each count as
            // 6.
            devnamelen=DevName.getText().toString().getBytes().length;
            // An empty name, or one longer than Constant.DevNameStrLenMax bytes, is rejected; the
            // checks run in order and the first failure returns without sending anything.
            if ( (devnamelen > Constant.DevNameStrLenMax) || ( devnamelen == 0 ) ) {
                DevName.setTextColor(Color.RED);
                SpannableString spannableString = new SpannableString("The length of Device Name is too much or null !");
                spannableString.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(android.R.color.holo_red_light)), 0, spannableString.length(), 0);
                Toast.makeText(connNameSettingVC.this, spannableString, Toast.LENGTH_SHORT).show();
                return;
            }
            cfgpwdLen=ConfigPWD.getText().toString().getBytes().length;
            // The configuration password must be 4 to 16 bytes: "abc" (3) fails, "abcd" (4)
            // passes.
            if( (cfgpwdLen < 4) || (cfgpwdLen > inputpwdLenMax) ) {
                ConfigPWD.setTextColor(Color.RED);
                SpannableString spannableString = new SpannableString("The length of the Configuration Password must been set between 4 and " + inputpwdLenMax + " characters !");
                spannableString.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(android.R.color.holo_red_light)), 0, spannableString.length(), 0);
                Toast.makeText(connNameSettingVC.this, spannableString, Toast.LENGTH_SHORT).show();
                return;
            }

            appwdLen=APPWDisp.getText().toString().getBytes().length;
            // The AP password must be 8 to 16 bytes, so "12345678" passes and a 17-byte value
            // fails.
            if( (appwdLen > inputpwdLenMax) || (appwdLen < 8) ) {
                APPWDisp.setTextColor(Color.RED);
                SpannableString spannableString = new SpannableString("The length of the connect AP Password must been set between 8 and " + inputpwdLenMax + " characters !");
                spannableString.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(android.R.color.holo_red_light)), 0, spannableString.length(), 0);
                Toast.makeText(connNameSettingVC.this, spannableString, Toast.LENGTH_SHORT).show();
                return;
            }

            psDialog = ProgressDialog.show(connNameSettingVC.this, "Information", "Data saving, please waiting...");
            // thisSmardo is changed before the save is sent; the save packet is built from it, and
            // connDetailVC reads the same object.
            connDetailVC.thisSmardo.DevName = DevName.getText().toString();
            connDetailVC.thisSmardo.ConfigPWD = ConfigPWD.getText().toString();
            connDetailVC.thisSmardo.APPWD = APPWDisp.getText().toString();
            // Tells VCHandler to finish with an UpdateUI result when the type 1 reply comes.
            ExecSave=true;
            StringBuilder PacketID = connDetailVC.m_commApis.SaveNameAndPWD(connDetailVC.thisSmardo);
            // The save reply goes through the same helper as the release notes, so it too arrives
            // on h as message type 1.
            connDetailVC.m_commApis.AfterGetRelnote(h, PacketID, relnote, connDetailVC.thisSmardo, 1);
        }
	};

    View.OnClickListener UpdateNowbtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(v.getContext())
                    .setInverseBackgroundForced(true)
                    .setIcon(R.drawable.info32x32)
                    .setTitle("Disconnect & Reboot Warning!")
                    .setMessage("For updating this SPM285 of the device ,your Android will disconnect with it.\nAfter 3 mins, you can re-connect this device.\nAre you continue?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Nothing here waits for the device: the command is sent, the result
                            // is set with Reset=YES and the screen closes at once.
                            psDialog = ProgressDialog.show(connNameSettingVC.this, "Information", "Firmware Updating.....");
                            ExecUpdate=true;
                            connDetailVC.m_commApis.SendUpdteNow(connDetailVC.thisSmardo);
                            Intent intent = new Intent(connNameSettingVC.this, connDetailVC.class);
                            intent.putExtra("Reset", "YES");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create()
                    .show();
        }
    };    
	
	View.OnClickListener backbtnOnClick = new View.OnClickListener(){
 		public void onClick(View v) {
            finish();
 		}
	};

    void NewUpdateUI(){
        // Fills the version and notes and reveals the row hidden in GetViewItemID.
        NewVer.setText(String.format("V.%s",relnote.Version));
        Relnotes.setText(relnote.note);
        NewVerTab.setVisibility(View.VISIBLE);
    }
	
    public class VCHandler extends Handler {
        private String strMsg = "";
        @Override
        public void handleMessage(Message msg) {
            // strMsg is the handler's own field, not taken from msg; only msg.what picks the case.
            UpdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }
        void UpdateMsg(String strMsg, int nMsgType){
            if(strMsg == null) return;
            // Only type 1 is handled; any other type just dismisses the progress dialog below.
            switch(nMsgType){
                case 1:
                    if( RunnGetNotes && (relnote.Version != null) )
                        NewUpdateUI();

                    // finish() does not return from this method, so UIRefresh still runs once more
                    // before the screen goes.
                    if(ExecSave){
                        Intent intent = new Intent(connNameSettingVC.this, connDetailVC.class);
                        intent.putExtra("UpdateUI", "YES");
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                    }

                    UIRefresh();
                    break;
            }
            // Closes whichever dialog psDialog holds last: loading, saving or updating.
            if(psDialog != null){
                psDialog.dismiss();
            }
        }
    }
}
