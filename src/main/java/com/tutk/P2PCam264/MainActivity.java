/*
 * Keeps the device table and the on-screen camera list in step. The add button inserts a row built
 * from the three form fields and then rereads the table, and loadCameras rebuilds the adapter from
 * scratch each time. The static DeviceList and CameraList are shared with other screens, and
 * LiveViewActivity looks its camera up in CameraList. The dashboard button starts dashboard_test
 * with a SmardoTypeField record as the "Asmardo" extra.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import spm285.apower.sensor.SmardoTypeField;
import stt.spm285.apower.R;

/**
 * The camera screen that the add-device menu opens: it lists the cameras of the camera DB, adds
 * one by name, UID and password, and opens the camera dashboard with its device record.
 */
public class MainActivity extends Activity {
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	/**
	 * Static, so it outlives this activity; LiveViewActivity finds its camera here by UUID.
	 */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	ArrayAdapter<String> cameras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);
		cameras = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.camera_list)).setAdapter(cameras);
		loadCameras();
		findViewById(R.id.camera_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No field is checked, so empty inputs are stored as empty strings and still add a
				// row. Columns not put here, such as dev_pwd and snapshot, stay NULL.
				ContentValues row = new ContentValues();
				row.put("dev_nickname", ((EditText) findViewById(R.id.camera_name)).getText().toString());
				row.put("dev_uid", ((EditText) findViewById(R.id.camera_uid)).getText().toString());
				row.put("view_acc", "admin");
				row.put("view_pwd", ((EditText) findViewById(R.id.camera_pwd)).getText().toString());
				row.put("camera_channel", 0);
				SQLiteDatabase db = new DatabaseManager(MainActivity.this).getWritableDatabase();
				db.insert("device", null, row);
				db.close();
				loadCameras();
			}
		});
		findViewById(R.id.camera_dashboard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dashboard's plug and sensor tiles read their data into this record.
				SmardoTypeField record = new SmardoTypeField();
				record.SmardoTypeField("CU4NH1MYUGA6HH9WS8ZJ", "", "0");
				startActivity(new Intent(MainActivity.this, dashboard_test.class).putExtra("Asmardo", record));
			}
		});
	}

	void loadCameras() {
		cameras.clear();
		SQLiteDatabase db = new DatabaseManager(this).getReadableDatabase();
		// Ordering by _id lists cameras in insertion order, and each row is the nickname, two
		// spaces and the UID.
		Cursor cursor = db.query("device", new String[] { "dev_nickname", "dev_uid" }, null, null, null, null, "_id");
		while (cursor.moveToNext())
			cameras.add(cursor.getString(0) + "  " + cursor.getString(1));
		cursor.close();
		db.close();
	}
}
