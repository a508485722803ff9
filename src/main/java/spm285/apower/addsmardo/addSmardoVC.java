/*
 * Shows a list of device types to add and opens the matching screen when a row is tapped. onCreate
 * builds mData through getData, hands that list to the adapter and registers listOnclick, which
 * reads the tapped row's "smardotype" and "title" from the same list by position. Each type
 * constant starts a different activity, and the power-strip branch does nothing. getData supplies
 * a single row, whose smardotype is 1.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.network.g750.g750scan;
import com.tutk.P2PCam264.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import spm285.apower.Constant;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.sensor.sensor_list;

import stt.spm285.apower.R;

public class addSmardoVC extends Activity {
    TextView thisTilte;
    ListView thislist;
    /**
     * Passed as the "Asmardo" extra by the ble branch; this class does not assign it.
     */
    SmardoTypeField thisSmardo;
    private List<Map<String, Object>> mData;
    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_main);
        thislist = (ListView) findViewById(R.id.addLView);
        thisTilte = (TextView) findViewById(R.id.title3);
        thisTilte.setText(getResources().getString(R.string.adddev_title));
        // The adapter and the click listener share this one list, so a row position maps straight
        // to the map that was shown.
        mData = getData();
        addSmardoVCAdapter adapter = new addSmardoVCAdapter(this, mData);
        thislist.setAdapter(adapter);
        SetViewItemListener();
        // Loads the font from the app assets and applies it to the title only.
        font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
        thisTilte.setTypeface(font);
    }

    void SetViewItemListener() {
        thislist.setOnItemClickListener(listOnclick);
    }

    AdapterView.OnItemClickListener listOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unboxing cast: each row map must hold an Integer under "smardotype", or this line
            // throws.
            int smardotype = (Integer) mData.get(position).get("smardotype");
            String smartitle = (String) mData.get(position).get("title");
            // Plug is the only branch that also forwards the row title.
            if (smardotype == Constant.SmardoType_Plug) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.putExtra("title", smartitle);
                intent.setClass(view.getContext(), smardlistVC.class);
                startActivity(intent);
            } else if (smardotype == Constant.SmardoType_PowerStrip) {
            } else if (smardotype == Constant.SmardoType_Curtain) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.setClass(view.getContext(), smardlistVC.class);
                startActivity(intent);
            } else if (smardotype == Constant.SmardoType_CAM) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.setClass(view.getContext(), MainActivity.class);
                startActivity(intent);
            } else if (smardotype == Constant.SmardoType_net) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.setClass(view.getContext(), g750scan.class);
                startActivity(intent);
            } else if (smardotype == Constant.SmardoType_sensor) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.setClass(view.getContext(), sensor_list.class);
                startActivity(intent);
            } else if (smardotype == Constant.SmardoType_ble) {
                Intent intent = new Intent();
                intent.putExtra("smardotype", smardotype);
                intent.putExtra("Asmardo", thisSmardo);
                intent.setClass(view.getContext(), smardlistVC.class);
                // ble is the only branch started for a result, with request code 0, and the only
                // one that passes Asmardo.
                startActivityForResult(intent, 0);
            }
        }
    };

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Each row is a map with keys "title", "img" (a drawable id) and "smardotype"; onItemClick
        // reads the first and last.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", getResources().getString(R.string.about_ble));
        map.put("img", R.drawable.ic_bluetooth);
        map.put("smardotype", 1);
        list.add(map);
        return list;
    }
}
