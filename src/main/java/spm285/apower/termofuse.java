/*
 * Shows the terms-of-use screen with a shared header: the title comes from the regterm string, the
 * back button finishes the activity, and the right header button is blanked out.
 */
package spm285.apower;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import stt.spm285.apower.R;

public class termofuse extends Activity {
    Button backbtn, rightbtn;
    TextView thisTilte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termofuse);
        rightbtn = (Button) findViewById(R.id.Rightbtn);
        backbtn = (Button) findViewById(R.id.Backbtn);
        backbtn.setOnClickListener(backbtnOnClick);
        thisTilte = (TextView) findViewById(R.id.Title);
        thisTilte.setText(getResources().getString(R.string.regterm));

        // Together with the empty text this leaves the right header button with no visible label.
        rightbtn.setBackgroundColor(Color.TRANSPARENT);
        rightbtn.setText("");
    }

    View.OnClickListener backbtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing this activity returns to whichever screen started it.
            finish();
        }
    };
}
