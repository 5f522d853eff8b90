/*
 * Runs a KstFutureTask as the thread body with a timeout around it. run posts a watchdog to the
 * given handler with a delay of sleeptime, runs the task through Thread.run, and removes the
 * watchdog once the task returns, so it fires only if the task body outlasts sleeptime.
 */
package com.torretix.main.task;

import android.os.Handler;
import android.util.Log;

import com.torretix.main.util.LogUtil;

/**
 * 线程中的一个任务,包含相关信息,其中包含异步获取数据时的回调
 */
public class KstThread extends Thread {

    private volatile TaskItem item;
    private Handler handler;
    /**
     * Milliseconds; the default of 40000 gives a 40-second timeout.
     */
    private long sleeptime=40000;
    private TimeOutCallback timeoutCallBack=null;

    public KstThread(TaskItem item, Handler hander){
        super(new KstFutureTask(item,hander));
        this.item=item;
        this.handler=hander;
    }

    public KstThread(TaskItem item, Handler hander, long sleeptime, TimeOutCallback timeoutCallBack ){
        super(new KstFutureTask(item,hander));
        this.item=item;
        this.handler=hander;
        this.sleeptime=sleeptime;
        this.timeoutCallBack=timeoutCallBack;
    }


    @Override
    public void run(){
        try {
            LogUtil.e("super准备执行"+this.getName());
            // Captured now, so the watchdog still sees the item after the item field is cleared.
            final TaskItem task=item;
            final Runnable run=new Runnable(){
                @Override
                public void run() {
                    LogUtil.e("item.isRuned====" +task.isRuned()+"   "+getName());
                    // Interrupt only flags the thread and breaks blocking calls; code that ignores
                    // it keeps running. The callback below fires whether or not the item was run.
                    if(!task.isRuned()){
                        KstThread.this.interrupt();
                    }
                    if(timeoutCallBack!=null) timeoutCallBack.execute();
                    item=null;
                }
            };
            if(handler!=null) handler.postDelayed(run,sleeptime);

            super.run();
            if(handler!=null) handler.removeCallbacks(run);
            item=null;
            LogUtil.e("super执行完成."+this.getName());
        }catch(Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 超时处理时的回调
     */
    public interface TimeOutCallback {
        void execute();
    }

}
