/*
 * Lets the user view and change a device's name, configuration password and Wi-Fi AP password, and
 * offers a firmware update when one exists. Device state lives in DetailVC.thisSmardo, and
 * requests go through DetailVC.m_commApis, with each reply reaching VCHandler as message type 1.
 * onResume asks for the current passwords under a progress dialog. The handler then calls
 * UIRefresh, which fills the fields and, once per activity, requests release notes when HaveNewVer
 * is "YES". Save checks lengths, writes the edits into thisSmardo and sends them; the next reply
 * returns result 1 with UpdateUI so DetailVC reloads.
 */
package spm285.apower.smardodetail.namesetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

/**
* 設備名稱 / 組態密碼 / AP密碼設定 Activity
*/
public class NameSettingVC extends Activity {

    TextView Relnotes  , curraptxt , pwdnote;
    TextView CurrVer;
    TextView NewVer  , namepwdtxt , wifipwdtxt , devnametxt;
    Button   updatenowbtn;
    EditText DevName , APPWDisp , ConfigPWD , currSSID;
    TableRow  NewVerTab;

    ProgressDialog  psDialog;
    /**
     * Set once GetRelnote starts a fetch and never cleared here, so release notes are requested at
     * most once per activity instance; the handler also checks it before showing them.
     */
    boolean         RunnGetNotes = false;
    boolean         ExecUpdate = false;
    /**
     * When true, the next type 1 reply ends the activity with result 1 instead of only refreshing
     * the fields.
     */
    boolean         ExecSave = false; //for save Devname / cfgpwd , for refresh main ui .
    VCHandler       handler;
    /**
     * Filled in by the release-note request; NewUpdateUI reads Version and note from it.
     */
    relnoteFld      relnote = new relnoteFld();
    Typeface        font , editfont;

    private Button rightbtn;
    private Button backbtn;
    private TextView thisTilte;

    /**
     * Upper byte-length bound shared by both password checks in SavebtnOnClick.
     */
    final int inputpwdLenMax = 16;


    @Override
    protected void onResume(){ //after oncreate method
        super.onResume();
         handler    = new VCHandler();    //for activity new thread update ui data.
         // 开启连接框 (one still showing from an earlier resume is closed first)
         if (psDialog != null) psDialog.dismiss();
         // The dialog stays up until VCHandler dismisses it after the reply arrives.
         psDialog = ProgressDialog.show(NameSettingVC.this ,
                         getResources().getString(R.string.con_info)
                       , getResources().getString(R.string.con_msg));
         // Asks for the AP password data; the reply lands in the handler just created, which runs
         // UIRefresh to fill the fields from thisSmardo.
         StringBuilder PacketID = DetailVC.m_commApis.GetAPPWD(DetailVC.thisSmardo);
         DetailVC.m_commApis.AfterGetPWDData(handler ,PacketID , DetailVC.thisSmardo , 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.namesetting);   //bind layout control ID to jave.

        // Views must be looked up before listeners are attached and before getssid writes into
        // currSSID, otherwise those calls hit null fields.
        GetViewItemID();
        SetViewItemListener();
        getssid();
    }


    void UIRefresh(){
        ConfigPWD.setTextColor(Color.BLUE);
        DevName.setTextColor(Color.BLUE);
        APPWDisp.setTextColor(Color.BLUE);
        DevName.setText(DetailVC.thisSmardo.DevName);

        // The literal string "NULL" in thisSmardo marks a value the device did not supply; the
        // field shows the name_cannot text in red instead of the raw value.
        if (DetailVC.thisSmardo.APPWD.equals("NULL")){
            APPWDisp.setTextColor(Color.RED);
            APPWDisp.setText(getResources().getString(R.string.name_cannot));
        }
        else
            APPWDisp.setText(DetailVC.thisSmardo.APPWD);

        if (DetailVC.thisSmardo.ConfigPWD.equals("NULL")){
            ConfigPWD.setTextColor(Color.RED);
            ConfigPWD.setText(getResources().getString(R.string.name_cannot));
        }
        else
            ConfigPWD.setText(DetailVC.thisSmardo.ConfigPWD);

        // Runs on every refresh, but the RunnGetNotes check means only the first refresh with
        // HaveNewVer "YES" starts a fetch.
        if((DetailVC.thisSmardo.HaveNewVer.equals("YES")) && (RunnGetNotes == false) )
            GetRelnote();

        CurrVer.setText(getResources().getString(R.string.name_fw) + getResources().getString(R.string.name_fwver) + String.format("%s" , DetailVC.thisSmardo.Version));

    }


    void GetRelnote(){

        // The guard is repeated here so that direct callers also cannot start a second fetch.
        if (RunnGetNotes == false){
            RunnGetNotes = true;
            StringBuilder PacketID = DetailVC.m_commApis.GetRelnote(DetailVC.thisSmardo);
            // The reply fills relnote and arrives at the handler as type 1, where NewUpdateUI
            // shows it if relnote.Version is non-null.
            DetailVC.m_commApis.AfterGetRelnote(handler , PacketID , relnote, DetailVC.thisSmardo , 1);
        }
    }

    //get all view items of this view
    void GetViewItemID(){
        font = Typeface.createFromAsset(this.getAssets(), "fonts/SanFranciscoText-Medium.otf");
        editfont = Typeface.createFromAsset(this.getAssets() , "fonts/SanFranciscoText-Regular.otf");

        devnametxt = (TextView)  findViewById(R.id.devnametxt);
        devnametxt.setTypeface(font);

        namepwdtxt = (TextView)  findViewById(R.id.namepwdtxt);
        namepwdtxt.setTypeface(font);

        wifipwdtxt = (TextView)  findViewById(R.id.wifipwdtxt);
        wifipwdtxt.setTypeface(font);

        rightbtn = (Button) findViewById(R.id.Rightbtn);
        backbtn = (Button) findViewById(R.id.Backbtn);
        backbtn.setTypeface(font);
        thisTilte = (TextView) findViewById(R.id.Title);
        thisTilte.setText(getResources().getString(R.string.name_pro));
        thisTilte.setTypeface(font);
        rightbtn.setBackgroundColor(0xf0f0f0);
        rightbtn.setText(getResources().getString(R.string.save));
        rightbtn.setTypeface(font);

        DevName = (EditText) findViewById(R.id.devname);

        APPWDisp = (EditText)   findViewById(R.id.appwd);

        ConfigPWD = (EditText) findViewById(R.id.cfgpwd);

        NewVerTab = (TableRow) findViewById(R.id.NewVerTab);
        // Hidden until NewUpdateUI has release notes to show.
        NewVerTab.setVisibility(View.INVISIBLE);

        NewVer = (TextView) findViewById(R.id.NewVer);

        CurrVer = (TextView) findViewById(R.id.currVer);
        CurrVer.setTypeface(font);

        Relnotes = (TextView) findViewById(R.id.Relnote);

        updatenowbtn = (Button) findViewById(R.id.UpdateNow);

        // 显示当前SSID
        currSSID = (EditText)findViewById(R.id.devssid);
        currSSID.setTypeface(editfont);
        DevName.setTypeface(editfont);
        ConfigPWD.setTypeface(editfont);
        APPWDisp.setTypeface(editfont);

        curraptxt = (TextView)findViewById(R.id.curraptxt);
        curraptxt.setTypeface(font);

        pwdnote = (TextView)findViewById(R.id.pwdnote);
        pwdnote.setTypeface(editfont);

    }


    //set click listeners of view items
    void SetViewItemListener(){


        backbtn.setOnClickListener(backbtnOnClick);
        updatenowbtn.setOnClickListener(UpdateNowbtnOnClick);
        rightbtn.setOnClickListener(SavebtnOnClick);
    }

    //User click callback events
    View.OnClickListener SavebtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets colors left by an earlier failed check, so only the field that fails this
            // time turns red.
            ConfigPWD.setTextColor(Color.BLUE);
            DevName.setTextColor(Color.BLUE);
            APPWDisp.setTextColor(Color.BLUE);

            // 检测设备名称字数
            int devnamelen = DevName.getText().toString().getBytes().length;
            // Lengths are counted in bytes of the default charset, not characters, so with UTF-8 a
            // six-character Chinese name counts as 18 bytes; an empty name is rejected as well.
            if(devnamelen > Constant.DevNameStrLenMax || devnamelen == 0){
                // 判断字数错误
                DevName.setTextColor(Color.RED);
                SpannableString msp = new SpannableString(getResources().getString(R.string.name_length));
                msp.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, msp.length(), 0);
                Toast.makeText(NameSettingVC.this, msp, Toast.LENGTH_SHORT).show();
                return;
            }

            // 检测设备设定密码
            int cfgpwdLen = ConfigPWD.getText().toString().getBytes().length;
            // The config password must be 4 to 16 bytes: "abc" (3 bytes) is rejected and "abcd" (4
            // bytes) passes.
            if(cfgpwdLen < 4 || cfgpwdLen > inputpwdLenMax){
                // 判断字数错误
                ConfigPWD.setTextColor(Color.RED);
                SpannableString msp = new SpannableString(getResources().getString(R.string.name_revise));
                msp.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, msp.length(), 0);
                Toast.makeText(NameSettingVC.this, msp, Toast.LENGTH_SHORT).show();
                return;
            }

            // 检测WiFi密码
            int appwdLen = APPWDisp.getText().toString().getBytes().length;
            // The Wi-Fi password must be 8 to 16 bytes, so a 7-byte entry fails and an 8-byte one
            // passes; the checks stop at the first failing field.
            if(appwdLen > inputpwdLenMax || appwdLen < 8){
                // 判断字数错误
                APPWDisp.setTextColor(Color.RED);
                SpannableString msp = new SpannableString(getResources().getString(R.string.name_revisewifi));
                msp.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, msp.length(), 0);
                Toast.makeText(NameSettingVC.this, msp, Toast.LENGTH_SHORT).show();
                return;
            }

            // 开启连接框
            psDialog = ProgressDialog.show(NameSettingVC.this ,
                            getResources().getString(R.string.con_info)
                          , getResources().getString(R.string.con_msg));

            // The edits go into the shared thisSmardo before the request is sent, so
            // SaveNameAndPWD builds its packet from them and DetailVC sees them once it reloads.
            DetailVC.thisSmardo.DevName = DevName.getText().toString();
            DetailVC.thisSmardo.ConfigPWD = ConfigPWD.getText().toString();
            DetailVC.thisSmardo.APPWD = APPWDisp.getText().toString();
            // Tells the handler that this reply should close the screen.
            ExecSave = true;

            StringBuilder PacketID = DetailVC.m_commApis.SaveNameAndPWD(DetailVC.thisSmardo);
            // The save reply comes back through the release-note wait call and is handled as type
            // 1, like the other requests.
            DetailVC.m_commApis.AfterGetRelnote(handler ,PacketID, relnote ,DetailVC.thisSmardo, 1);
        }
    };


    //show new release notes
    void NewUpdateUI()   {

        // Called from the handler only when a fetch was started and relnote.Version is set.
        NewVer.setText(getResources().getString(R.string.name_fwver) + String.format("%s" , relnote.Version));
        Relnotes.setText(relnote.note);
        NewVerTab.setVisibility(View.VISIBLE);

    }

    View.OnClickListener UpdateNowbtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
            .setInverseBackgroundForced(true)
                    .setIcon(R.drawable.info32x32)
                    .setTitle(getResources().getString(R.string.name_updatetitle))
                    .setMessage(getResources().getString(R.string.name_updatemsg))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            psDialog = ProgressDialog.show(NameSettingVC.this,
                                    "Information", "Firmware Updating.....");
                            ExecUpdate = true;
                            // The update command is sent without waiting for a reply; the activity
                            // returns RESULT_OK with Reset "YES" and closes right away, leaving
                            // DetailVC to act on Reset.
                            DetailVC.m_commApis.SendUpdteNow(DetailVC.thisSmardo);
                            // 待更新后回到设备列表
                            Intent intent = new Intent(NameSettingVC.this, DetailVC.class);
                            intent.putExtra("Reset", "YES");
                            NameSettingVC.this.setResult(RESULT_OK, intent);
                            finish();

                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create()
                    .show();
        }
    };

    /**
     * 触发了返回按钮
     */
    View.OnClickListener backbtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public void getssid(){
        WifiManager wim = (WifiManager)getSystemService(WIFI_SERVICE);

        WifiInfo wii = wim.getConnectionInfo();
        // Shows the SSID as the platform returns it, after an "SSID: " prefix.
        currSSID.setText("SSID: " + wii.getSSID().toString());

    }


    @SuppressLint("HandlerLeak")
    public class VCHandler extends Handler   {

        private String strMsg="";
        public void handleMessage(Message m)   {
            // Only m.what decides the action; strMsg is passed along unchanged.
            UpdateMsg(strMsg  , m.what);
            super.handleMessage(m);

        }

        void UpdateMsg(String msg , int nMsgType)
        {
            if (strMsg!= null ) {
                switch (nMsgType)
                {
                    case 1:     //new version info
                        if (RunnGetNotes == true) {
                            if (relnote.Version != null)
                            NewUpdateUI();
                        }

                        //重设儲存PW之後需回到主Activity並要求其重新讀取Object值 ;
                        if (ExecSave == true) {
                            // After a save, result 1 with UpdateUI "YES" asks DetailVC to reread
                            // the device values.
                            Intent intent = new Intent(NameSettingVC.this, DetailVC.class);
                            intent.putExtra("UpdateUI", "YES");
                            NameSettingVC.this.setResult(1, intent);
                            finish();
                        }

                        // Runs even after finish() above, redrawing the fields from thisSmardo.
                        UIRefresh();
                        break;

                }

                //We get info after execute async packet function , so cancel pspDialog here.
                if(psDialog != null)
                    psDialog.dismiss();


            }

        }

    };    // end of handler


}
