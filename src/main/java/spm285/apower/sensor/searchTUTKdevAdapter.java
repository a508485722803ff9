package spm285.apower.sensor;

import android.content.Context;

import java.util.List;

/**
 * The sensor screens' device rows: the same rows as the main device list.
 */
public class searchTUTKdevAdapter extends spm285.apower.addsmardo.searchTUTKdevAdapter {
	/**
	 * Adds nothing: rows and their layout come wholly from the addsmardo superclass.
	 */
	public searchTUTKdevAdapter(Context context, List<SmardoTypeField> devices) {
		super(context, devices);
	}
}
