/*
 * Draws a splash screen that fades the splash bitmap from opaque to transparent over a black
 * background, then calls the activity's gotomain. The fade runs on its own thread, which locks the
 * surface, draws a frame and sleeps sleepSpan milliseconds between frames.
 */
package spm285.apower;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import stt.spm285.apower.R;

/**
 * WrongCall is suppressed because the fade thread calls onDraw directly on a locked canvas.
 */
@SuppressLint("WrongCall")
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Welcome activity;
	Paint paint;
	int screenWidth;
	int screenHeight;
	int currentX;
	int currentY;
	int currentAlpha=0;
	int sleepSpan = 50;

	Bitmap[] logos=new Bitmap[1];

	Bitmap currentLogo;

	public MySurfaceView(Welcome activity)
	{
		super(activity);
		this.activity=activity;
		this.getHolder().addCallback(this);
		paint=new Paint();
		paint.setAntiAlias(true);
		// Screen size is read once from Welcome's static fields, so those fields must be set
		// before this view is built.
		screenWidth=Welcome.currentX;
		screenHeight=Welcome.currentY;

		logos[0]=BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash);
		
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

		if(currentLogo!=null)
		{
			paint.setAlpha(currentAlpha);
			canvas.drawBitmap(currentLogo, currentX, currentY, paint);
		}


	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	boolean fading; // the splash fades once, even when its surface is made again

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(fading) return;
		fading=true;
		new Thread()
		{
			public void run()
			{
				for(Bitmap bm:logos)
				{
					currentLogo=bm;
					// Centres the bitmap by subtracting half its size from the screen centre.
					currentX=screenWidth/2-bm.getWidth()/2;
					currentY=screenHeight/2-bm.getHeight()/2;

					// Alpha runs 255, 245, …, 5, then -5, which is clamped to 0: 27 frames, each
					// at least 50 ms, so about 1.35 s in all.
					for(int i=255;i>-10;i-=10)
					{
						currentAlpha=i;
						if(currentAlpha<0) currentAlpha=0;
						SurfaceHolder myholder=MySurfaceView.this.getHolder();
						// If the surface is not ready, lockCanvas can return null. onDraw then
						// throws, the catch prints the exception, and the finally block skips the
						// unlock.
						Canvas canvas=myholder.lockCanvas();
						try
						{
							synchronized(myholder)
							{
								onDraw(canvas);
							}

						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if(canvas!=null)
							{
								myholder.unlockCanvasAndPost(canvas);
							}
						}

						try{
							Thread.sleep(sleepSpan);
						}catch(Exception e){
							e.printStackTrace();
						}

					}
				}

				activity.gotomain();
			}

			
			
		}.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
