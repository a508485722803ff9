/*
 * Lists the stored devices of one type, opens a device's detail screen on tap, deletes one after a
 * long-press confirmation, and adds one through the search screen. onResume reloads AllSmardos
 * from SmardoTypeDB and rebuilds the adapter and listeners each time, so changes from DetailVC or
 * searchTUTKdev show on return. thisSmardo is the record handed to DetailVC: either a tapped row
 * or a record filled from a UUID the search returned.
 */
package spm285.apower.sensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import stt.spm285.apower.R;

public class smardlistVC extends Activity {
    private Button rightbtn;
    private Button backbtn;
    private LayoutInflater inflater;
    private TextView thisTilte;
    private ListView thislist;
    private List<SmardoTypeField> AllSmardos;
    /**
     * This static type filters the SQL query.
     */
    public static int smardotype=1;
    SmardoTypeField thisSmardo;
    int selectpos ;
    String sqlstr;
    searchTUTKdevAdapter adapter;
    SmardoTypeDB getDBs;

    @Override
    public void onCreate(Bundle savedInstanceState) {//initial create
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addsmardo);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing extra, as when sensor_list opens this screen, gives 1.
        smardotype=Integer.valueOf( getIntent().getIntExtra("smardotype",1));
        System.out.printf("smardolistVC: smardotype: %d \n", smardotype);
        thisSmardo=new SmardoTypeField();
    }
   @Override
    public void onResume() {
        super.onResume();
        InitSmardotypesFromDB();
       GetViewItemID();
       SetViewItemAdapter();
       SetViewItemListener();
    }


    void InitSmardotypesFromDB()
    {
        if(AllSmardos!=null)
        {
            AllSmardos.clear();
        }

        // smardotype is quoted as text, so type 1 matches SmardoType '1', the value
        // SmardoTypeField's initializer stores. Rows come in descending DevName order.
        sqlstr=String.format("SELECT * FROM  SmardoTypesDB WHERE SmardoType='%d' ORDER BY DevName DESC",smardotype);
        getDBs=new SmardoTypeDB();
        // LoadSmardoTypeDB runs before the query, the same order searchTUTKdev uses before
        // inserting.
        SmardoTypeDB.LoadSmardoTypeDB();
        AllSmardos= getDBs.getAllSmardoTypesDatabySQLstr(sqlstr);

    }
    void GetViewItemID()
    {
        rightbtn=(Button)findViewById(R.id.Rightbtn);
        backbtn=(Button)findViewById(R.id.Backbtn);
        thisTilte=(TextView)findViewById(R.id.Title);
        thislist=(ListView)findViewById(R.id.addsmardoLView);
    }
    void SetViewItemAdapter(){

        // The adapter wraps AllSmardos itself, so removing from that list and notifying the
        // adapter updates the rows.
        adapter   = new searchTUTKdevAdapter(this , AllSmardos);

        thislist.setAdapter(adapter);
        thislist.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press is consumed, so the click listener does not also open the device.
                selectpos = position;
                initdialog();
                return true;
            }
        });

        thislist.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The tapped record becomes thisSmardo, which GotoSmardoDetail sends.
                thisSmardo = AllSmardos.get(position);
                GotoSmardoDetail();
            }
        });
    }
    /**
     * Request code 2 opens the search screen, whose RESULT_OK reply carries SrchUUID.
     */
    View.OnClickListener righbtnOnClick=new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(v.getContext(), searchTUTKdev.class);
            startActivityForResult(intent, 2);
        }
    };

    View.OnClickListener backbtnOnClick=new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    void SetViewItemListener(){
        rightbtn.setOnClickListener(righbtnOnClick);
        backbtn.setOnClickListener(backbtnOnClick);

        thisTilte.setText(getResources().getString(R.string.list));
        // 0xf0f0f0 has a zero alpha byte, so this background is transparent.
        rightbtn.setBackgroundColor(0xf0f0f0);
        rightbtn.setText(getResources().getString(R.string.add));
    }
    /**
     * Sends thisSmardo as the Serializable "Asmardo" extra with request code 0.
     */
    void GotoSmardoDetail( ) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DetailVC.class);
        intent.putExtra("Asmardo", thisSmardo);
        startActivityForResult(intent, 0);
    }
    //onActivityResult request code 是你自己設定的fixed值
    //result code 是sub activity用來sendIntent 給main 的值
    //  main activity需要responce request code，sub activity需要參考result code
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply is read for SrchUUID, whatever the request code. The record takes
        // that UUID and the initializer's defaults, then this list's type and its own DevName,
        // before the detail screen opens.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String SrchUUID = data.getExtras().getString("SrchUUID");
            thisSmardo.SmardoTypeField(SrchUUID,  "By QRCODE", "XX");
            thisSmardo.DevName="<Unknown Device Name>";
            thisSmardo.SmardoType=String.valueOf(smardotype);
            GotoSmardoDetail();
        }
    }


    /**
     * Builds a remove-or-cancel dialog for the row at selectpos, which the long-press listener set
     * just before.
     */
    public void initdialog(){
        AlertDialog.Builder builder0 = new AlertDialog.Builder(smardlistVC.this)
                .setTitle( getResources().getString(R.string.removedev))
                .setMessage(getResources().getString(R.string.devdelmsg))
                .setPositiveButton(getResources().getString(R.string.removedev), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                   // Deletes from the database first, then from AllSmardos. Notifying the adapter
                   // removes the row without reloading from the database.
                   SmardoTypeField  r=AllSmardos.get(selectpos);
                   SmardoTypeDB.DelSmardoTypesDB(r);
                   AllSmardos.remove(selectpos);
                   adapter.notifyDataSetChanged();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog tempDialog = builder0.create();
        tempDialog.show();
    }
}
