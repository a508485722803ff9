/*
 * Finds devices on the local network by broadcasting a UDP query and listing the address of every
 * host that answers; tapping an address opens MainActivity for it. The search button calls
 * BondPort, which binds the shared static DATA_SOCKET and then starts two threads on it, one that
 * sends the query and one that keeps receiving replies. Both threads report through
 * processHandler: what=1 adds a sender address to G750list, and what=2 shows an error text. Each
 * new search, and onDestroy, closes the earlier socket, and that is what ends the old receive
 * loop.
 */
package com.network.g750;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import stt.spm285.apower.R;

public class g750scan extends Activity {

	private Button btndo;
	private ListView getlist;
	private Button btnRefresh;
	private Button back;
	private TextView txtshow;
	ArrayAdapter<String> G750list;
	/**
	 * Static, so a single socket is shared by every instance of this screen and stays open between
	 * searches until something closes it.
	 */
	public static DatagramSocket DATA_SOCKET = null;// DatagramSocket object to use in network communication

	String getstr;
	/**
	 * Local port to bind; 0 lets the system pick a free port. It is static and BondPort raises it
	 * on each failure, so a raised value carries over to later searches.
	 */
	private static int PORT = 0;// 外部IP連線PORT設定
	// Menu setting menu
	private static final int OPT_about = Menu.FIRST;
	private static final int OPT_exit = Menu.FIRST + 1;
	String exceptionstr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g750_searchtutkdev);

		btndo = (Button) findViewById(R.id.srchbyNetbtn);
		btndo.setOnClickListener(btndolistener);
		getlist = (ListView) findViewById(R.id.srchtutksmardoLView);
		getlist.setOnItemClickListener(listlistener);

		getlist.setOnItemLongClickListener(longlist);

		// Backs the list, with one string per responding address, kept unique by processHandler.
		G750list = new ArrayAdapter<String>(g750scan.this, android.R.layout.simple_dropdown_item_1line);
		getlist.setAdapter(G750list);
		btnRefresh = (Button) findViewById(R.id.Rightbtn);
		// Alpha 0 makes the button's background fully transparent.
		btnRefresh.getBackground().setAlpha(0); // 透明

		back = (Button) findViewById(R.id.Backbtn);
		back.setOnClickListener(backlistener);
	}

	private View.OnClickListener btndolistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BondPort(PORT);
		}
	};

	private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The row text is the bare IP address, which MainActivity receives as "scanip" and
			// uses as the URL host.
			String getitem = parent.getItemAtPosition(position).toString();
			Intent intent = new Intent();
			intent.setClass(g750scan.this, MainActivity.class);
			intent.putExtra("scanip", getitem);
			g750scan.this.startActivity(intent);

		}
	};

	private AdapterView.OnItemLongClickListener longlist = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Vibrates for 100 ms as feedback and then asks before clearing; the pressed position
			// is not used, because confirming empties the whole list.
			Vibrator myVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(100);
			AlertDialog.Builder dellist = new AlertDialog.Builder(g750scan.this);
			dellist.setTitle("確認視窗");
			dellist.setMessage("確認刪除?");
			dellist.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清空整個列表
					G750list.clear();
				}
			});
			dellist.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dellist.show();
			// The long press is consumed, so the tap does not also open the setup screen.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		// The search socket and its receive thread go with the screen.
		if (DATA_SOCKET != null)
			DATA_SOCKET.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Selection menu
		menu.add(Menu.NONE, OPT_about, Menu.NONE, "About");
		menu.add(Menu.NONE, OPT_exit, Menu.NONE + 1, "Exit");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case OPT_about:
			AlertDialog.Builder aboutlog = new AlertDialog.Builder(g750scan.this);
			aboutlog.setTitle("about");
			aboutlog.setMessage("V_1.0");
			aboutlog.show();
			break;
		case OPT_exit:
			// 結束app
			int pid = android.os.Process.myPid();
			// Kills this app's own process at once, skipping the normal lifecycle callbacks.
			android.os.Process.killProcess(pid);
			break;
		}
		return false;
	}

	/**
	 * Returns true once a socket is bound and both threads have started. On a SocketException it
	 * moves to the next port and calls itself again: if binding port 0 fails, PORT becomes 1 and
	 * BondPort(1) runs, and so on; once PORT reaches 65535 it stops and returns false. DATA_SOCKET
	 * is assigned before the threads start because both of them read it.
	 */
	public boolean BondPort(int port) {
		boolean bret = true;
		try {
			// 設定port; the socket of an earlier search is closed, which ends its receive thread
			if (DATA_SOCKET != null)
				DATA_SOCKET.close();
			DATA_SOCKET = new DatagramSocket(port);
			searchg750().start();
			receivedata().start();
		} catch (SocketException se) {
			// Port is taken: try the next one
			if (PORT >= 65535)
				bret = false;
			else {
				se.printStackTrace();
				bret = BondPort(++PORT);
			}
		}
		return bret;
	}

	Thread receivedata() {
		return new Thread() {

			public void run() {
				// Only the sender's address is read from each reply, never the payload bytes.
				byte[] receiveByte = new byte[1024];
				// UDP Socket是利用DatagramPacket來存取和讀寫封包內容。
				DatagramPacket dataPacket = new DatagramPacket(receiveByte, receiveByte.length);
				final DatagramSocket socket = DATA_SOCKET; // this search's socket: closing it ends the loop
				while (!socket.isClosed()) {
					try {
						// 讀取封包
						socket.receive(dataPacket);
						if (dataPacket.getLength() > 0) {
							// Sender address without the leading '/'
							String data = dataPacket.getAddress().toString();
							processHandler.sendMessage(processHandler.obtainMessage(1, data.substring(1, data.length())));
						} else {
							processHandler.sendMessage(processHandler.obtainMessage(2, "no data"));
						}
					} catch (IOException ie) {
						// Closing the socket makes receive throw; this check keeps that expected
						// exit from showing up as an error toast.
						if (!socket.isClosed())
							processHandler.sendMessage(processHandler.obtainMessage(2, ie.toString()));
					}
				}
			}
		};
	}

	Thread searchg750() {
		return new Thread() {
			@Override
			public void run() {
				try {
					// The socket needs broadcast enabled before it can send to a broadcast address
					// such as 255.255.255.255.
					DATA_SOCKET.setBroadcast(true);// broadcast
					byte[] data = "STT INFO SEARCH".getBytes();
					// 指定廣播的目標位址 (the setting g750.search points it elsewhere, e.g. at a stand-in router)
					InetSocketAddress netinfo = new InetSocketAddress(System.getProperty("g750.search", "255.255.255.255"), 15500);
					DatagramPacket packet = new DatagramPacket(data, data.length, netinfo);
					DATA_SOCKET.send(packet);
				} catch (SocketException se) {
					processHandler.sendMessage(processHandler.obtainMessage(2, se.toString()));
				} catch (UnknownHostException uhe) {
					processHandler.sendMessage(processHandler.obtainMessage(2, uhe.toString()));
				} catch (IOException ie) {
					processHandler.sendMessage(processHandler.obtainMessage(2, ie.toString()));
				}
			}
		};
	}

	private Handler processHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getstr = msg.obj.toString();
				// 移除之前存在的list再放入
				G750list.remove(getstr);
				G750list.add(getstr);
				getlist.setAdapter(G750list);
				Toast toast = Toast.makeText(g750scan.this, "找到" + G750list.getCount() + "筆", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				getstr = msg.obj.toString();
				Toast.makeText(g750scan.this, getstr, Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
	
	private View.OnClickListener backlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//退出這個界面
			g750scan.this.finish();
		}
	};
}
