/*
 * Shows the register layout with a semi-transparent join bar and an underlined join button.
 * Tapping the button opens register2 on top, leaving this activity in the back stack.
 */
package spm285.apower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import stt.spm285.apower.R;

public class register extends Activity {
	Button getskip;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {			 
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.register);	   

		getskip=(Button)findViewById(R.id.joinbtn);
		getskip.setOnClickListener(skip_event);
		View v=findViewById(R.id.joinbar);
		// Alpha 90 out of 255 leaves the bar background about 35% opaque.
		v.getBackground().setAlpha(90);
		text_underline();
			
	}
	private  View.OnClickListener skip_event=new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) { 
			final Intent mainIntent = new Intent(register.this,register2.class);
			register.this.startActivity(mainIntent);	
		}
	};
	 public void text_underline() 
	 { 
		 Button textView = (Button) findViewById(R.id.joinbtn); 

		 SpannableString content = new SpannableString(getResources().getString(R.string.join)); 
		 // The underline spans the whole string, from index 0 to its length, with no span flags.
		 content.setSpan(new UnderlineSpan(),0,content.length(),0);		 
		 textView.setText(content); 
	 } 
}
