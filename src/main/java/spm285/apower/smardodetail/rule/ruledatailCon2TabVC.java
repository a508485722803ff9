/*
 * Edits a rule whose thresholds are set with one or two sliders, plus its name, description, alert
 * level and notify and email switches. onCreate reads labels, units and the condition count from
 * the intent, binds the views, and requests the rule into thisRule through DetailVC.m_commApis.
 * VCHandler calls UIRefresh on message type 1 to copy the rule into the views, then dismisses the
 * progress dialog. The slider stops update the value labels, and the segment updates SelLevel. The
 * save button writes every view back into thisRule and sends it with the same handler.
 */
package spm285.apower.smardodetail.rule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import spm285.apower.alertmsg.alertmsgFld;
import spm285.apower.smardodetail.DetailVC;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

public class ruledatailCon2TabVC extends Activity implements RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener {

    ruleFld thisRule = new ruleFld();
    /**
     * Replaced in onCreate by the "dispUnit" extra. getStringExtra gives null when that extra is
     * absent, and the labels then end in "null".
     */
    String dispUnit = "(V)";
    int SocketVal = 120;
    int SocketImax = 15;
    /**
     * Scale for the slider 1 label, where the shown value is SB1Unit * progress / 100. It comes
     * from the "SB1Unit" extra, default 1.
     */
    int SB1Unit;
    int SB2Unit;

    /**
     * Offset added to slider 2's progress. Both the stored con2 and its label use progress + 100,
     * so progress 0 means 100.
     */
    int SB2BaseValue = 100;

    // Rule Datail
    SegmentedRadioGroup segment3;
    RadioButton sgm1;
    RadioButton sgm2;
    RadioButton sgm3;

    /**
     * Starts at normal to match sgm1, which GetViewItemID checks.
     */
    int SelLevel = alertmsgFld.ELLevr_normal;
    int thisRuleNum = 0;
    /**
     * 1 or 2 chooses which condition rows UIRefresh fills. Any other value leaves both rows
     * untouched.
     */
    int ConditionNum = 1;
    Typeface font;
    Typeface font2;
    Typeface font3;

    rulelistTabVC getrulename = new rulelistTabVC();
    ProgressDialog psDialog;
    VCHandler h;

    RelativeLayout con1Layout;
    TextView con1txt;
    TextView con1val;
    EditText con1disp;
    SeekBar sliderdisp;

    RelativeLayout con2Layout;
    TextView con2txt;
    TextView con2val;
    EditText con2disp;

    String con1descript;
    String con2descript;

    ToggleButton NotifySWdisp;
    ToggleButton EmailSWdisp;

    EditText RuleNamedisp;
    EditText decrpydisp;

    private Button backbtn;
    private Button rightbtn;
    private TextView thisTilte;

    SeekBar slider2disp;

    View.OnClickListener savebtnOnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            if(NotifySWdisp.isChecked()){thisRule.NotifyEnable = "1";}
            else {thisRule.NotifyEnable = "0";}

            if(EmailSWdisp.isChecked()){thisRule.EmailEnable = "1";}
            else {thisRule.EmailEnable = "0";}

            // Sends whatever SelLevel holds, including a loaded level that matched no segment.
            thisRule.Level = String.format("%d", SelLevel);
            thisRule.RuleName = RuleNamedisp.getText().toString();
            thisRule.Descrp = decrpydisp.getText().toString();
            // The raw progress is stored; the unit scale only affects the label.
            thisRule.con1 = String.format("%d", sliderdisp.getProgress());

            // con2 is written only for rule 1, keyed on thisRuleNum rather than ConditionNum.
            // Other rules keep the con2 the load stored. Example: progress 20 gives con2 "120".
            switch(thisRuleNum){
                case 1:
                    thisRule.con2 = String.format("%d", slider2disp.getProgress() + SB2BaseValue);
                    break;
            }

            psDialog = ProgressDialog.show(v.getContext(), getResources().getString(R.string.con_info), getResources().getString(R.string.ruledatailCon2_save));

            StringBuilder PacketID = DetailVC.m_commApis.SaveaRule(DetailVC.thisSmardo, thisRule);
            DetailVC.m_commApis.AfterSaveaRule(h, PacketID, 1);
        }
    };

    View.OnClickListener backbtnOnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rule_detailcon2);

        Intent intent = getIntent();

        // Both default to 1. thisRuleNum also indexes show_RuleNames in GetViewItemID, so it must
        // lie inside that array.
        thisRuleNum = intent.getIntExtra("thisRuleIndex", 1);
        ConditionNum = intent.getIntExtra("ConditionNum", 1);

        dispUnit = intent.getStringExtra("dispUnit");
        con1descript = intent.getStringExtra("con1txt");
        SB1Unit = intent.getIntExtra("SB1Unit", 1);

        // Second-condition extras are read only for two conditions. Otherwise con2descript stays
        // null and SB2Unit stays 0.
        switch(ConditionNum){
            case 2:
                con2descript = intent.getStringExtra("con2txt");
                SB2Unit = intent.getIntExtra("SB2Unit", 1);
                break;
        }

        // Views are bound before listeners are attached, and both happen before the request whose
        // reply runs UIRefresh on them.
        GetViewItemID();
        SetViewItemListener();

        h = new VCHandler();
        psDialog = ProgressDialog.show(this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));

        StringBuilder PacketID = DetailVC.m_commApis.GetaRule(DetailVC.thisSmardo, thisRuleNum);
        DetailVC.m_commApis.AfterGetaRule(h, PacketID, thisRule, 1);
    }

    void GetViewItemID(){

        font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
        font3 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Regular.otf");

        rightbtn = (Button) findViewById(R.id.Rightbtn);
        backbtn = (Button) findViewById(R.id.Backbtn);
        thisTilte = (TextView) findViewById(R.id.Title);

        // The title is picked by rule index from the shared static name list.
        thisTilte.setText(rulelistTabVC.show_RuleNames[thisRuleNum]);
        // The top byte of this ARGB value is zero, so the colour is fully transparent.
        rightbtn.setBackgroundColor(0xf0f0f0);
        rightbtn.setText(getResources().getString(R.string.save));

        sgm1 = (RadioButton) findViewById(R.id.seg3_one);
        sgm2 = (RadioButton) findViewById(R.id.seg3_two);
        sgm3 = (RadioButton) findViewById(R.id.seg3_three);
        segment3 = (SegmentedRadioGroup) findViewById(R.id.segment_3);

        sgm1.setText(getResources().getString(R.string.ruledatailCon2_normal));
        sgm2.setText(getResources().getString(R.string.ruledatailCon2_important));
        sgm3.setText(getResources().getString(R.string.ruledatailCon2_urgent));
        // Checked before SetViewItemListener registers the segment listener, so this starting
        // state does not pass through onCheckedChanged.
        sgm1.setChecked(true);
        sgm2.setChecked(false);
        sgm3.setChecked(false);

        NotifySWdisp = (ToggleButton) findViewById(R.id.NotifySW);
        EmailSWdisp = (ToggleButton) findViewById(R.id.EmailSW);

        RuleNamedisp = (EditText)findViewById(R.id.RuleNamedisp);
        decrpydisp = (EditText)findViewById(R.id.decrpydisp);

        con1Layout = (RelativeLayout)findViewById(R.id.con1Layout);
        con2Layout = (RelativeLayout)findViewById(R.id.con2Layout);
        con1txt = (TextView)findViewById(R.id.con1txt);
        con2txt = (TextView)findViewById(R.id.con2txt);
        con1val = (TextView)findViewById(R.id.con1val);
        con2val = (TextView)findViewById(R.id.con2val);
        con1disp = (EditText)findViewById(R.id.con1disp);
        con2disp = (EditText)findViewById(R.id.con2disp);
        sliderdisp = (SeekBar)findViewById(R.id.sliderdisp);
        slider2disp = (SeekBar)findViewById(R.id.slider2disp);

        rightbtn.setTypeface(font);
        thisTilte.setTypeface(font);
        backbtn.setTypeface(font);
        sgm1.setTypeface(font2);
        sgm2.setTypeface(font2);
        sgm3.setTypeface(font2);
        RuleNamedisp.setTypeface(font3);
        decrpydisp.setTypeface(font3);
        con1disp.setTypeface(font3);
        con2disp.setTypeface(font3);
        con1txt.setTypeface(font);
        con2txt.setTypeface(font);
        con1val.setTypeface(font);
        con2val.setTypeface(font);
    }

    void SetViewItemListener(){

        backbtn.setOnClickListener(backbtnOnClick);
        rightbtn.setOnClickListener(savebtnOnClick);
        segment3.setOnCheckedChangeListener(this);
        sliderdisp.setOnSeekBarChangeListener(this);
        slider2disp.setOnSeekBarChangeListener(this);

    }

    /**
     * setProgress calls from UIRefresh also arrive here. This method does nothing, so UIRefresh
     * sets the labels itself.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Labels change only when a drag ends. Example: SB1Unit 120 and progress 50 give 120*50/100.0
     * = 60.0, shown with unit "(V)" as "60.0(V)".
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.sliderdisp:
                con1disp.setText(String.format("%d", sliderdisp.getProgress()));
                con1val.setText(String.format("%3.1f%s",SB1Unit*sliderdisp.getProgress()/100.0f, dispUnit));
                break;
            case R.id.slider2disp:
                // Example: SB2Unit 15 and progress 20 show "120", and 15*120/100.0 = 18.0 followed
                // by the unit.
                con2disp.setText(String.format("%d", slider2disp.getProgress()+SB2BaseValue));
                con2val.setText(String.format("%3.1f%s",(float)SB2Unit*(slider2disp.getProgress()+SB2BaseValue)/100.0f, dispUnit));
                break;
        }
    }

    /**
     * Any id other than the three segments maps to normal.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId){
        if(group == segment3){
            switch(checkedId){
                case R.id.seg3_one:
                    SelLevel = alertmsgFld.ELLevr_normal;
                    break;
                case R.id.seg3_two:
                    SelLevel = alertmsgFld.ELLevr_important;
                    break;
                case R.id.seg3_three:
                    SelLevel = alertmsgFld.ELLevr_UrageAlert;
                    break;
                default:
                    SelLevel = alertmsgFld.ELLevr_normal;
                    break;
            }

        }
    }

    /**
     * Runs from VCHandler on message type 1. Each Integer.valueOf throws NumberFormatException if
     * its field is null or not a decimal integer, and the refresh stops there.
     */
    void UIRefresh(){

        switch(ConditionNum){
            case 1:
                con1txt.setText(con1descript);
                con1disp.setText(thisRule.con1);
                // setProgress clamps to the slider's range, and con1val is computed from the
                // clamped progress.
                sliderdisp.setProgress(Integer.valueOf(thisRule.con1));
                con1val.setText(String.format("%3.1f%s",(float)SB1Unit*sliderdisp.getProgress()/100.0f, dispUnit));
                Drawable thumb = getResources().getDrawable(R.drawable.rule_sbprogress);
                // The progress drawable is replaced only in the one-condition layout.
                sliderdisp.setProgressDrawable(thumb);
                con1Layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                con1txt.setText(con1descript);
                con2txt.setText(con2descript);
                con1disp.setText(thisRule.con1);
                con2disp.setText(thisRule.con2);
                // Reset to 100 so that slider 2 and the stored con2 share one offset. For example,
                // con2 "130" puts slider 2 at 30.
                SB2BaseValue = 100;
                sliderdisp.setProgress(Integer.valueOf(thisRule.con1));
                slider2disp.setProgress(Integer.valueOf(thisRule.con2)-SB2BaseValue);
                con1val.setText(String.format("%3.1f%s",(float)SB1Unit*sliderdisp.getProgress()/100.0f, dispUnit));
                // Unlike con1val, this label is computed from con2 itself rather than the slider,
                // so it shows the stored value even when the slider clamped it.
                con2val.setText(String.format("%3.1f%s",(float)SB2Unit*Integer.valueOf(thisRule.con2)/100.0f, dispUnit));
                con1Layout.setVisibility(View.VISIBLE);
                con2Layout.setVisibility(View.VISIBLE);
                break;
        }

        // "0" turns the switch off, and any other integer turns it on.
        if(Integer.valueOf(thisRule.NotifyEnable)==0){NotifySWdisp.setChecked(false);}
        else{NotifySWdisp.setChecked(true);}

        if(Integer.valueOf(thisRule.EmailEnable)==0){EmailSWdisp.setChecked(false);}
        else{EmailSWdisp.setChecked(true);}

        RuleNamedisp.setText(thisRule.RuleName);
        decrpydisp.setText(thisRule.Descrp);
        // Checking a segment here fires onCheckedChanged, which sets the same level again. A level
        // matching no case keeps SelLevel but leaves the segment as it was, and a save sends that
        // level back.
        SelLevel = Integer.valueOf(thisRule.Level);
        switch(SelLevel){
            case alertmsgFld.ELLevr_normal:
                sgm1.setChecked(true);
                break;
            case alertmsgFld.ELLevr_important:
                sgm2.setChecked(true);
                break;
            case alertmsgFld.ELLevr_UrageAlert:
                sgm3.setChecked(true);
                break;

        }
    }

    /**
     * Created in onCreate on the UI thread, so UIRefresh runs where views may be changed.
     */
    public class VCHandler extends Handler {
        /**
         * Stays "" and is passed to UpdateMsg, whose parameter shadows it. The null test therefore
         * passes, and every message dismisses the dialog.
         */
        private String strMsg = "";

        @Override
        public void handleMessage(final Message msg) {

            UpdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }

        void UpdateMsg(String strMsg, int nMsgType) {

            if (strMsg != null) {
                switch (nMsgType) {
                    case 1:
                        UIRefresh();
                        break;
                }
                if ( psDialog != null ) {
                    psDialog.dismiss();
                }
            }
        }
    }

}
