/*
 * A worker thread that takes Bundle events from a shared list in FIFO order and runs each through
 * the subclass's threadProc on this thread. addEvent may be called from any thread; it appends an
 * event and wakes the run loop. The list's own monitor guards both sides.
 */
package com.lanlevio.scc.util;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ThreadExt extends Thread
{
	public static final String ACTION = "ACTION";
	private List<Bundle> listEvent = new ArrayList<Bundle>();
	private boolean canExit = false;
	@Override
	public void run() 
	{
		super.run();
		
		Bundle event;
		
		while(!canExit)
		{
			//等待事件
			synchronized (listEvent) 
			{
				// A loop rather than an if, so a wake-up with an empty list waits again. An
				// interrupt is only printed, and waiting continues.
				while(listEvent.size() == 0)
				{
					try {
						Log.i("thread", "线程等待");
						listEvent.wait();
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}			
			}
			
			synchronized (listEvent) 
			{
				Log.i("thread", "获取第一个事件");
				// Only run removes events, so the list cannot have emptied between the two
				// synchronized blocks.
				event = listEvent.remove(0);
			}
			
			// A null Bundle given to addEvent is removed and skipped.
			if(event != null)
			{
				threadProc(event);
			}
		
		}
		
	}
	
	public abstract void threadProc(Bundle event);
	
	public void addEvent(Bundle event)
	{
		synchronized (listEvent) 
		{
			Log.i("thread", "唤醒线程");			
			listEvent.add(event);
			listEvent.size();
			listEvent.notifyAll();
		}
	}
}
