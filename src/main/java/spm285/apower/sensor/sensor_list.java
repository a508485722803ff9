/*
 * Shows a fixed two-entry menu and opens the device list when an entry is tapped. The tapped
 * position goes into the static getsensorpos before smardlistVC starts. No "smardotype" extra is
 * sent, so smardlistVC falls back to type 1.
 */
package spm285.apower.sensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import stt.spm285.apower.R;

public class sensor_list extends Activity {

    ListView sensorList;
    int itempos;
    public static int getsensorpos;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_list);
        initlist();
    }


    public void initlist(){
        sensorList= (ListView)findViewById(R.id.sensor_list);
        // The adapter gets the sensor_data row layout and the labels "285" and "Sensor Hub", so
        // getsensorpos can only be 0 or 1.
        CustomListAdapter listAdapter = new CustomListAdapter(sensor_list.this,R.layout.sensor_data,new String[]{"285" , "Sensor Hub"});
        sensorList.setAdapter(listAdapter);
        sensorList.setOnItemClickListener(sensorclick);

    }


    private AdapterView.OnItemClickListener sensorclick =new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Static, so the chosen entry stays readable after smardlistVC starts.
                    getsensorpos = position;
                    intent = new Intent();
                    intent.setClass(sensor_list.this, smardlistVC.class);
                    startActivity(intent);
                }
            };

    private class CustomListAdapter extends ArrayAdapter {

        private Context mContext;
        private int id;
        private String[] items ;

        public CustomListAdapter(Context context, int textViewResourceId   , String[] objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            id = textViewResourceId;
            items = objects;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View mView = v ;
            if(mView == null){
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = vi.inflate(id, null);
            }

            TextView text = (TextView) mView.findViewById(R.id.senitem);

            text.setTextColor(Color.BLACK);
            text.setText( items[position]);
            text.setBackgroundColor(Color.parseColor("#AFD6FF"));

            return mView;
        }

    }
}
