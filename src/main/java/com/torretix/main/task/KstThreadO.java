/*
 * Runs a KstFutureTaskO as the thread body with a timeout around it. run posts a watchdog to the
 * given handler after sleeptime milliseconds, default 40000, runs the task through Thread.run and
 * removes the watchdog when the task returns.
 */
package com.torretix.main.task;

import android.os.Handler;
import android.util.Log;

import com.torretix.main.util.LogUtil;

/**
 * 线程中的一个任务,包含相关信息,其中包含异步获取数据时的回调
 * T is not used; it only lets callers write KstThreadO<Owner>.
 */
public class KstThreadO<T> extends Thread {

    private TaskItemO item;
    private Handler handler;
    private long sleeptime=40000;
    private TimeOutCallback timeoutCallBack=null;

    public KstThreadO(TaskItemO item, Handler hander){
        super(new KstFutureTaskO(item,hander));
        this.item=item;
        this.handler=hander;
    }

    public KstThreadO(TaskItemO item, Handler hander, long sleeptime, TimeOutCallback timeoutCallBack ){
        super(new KstFutureTaskO(item,hander));
        this.item=item;
        this.handler=hander;
        this.sleeptime=sleeptime;
        this.timeoutCallBack=timeoutCallBack;
    }


    @Override
    public void run(){
        try {
            LogUtil.e("super准备执行"+this.getName());
            final Runnable run=new Runnable(){
                @Override
                public void run() {
                    // Read at fire time rather than captured: a null item means the task has
                    // already returned and cleared it, so it counts as run and the thread is not
                    // interrupted.
                    final TaskItemO current=item;
                    LogUtil.e("item.isRuned====" +(current==null||current.isRuned())+"   "+getName());
                    if(current!=null&&!current.isRuned()){
                        KstThreadO.this.interrupt();
                    }
                    // The callback fires on every watchdog run, interrupted or not.
                    if(timeoutCallBack!=null) timeoutCallBack.execute();
                    item=null;
                }
            };
            // The watchdog runs on the handler's thread; with no handler there is no timeout at
            // all.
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
