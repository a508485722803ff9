/*
 * Registration screen whose optional field groups (name, phone, address, mail) are shown or hidden
 * by their buttons, with the country-code box prefilled from the SIM country. onCreate calls
 * initcontrol, which finds the views, wires the listeners and fills the country code through
 * GetCountryZipCode, and then text_underline underlines the terms and privacy texts. Each toggle
 * keeps a "yes"/"no" string: "yes" means the next tap shows the group and flips the flag to "no",
 * and the following tap hides the group again. The register button opens MainActivity without
 * reading the entered values.
 */
package spm285.apower;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import stt.spm285.apower.R;

public class register2 extends Activity {
    TextView termofuse, privacy;
    Button userbtn, phonebtn, addrbtn, mailbtn, regbtn;
    TableRow firstrow;
    TableRow lastrow;
    TableRow phonerow;
    LinearLayout addrlayout;
    TextView usermark, phonemark, addrmark, mailmark;
    TextView countrytxt, ziptxt, addrtxt;
    EditText getmail, getcountry;
    /**
     * Toggle state for the name group, where "yes" means the next tap shows it; phone, addr and
     * mail follow the same rule.
     */
    String user = "yes";
    String phone = "yes";
    String addr = "yes";
    String mail = "yes";
    /**
     * Dialing code found by GetCountryZipCode; it stays empty when no entry matches the SIM
     * country.
     */
    String CountryZipCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2);

        initcontrol();
        text_underline();
    }

    public void initcontrol() {
        userbtn = (Button) findViewById(R.id.reguserbtn);
        userbtn.setOnClickListener(username_event);
        phonebtn = (Button) findViewById(R.id.regphonebtn);
        phonebtn.setOnClickListener(phone_event);
        firstrow = (TableRow) findViewById(R.id.firstrow);
        lastrow = (TableRow) findViewById(R.id.lastrow);
        usermark = (TextView) findViewById(R.id.namemark_txt);
        phonerow = (TableRow) findViewById(R.id.phonerow);
        phonemark = (TextView) findViewById(R.id.phonemark_txt);
        getcountry = (EditText) findViewById(R.id.con_code);
        // Must run before setText so the box gets the looked-up code; the method also writes
        // CountryZipCode, so its return value is not needed here.
        GetCountryZipCode();
        getcountry.setText(CountryZipCode);
        addrbtn = (Button) findViewById(R.id.regaddrbtn);
        addrbtn.setOnClickListener(addr_event);
        addrlayout = (LinearLayout)findViewById(R.id.addrrow);
        countrytxt = (TextView)findViewById(R.id.country_txt);
        ziptxt = (TextView) findViewById(R.id.zip_txt);
        addrtxt = (TextView)findViewById(R.id.addr_txt);
        addrmark = (TextView)findViewById(R.id.addrmark_txt);
        getmail = (EditText) findViewById(R.id.mailedit);
        mailbtn = (Button) findViewById(R.id.regmailbtn);
        mailbtn.setOnClickListener(mail_event);
        mailmark = (TextView) findViewById(R.id.mailmark_txt);
        termofuse = (TextView) findViewById(R.id.termtxt);
        termofuse.setOnClickListener(term_event);
        privacy = (TextView) findViewById(R.id.privacytxt);
        privacy.setOnClickListener(privacy_event);
        regbtn = (Button) findViewById(R.id.regbtn);
        regbtn.setOnClickListener(reg_event);
    }

    /**
     * The first tap shows both name rows and the mark and sets user to "no"; the next tap hides
     * them and resets it to "yes".
     */
    View.OnClickListener username_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.equals("yes")) {
                firstrow.setVisibility(View.VISIBLE);
                lastrow.setVisibility(View.VISIBLE);
                usermark.setVisibility(View.VISIBLE);
                user = "no";
            } else {
                firstrow.setVisibility(View.GONE);
                lastrow.setVisibility(View.GONE);
                usermark.setVisibility(View.GONE);
                user = "yes";
            }
        }
    };
    View.OnClickListener phone_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phone.equals("yes")) {
                phonerow.setVisibility(View.VISIBLE);
                phonemark.setVisibility(View.VISIBLE);
                phone = "no";
            } else {
                phonerow.setVisibility(View.GONE);
                phonemark.setVisibility(View.GONE);
                phone = "yes";
            }
        }
    };
    /**
     * Five views toggle together here, all driven by the single addr flag.
     */
    View.OnClickListener addr_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (addr.equals("yes")) {
                addrlayout.setVisibility(View.VISIBLE);
                countrytxt.setVisibility(View.VISIBLE);
                ziptxt.setVisibility(View.VISIBLE);
                addrtxt.setVisibility(View.VISIBLE);
                addrmark.setVisibility(View.VISIBLE);
                addr = "no";
            } else {
                addrlayout.setVisibility(View.GONE);
                countrytxt.setVisibility(View.GONE);
                ziptxt.setVisibility(View.GONE);
                addrtxt.setVisibility(View.GONE);
                addrmark.setVisibility(View.GONE);
                addr = "yes";
            }
        }
    };
    View.OnClickListener mail_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mail.equals("yes")) {
                // The mail group toggles the edit box itself rather than a surrounding row.
                getmail.setVisibility(View.VISIBLE);
                mailmark.setVisibility(View.VISIBLE);
                mail = "no";
            } else {
                getmail.setVisibility(View.GONE);
                mailmark.setVisibility(View.GONE);
                mail = "yes";
            }
        }
    };
    View.OnClickListener term_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String useURL = "https://docs.example/terms-of-use";
            // Opens the page in whatever app handles ACTION_VIEW for this URL; startActivity
            // throws ActivityNotFoundException if no app does.
            Intent ie = new Intent("android.intent.action.VIEW", Uri.parse(useURL));
            startActivity(ie);
        }
    };
    View.OnClickListener privacy_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String privacyURL = "https://docs.example/privacy-policy";
            Intent ie = new Intent("android.intent.action.VIEW", Uri.parse(privacyURL));
            startActivity(ie);
        }
    };
    View.OnClickListener reg_event = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves on without validating or sending any of the field values.
            Intent godash = new Intent(register2.this, MainActivity.class);
            startActivity(godash);
        }
    };

    public void text_underline() {
        // Looks the views up again by the same ids that initcontrol used for termofuse and
        // privacy.
        TextView textView = (TextView) findViewById(R.id.termtxt);
        SpannableString content = new SpannableString(getResources().getString(R.string.regterms));
        // The span runs from 0 to content.length(), so the whole string is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
        TextView textView2 = (TextView) findViewById(R.id.privacytxt);
        SpannableString content2 = new SpannableString(getResources().getString(R.string.regprivacy));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        textView2.setText(content2);
    }
    // Looks up the dialing code for the SIM's country in the "code,ISO" resource list
    public String GetCountryZipCode(){
        TelephonyManager manager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        // getSimCountryIso gives a lowercase ISO code, upper-cased here so that "us" becomes "US"
        // and can match an entry such as "1,US", which sets the code to "1".
        String CountryID= manager.getSimCountryIso().toUpperCase();
        String[] rl = getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            // Each entry must contain a comma; an entry without one has no g[1], and the lookup
            // throws ArrayIndexOutOfBoundsException.
            String[] g = rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim()))
            {
                // Only the code part is kept, untrimmed, and the first matching entry wins.
                CountryZipCode= g[0];
                break;
            }
        }
        // If nothing matches, the field keeps its earlier value, which is "" on the first call.
        return CountryZipCode;
    }
}
