/*
 * Plays a frame animation, then after five seconds or on the first touch closes itself and opens
 * HomeActivity_. A background thread does the waiting, and onTouchEvent wakes it early by
 * notifying the same thread object it waits on.
 */
package com.lanteno.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SplashScreen extends Activity {

	private Thread mSplashThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Splash screen view
		final ImageView imageView = (ImageView) findViewById(R.id.SplashImageView); 

		// Animation
		imageView.setBackgroundResource(R.drawable.splash); 
		// The cast requires the splash drawable to be an AnimationDrawable.
		final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground(); 

		// Add the numbered splash images as animation frames
		for (int i = 0; i < 115; i++) {
			String name = "anime1_"+i;
			// Frames anime1_0 to anime1_114 are appended at 50 ms each, 5750 ms in all; a name
			// with no resource gives id 0, and getDrawable then throws.
			int resID = getResources().getIdentifier(name , "drawable", "com.lanteno.app");
			Drawable resIdDrawable = getResources().getDrawable(resID);
			frameAnimation.addFrame(resIdDrawable, 50); 
		}

		// Start animation
		imageView.post(new Runnable() {
			public void run() {
				frameAnimation.start();
			}
		});   

		// The thread to wait for splash screen events
		final SplashScreen screen = this;
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized(this) {
						wait(5000);
					}
				}
				catch(InterruptedException ex) {
					// onDestroy interrupts the wait: the splash was left, so nothing opens.
					return;
				}

				finish();

				// Run next activity
				Intent intent = new Intent();
				// Uses screen because inside the thread, this refers to the thread.
				intent.setClass(screen, HomeActivity_.class);
				startActivity(intent);
			}
		};

		mSplashThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			synchronized(mSplashThread){
				mSplashThread.notifyAll();
			}
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		mSplashThread.interrupt();
		super.onDestroy();
	}

}
