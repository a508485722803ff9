/*
 * Edits up to two alert email addresses for a rule. onCreate fetches the rule into thisRule
 * through DetailVC.m_commApis while a progress dialog is up. VCHandler then copies the addresses
 * into the fields on message type 1 and dismisses the dialog. The save button checks length and
 * format, writes the addresses into con1 and con2 of the same thisRule object, and sends it back
 * through the same API and handler. Fields this screen never edits, such as the name and level, go
 * back as the load left them.
 */
package spm285.apower.smardodetail.rule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class emailrecSetupVC extends Activity {

    /**
     * Shared by load and save. The fetch is handed this object, and a save sends it back with only
     * con1 and con2 replaced.
     */
    ruleFld thisRule = new ruleFld();
    /**
     * Defaults to 1 when the intent carries no "thisRuleIndex" extra.
     */
    int thisRuleNum = 0;
    Typeface font;

    ProgressDialog psDialog;
    /**
     * Created in onCreate before the first request. Save clicks use it later, so it is set by
     * then.
     */
    VCHandler h;

    EditText email1txt;
    EditText email2txt;

    TextView etitle;
    TextView etitle2;

    private Button backbtn;
    private Button rightbtn;
    private TextView thisTilte;

    View.OnClickListener savebtnOnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            // test the format of 2 email textfield, save when all eamil is valid
            // and cancel when email not valid
            int e1len = email1txt.getText().length();
            int e2len = email2txt.getText().length();

            // Length is checked before format, so a field over 50 characters is rejected even if
            // it is a valid address. When both are too long, only the first field's message is
            // shown.
            if(e1len > 50 || e2len > 50 ){

                String errmsg;
                if(e1len > 50 ){ errmsg = getResources().getString(R.string.rulemail_err); }
                else { errmsg = getResources().getString(R.string.rulemail_err2); }

                new AlertDialog.Builder(v.getContext())
                        .setInverseBackgroundForced(true)
                        .setIcon(R.drawable.info32x32)
                        .setTitle(getResources().getString(R.string.rulemail_over))
                        .setMessage(errmsg)
                        .setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();
            }
            else{

                // An empty field never matches the pattern, so its flag is false. The length tests
                // below let empty fields through. Example: field 1 empty and field 2 valid passes.
                // Field 1 "abc" (length 3, no match) fails with the first message.
                boolean E1V = IsValidEmail(email1txt.getText());
                boolean E2V = IsValidEmail(email2txt.getText());

                if( (E1V==false && e1len>0) || (E2V==false && e2len>0) ) {
                    String errmsg;
                    if(E1V==false && e1len>0){ errmsg = getResources().getString(R.string.rulemail_check); }
                    else { errmsg = getResources().getString(R.string.rulemail_check2); }

                    new AlertDialog.Builder(v.getContext())
                            .setInverseBackgroundForced(true)
                            .setIcon(R.drawable.info32x32)
                            .setTitle(getResources().getString(R.string.rulemail_invalid))
                            .setMessage(errmsg)
                            .setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                }
                else{
                    // An empty field is sent as the text "NULL", so the stored value is never an
                    // empty string; the field itself stays empty, so a later save passes the check.
                    thisRule.con1 = e1len==0 ? "NULL" : email1txt.getText().toString();
                    thisRule.con2 = e2len==0 ? "NULL" : email2txt.getText().toString();

                    // The dialog stays up until VCHandler dismisses it when a message arrives.
                    psDialog = ProgressDialog.show(v.getContext(), getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));

                    // The packet id from SaveaRule is passed with handler h and type 1, the type
                    // on which UpdateMsg calls UIRefresh.
                    StringBuilder PacketID = DetailVC.m_commApis.SaveaRule(DetailVC.thisSmardo, thisRule);
                    DetailVC.m_commApis.AfterSaveaRule(h, PacketID, 1);
                }
            }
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

        setContentView(R.layout.rule_emailrecsetup);

        GetViewItemID();
        SetViewItemListener();

        // connect to smardo to get rule
        thisRuleNum = getIntent().getIntExtra("thisRuleIndex", 1);

        // The handler must exist before the request it is passed to. The dialog shown next is
        // dismissed from it.
        h = new VCHandler();
        psDialog = ProgressDialog.show(this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));

        // thisRule is handed over with h and type 1. UIRefresh reads con1 and con2 with equals, so
        // both must be non-null when that message arrives.
        StringBuilder PacketID = DetailVC.m_commApis.GetaRule(DetailVC.thisSmardo, thisRuleNum);
        DetailVC.m_commApis.AfterGetaRule(h, PacketID, thisRule, 1);
    }

    void GetViewItemID(){

        // createFromAsset throws a RuntimeException if the font asset is missing, which stops
        // onCreate here.
        font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");

        rightbtn = (Button) findViewById(R.id.Rightbtn);
        backbtn = (Button) findViewById(R.id.Backbtn);
        thisTilte = (TextView) findViewById(R.id.Title);

        // The title uses entry 0 of the shared name list, whatever rule index the intent carried.
        thisTilte.setText(rulelistTabVC.show_RuleNames[0]);
        // The top byte of this ARGB value is zero, so the colour is fully transparent.
        rightbtn.setBackgroundColor(0xf0f0f0);
        rightbtn.setText(getResources().getString(R.string.save));

        email1txt = (EditText)findViewById(R.id.email1text);
        email2txt = (EditText)findViewById(R.id.email2text);

        thisTilte.setTypeface(font);
        backbtn.setTypeface(font);
        rightbtn.setTypeface(font);
        email1txt.setTypeface(font);
        email2txt.setTypeface(font);

        etitle = (TextView) findViewById(R.id.email1title);
        etitle.setTypeface(font);
        etitle2 = (TextView) findViewById(R.id.email2title);
        etitle2.setTypeface(font);

    }

    void SetViewItemListener(){

        backbtn.setOnClickListener(backbtnOnClick);
        rightbtn.setOnClickListener(savebtnOnClick);

    }

    /**
     * Null is rejected first because Pattern.matcher throws on null. matches() then requires the
     * whole text to be an address, not merely contain one.
     */
    public static final boolean IsValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    void UIRefresh(){

        // The "NULL" that a save sends for an empty address shows as an empty field, as a load
        // gives it.
        email1txt.setText(thisRule.con1.equals("NULL") ? "" : thisRule.con1);
        email2txt.setText(thisRule.con2.equals("NULL") ? "" : thisRule.con2);

    }

    /**
     * Created with no looper argument in onCreate, so it runs on the UI thread and UIRefresh may
     * touch views.
     */
    public class VCHandler extends Handler {
        /**
         * Set to "" and never reassigned here, so the null test in UpdateMsg passes for every
         * message. Any message type dismisses the dialog, and only type 1 refreshes the fields.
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
