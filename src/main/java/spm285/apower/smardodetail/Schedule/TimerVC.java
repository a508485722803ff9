/*
 * Runs a countdown timer for the device in DetailVC.thisSmardo, sending start and stop commands
 * through DetailVC.m_commApis while counting down on screen. onCreate shows a progress dialog and
 * asks the device for its timer status. TimerHandler gets the replies, and a type 6 reply with
 * TimerRun set resumes the countdown from the device's remaining seconds. The start button toggles
 * between start and cancel, and the pause button toggles between pause and resume. A
 * java.util.Timer ticks once a second and posts to countdownHandler, which runs updateTime. The
 * fields remainingSeconds, Runtimer, isPause and timer are shared by every path, and TimerOut
 * resets them.
 */
package spm285.apower.smardodetail.Schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class TimerVC extends Activity implements View.OnClickListener {
    private Button rightbtn,backbtn;
    Button startBtn,pauseBtn;
    private TextView thisTilte;
    TextView TimeText;
    Typeface font,font2,font3;
    ImageView img;
    TimePicker TimerPicker;
    ProgressDialog psDialog;

    /**
     * Seconds left in the countdown. updateTime lowers it once per tick, and it is sent to the
     * device on start and resume. Starts from the picker add one second, because StarCntDWUI's
     * first updateTime subtracts one at once.
     */
    Integer remainingSeconds ;
    /**
     * True while a countdown is running. startCountDown only schedules a Timer while this is
     * false, so callers set it to true after starting.
     */
    boolean Runtimer=false;
    boolean isPause=false;
    /**
     * The local tick source. It is null when no countdown is scheduled, and back, pause and
     * TimerOut cancel it.
     */
    Timer timer;
    Handler countdownHandler;

    TimerHandler timerHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_timer);
        GetViewItemID();
        SetViewItemListener();
        timerHandler = new TimerHandler();
        // The dialog stays up until TimerHandler receives its first message, which dismisses it.
        psDialog = ProgressDialog.show(TimerVC.this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));
        // Queries the device's timer. If it is already running, the reply restores the countdown
        // instead of leaving the picker shown.
        StringBuilder PacketID = DetailVC.m_commApis.GetTimerStatus(DetailVC.thisSmardo);
        DetailVC.m_commApis.AfterSendTimerCmd(timerHandler, PacketID, 1);
        checkonoff();
    }

    void GetViewItemID() {
        font=Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
        font2=Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Bold.otf");
        font3=Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Light.otf");
        //實體物件ID連結
        rightbtn = (Button)findViewById(R.id.Rightbtn);
        backbtn=(Button)findViewById(R.id.Backbtn);
        thisTilte=(TextView)findViewById(R.id.Title);
        thisTilte.setText("Timer");
        rightbtn.setBackgroundColor(0x00f0f0f0);
        rightbtn.setText("");

        startBtn=(Button)findViewById(R.id.startbtn);
        pauseBtn=(Button)findViewById(R.id.pausebtn);
        pauseBtn.setEnabled(false);
        img=(ImageView)findViewById(R.id.imageView);
        TimeText=(TextView)findViewById(R.id.TimerTxt);
        TimerPicker=(TimePicker)findViewById(R.id.timePicker);

        TimerPicker.setIs24HourView(true);
        TimerPicker.setCurrentHour(0);
        TimerPicker.setCurrentMinute(1);
        //字型設定
        thisTilte.setTypeface(font);
        rightbtn.setTypeface(font);
        startBtn.setTypeface(font2);
        pauseBtn.setTypeface(font2);

        TimeText.setTypeface(font3);
        // 設置返回鈕樣式
        backbtn.setBackgroundResource(R.drawable.btn_back);
        backbtn.setText("");
    }
    void SetViewItemListener()
    {
        backbtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.Backbtn:
                // Cancelling stops the Timer thread from posting ticks after the activity
                // finishes.
                if(null != timer)
                {
                    timer.cancel();
                }
                finish();
                break;
            case R.id.startbtn:
                // On a power strip the master switch (s1PlugSW) must be on before the timer can
                // toggle. Other device types toggle at once.
                if(Integer.valueOf(DetailVC.thisSmardo.SmardoType)==Constant.SmardoType_PowerStrip)
                { if(!DetailVC.thisSmardo.s1PlugSW())//如果主電源沒開，則無法Timer開關
                    {
                        Toast thistoast=Toast.makeText(TimerVC.this,"Master must turn on first", Toast.LENGTH_LONG);
                        thistoast.show();
                    }
                    else
                    {
                        // Pressing again while running acts as Cancel: it stops the device first,
                        // then TimerOut returns the screen to the picker.
                        if(Runtimer)
                        {
                            Runtimer=false;
                            SendStopTimer();
                            TimerOut();
                        }
                        else
                        {
                            // Example: a picker value of 0:01 gives 0+60+1=61. StarCntDWUI's
                            // updateTime lowers it to 60 and shows 00:01:00, so SendStartTimer
                            // sends 60. A value of 00:00 gives 1, which updateTime drops to 0, and
                            // TimerOut ends it.
                            remainingSeconds=TimerPicker.getCurrentHour()*60*60+TimerPicker.getCurrentMinute()*60+1;
                            StarCntDWUI();
                            SendStartTimer();
                            Runtimer=remainingSeconds!=0; // a start at 00:00 ended in StarCntDWUI
                        }
                    }
                }
                else//其他SMRD直接開關
                {
                    if(Runtimer)
                    {
                        Runtimer=false;
                        SendStopTimer();
                        TimerOut();
                    }
                    else
                    {
                        remainingSeconds=TimerPicker.getCurrentHour()*60*60+TimerPicker.getCurrentMinute()*60+1;
                        StarCntDWUI();
                        SendStartTimer();
                        Runtimer=remainingSeconds!=0;
                    }
                }
                break;
            case R.id.pausebtn:
                // Pausing stops both the device and the local tick but keeps remainingSeconds, so
                // resume continues from the value shown.
                if(!isPause)
                {
                    SendStopTimer();
                    isPause=true;
                    if(null != timer)
                    {
                        timer.cancel();
                        timer=null;
                    }
                    pauseBtn.setText(getResources().getString(R.string.schtimer_resume));
                    img.setImageResource(R.drawable.btn_master_off);
                    Runtimer = false;
                    // Start stays disabled while paused, so Cancel cannot be pressed in that
                    // state.
                    startBtn.setEnabled(false);
                    startBtn.setTextColor(Color.parseColor("#eb1a1a"));
                }
                else
                {
                    SendStartTimer();
                    isPause=false;
                    // Runtimer is still false from the pause, so startCountDown passes its guard
                    // and schedules a new Timer. Runtimer becomes true only after that.
                    startCountDown();
                    pauseBtn.setText(getResources().getString(R.string.schtimer_pause));
                    img.setImageResource(R.drawable.btn_master_on);
                    Runtimer = true;
                    startBtn.setEnabled(true);
                    startBtn.setTextColor(Color.parseColor("#eb1a1a"));
                }
                break;
            default:
                break;

        }
    }//onclick end

    void SendStopTimer()
    {
        StringBuilder PacketID = DetailVC.m_commApis.SendStopTimer(DetailVC.thisSmardo);
        DetailVC.m_commApis.AfterSendTimerCmd(timerHandler, PacketID, 1);
    }
    /**
     * Sends the current remainingSeconds, so it must run after that value is set or decremented.
     */
    void SendStartTimer()
    {
        StringBuilder PacketID = DetailVC.m_commApis.SendStartTimer(DetailVC.thisSmardo, remainingSeconds);
        DetailVC.m_commApis.AfterSendTimerCmd(timerHandler, PacketID, 1);
    }
    void startCountDown()
    {
        if(!Runtimer) {
            // The Handler binds to the calling thread. That is onClick or TimerHandler, both on
            // the main thread, so updateTime may touch views.
            countdownHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1)
                        updateTime();
                }
            };

            timer = new Timer();
            // The first tick comes after one second, then one every second after that.
            timer.schedule(new updateTimer(), 1000, 1000);
        }
    }
    void updateTime()
    {
        // Decrements, then formats the result. For example, 3725 gives 3725%60=5, 3725/60%60=2 and
        // 3725/3600=1, which shows 01:02:05.
        remainingSeconds--;
        Integer seconds = remainingSeconds%60;
        Integer minutes = remainingSeconds/60%60;
        Integer hours = remainingSeconds/3600%24;

        TimeText.setText( String.format("%02d:%02d:%02d", hours, minutes, seconds));

        // At zero TimerOut cancels the Timer, so no further ticks arrive.
        if(remainingSeconds==0)
            TimerOut();
    }
    /**
     * Returns the screen to picker mode and clears both the running and paused flags. A start at
     * 00:00 ends here before any Timer was scheduled.
     */
    void TimerOut()//雙螢幕切換 timer cntdw timeout時
    {

        Runtimer = false;
        if(timer!=null)
            timer.cancel();
        timer=null;
        isPause=false;

        TimerPicker.setVisibility(View.VISIBLE);
        TimeText.setVisibility(View.INVISIBLE);

        startBtn.setTextColor(Color.parseColor("#40b3e2"));
        startBtn.setText("Start");
        pauseBtn.setText("Pause");
        pauseBtn.setTextColor(Color.parseColor("#cccccc"));
        pauseBtn.setEnabled(false);
        img.setImageResource(R.drawable.btn_master_off);
    }
    void StarCntDWUI()//timer cntdw事件發生後UI設置
    {
        // Shows the time at once and subtracts one second, which uses up the extra second that
        // picker starts add.
        updateTime();
        // A countdown that ended in updateTime (a start at 00:00) stays in picker mode.
        if(remainingSeconds==0)
            return;
        startCountDown();

        TimerPicker.setVisibility(View.INVISIBLE); //將TimePicker元件隱藏
        TimeText.setVisibility(View.VISIBLE);   //將TextView顯示出來

        startBtn.setTextColor(Color.parseColor("#eb1a1a"));
        startBtn.setText("Cancel");
        pauseBtn.setTextColor(Color.parseColor("#cccccc"));
        pauseBtn.setEnabled(true);
        img.setImageResource(R.drawable.btn_master_on);
    }
    /**
     * Sets the icon from the device's relay state, comparing PlugSW with Relay_ON.
     */
    public void checkonoff(){
        if(Integer.valueOf(DetailVC.thisSmardo.PlugSW)==Constant.Relay_ON)
            img.setImageResource(R.drawable.btn_master_on);
        else
            img.setImageResource(R.drawable.btn_master_off);
    }
    class updateTimer extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts what=1 to countdownHandler
            // and does not touch views.
            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        }//run
    }//updateTimer
    /**
     * Receives the replies to timer commands. strMsg is always empty, so the null check passes and
     * every message dismisses the progress dialog. Only type 6 with TimerRun set changes the
     * countdown.
     */
    public class TimerHandler extends Handler{//接收Timer狀態
        private String strMsg = "";

        @Override
        public void handleMessage(Message msg){
            TimerupdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }//handleMessage

        void TimerupdateMsg(String strMsg, int nMsgType)
        {
            if (null != strMsg)
            {
                switch(nMsgType)
                {
                    case 6:
                    {
                        if(DetailVC.m_commApis.TimerRun) {
                            // Takes the device's remaining seconds. If a countdown is already
                            // running, Runtimer is true and startCountDown schedules no second
                            // Timer.
                            remainingSeconds = DetailVC.m_commApis.GetTi;
                            StarCntDWUI();
                            Runtimer=true;
                        }
                    }
                    break;
                    default:
                        break;
                }

                if(null != psDialog)
                    psDialog.dismiss();//讓Progress dialog結束顯示
            }
        }//TimerupdateMsg
    }

}
