/*
 * Screen for editing the cost value of the device in DetailVC.thisSmardo. onCreate makes sure the
 * table exists and loads this device's row, inserting 3.0 when there is none. Save writes the
 * typed text back with an UPDATE and closes the screen. Back closes it without saving.
 */
package spm285.apower.smardodetail.calcost;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class CalCostTabVC extends Activity {
    private Button rightbtn,backbtn;
    private TextView thisTilte,cosinput,cosdata;
    CalCostDB calcostdb;
    /**
     * Public and static, so it holds the last loaded row for any code that reads it.
     */
    static public CalcostFld thiscalcostFld = new CalcostFld();
    EditText yuan1;
    Typeface font;//SanFranciscoText-Regular.otf
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      setContentView(R.layout.calcost_main);
      GetViewItemID();

        calcostdb = new CalCostDB();
        calcostdb.LoadCalCostDB();
        thiscalcostFld=calcostdb.getCalCostDataFromDB(DetailVC.thisSmardo);
        // On a device's first visit, the row is created here, so that Save's UPDATE later finds a
        // row to change.
        if (thiscalcostFld.UUID.equals("NULL")) {
            thiscalcostFld.UUID=DetailVC.thisSmardo.UUID;
            thiscalcostFld.Yuan1="3.0";
            calcostdb.insertCalCostDB(thiscalcostFld);
        }
        yuan1.setText(thiscalcostFld.Yuan1);
    } // end onCreate

    View.OnClickListener backbtnOnClick =new View.OnClickListener()
    {public void onClick(View v)
    {
        finish();//結束這頁回上頁
    }
    };
    // END 返回鈕狀態

    View.OnClickListener save_event=new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Stores the text exactly as typed, without checking that it is a number.
            thiscalcostFld.Yuan1=yuan1.getText().toString();
            calcostdb.UpdateCalCostDB(thiscalcostFld);
            finish();//結束這頁回上頁
        }
    };

    void GetViewItemID(){
        font=Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Regular.otf");
        //實體物件ID連結
        rightbtn = (Button)findViewById(R.id.Rightbtn);
        backbtn=(Button)findViewById(R.id.Backbtn);
        thisTilte=(TextView)findViewById(R.id.Title);
        thisTilte.setText("Cost");
        rightbtn.setBackgroundColor(0x00f0f0f0);
        rightbtn.setText("Save");
        yuan1=(EditText)findViewById(R.id.yuan1);
        yuan1.setTypeface(font);

        backbtn.setOnClickListener(backbtnOnClick);

        //字型設定
        cosinput=(TextView)findViewById(R.id.cosinput);
        cosinput.setTypeface(font);
        cosdata=(TextView)findViewById(R.id.coskilo);
        cosdata.setTypeface(font);
        rightbtn.setOnClickListener(save_event);
        thisTilte.setTypeface(font);

    }

}//end class
