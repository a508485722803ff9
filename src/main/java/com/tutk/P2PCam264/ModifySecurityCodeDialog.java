/*
 * Builds an alert dialog whose body is the inflated modify_security_code layout and whose title is
 * the given string, adding no buttons or listeners of its own.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import stt.spm285.apower.R;

public class ModifySecurityCodeDialog extends AlertDialog {

	protected ModifySecurityCodeDialog(Context context, String title) {
		super(context);
		
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View securityCodeView = factory.inflate( 
                                R.layout.modify_security_code, null); 
        setView(securityCodeView);
        setTitle(title);
	}

}
