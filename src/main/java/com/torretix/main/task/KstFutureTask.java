/*
 * Runs one task item on a worker thread in two steps: a fetch through the item's listener, then
 * delivery of the result to that listener. run prepares a Looper, posts the fetch onto it and
 * loops until the fetch quits it. The fetch and the delivery share the listener, result and hander
 * fields.
 */
package com.torretix.main.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.LogUtil;

import java.util.List;
import java.util.Random;

/**
 * 线程池中任务的单个任务
 * 结果的获取得到监听回调
 * 执行过程Looper在线程中需要进行相应的处理
 */
public class KstFutureTask implements Runnable{

    private KstFutureTask(){}

    private TaskListener listener ;
    private TaskItem taskItem=null;
    private Handler hander;
    private Object result;

    public KstFutureTask(TaskItem taskItem, Handler hander){
        this.taskItem=taskItem;
        this.hander=hander;
    }

    @Override
    public void run() {
        try {
            // Throws if this thread already has a Looper; the catch below then only logs it.
            Looper.prepare();
            final Handler handler=new WeakHandlerO(new Random().nextInt());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(taskItem==null){
                        Looper.myLooper().quit();
                        return;
                    }
                    // Replaced from the item on every run, so a listener set through setListener
                    // beforehand does not survive.
                    listener=taskItem.getListener();
                    LogUtil.e("listener="+listener+" hander="+hander);
                    if(listener!=null){
                        // The subtype picks the fetch: getList or getObject fill result, while a
                        // plain TaskListener only has get called and result keeps its prior value.
                        if(listener instanceof TaskListListener){
                            result=((TaskListListener)listener).getList();
                        }else if(listener instanceof TaskObjectListener){
                            result=((TaskObjectListener)listener).getObject();
                        }else{
                            listener.get();
                        }
                        LogUtil.e("result===="+result);
                        boolean isNewHandler=false;
                        if(hander==null){
                            isNewHandler=true;
                            hander=new WeakHandlerO(new Random().nextInt());
                            LogUtil.e("===hander====="+hander);
                        }
                        // With no caller handler, delivery runs synchronously on this worker
                        // thread before the looper quits; otherwise it is posted and update runs
                        // on the caller handler's thread.
                        if(isNewHandler){
                            new MyRunablue(true).run();
                        }else{
                            hander.post(new MyRunablue(false));
                        }
                    }
                    // A null listener reaches this point with no delivery, so the item is never
                    // marked as run.
                    Looper.myLooper().quit();
                }
            });
            Looper.loop();
        }catch(Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    class MyRunablue implements Runnable {
        private boolean isNewHandler;

        private MyRunablue(){}
        private MyRunablue(boolean isNewH){
            this.isNewHandler=isNewH;
        }
        @Override
        public void run() {
                if(listener!=null){
                    if(listener instanceof TaskListListener) {
                        ((TaskListListener) listener).update((List) result);
                    }else if(listener instanceof TaskObjectListener) {
                        ((TaskObjectListener) listener).update(result);
                    }else{
                        listener.update();
                    }
                }
                // KstThread's timeout checks this mark before it decides to interrupt the worker
                // thread.
                taskItem.setRuned(true);
                // Only a handler made inside run is cleared and reset, so a caller's handler keeps
                // its queued messages.
                if(isNewHandler){
                    hander.removeCallbacksAndMessages(null);
                    hander=null;
                }
            LogUtil.ee("执行结果:::isNewHandler="+isNewHandler);
        }

        public boolean isNewHandler() {
            return isNewHandler;
        }

        public void setNewHandler(boolean isNewHandler) {
            this.isNewHandler = isNewHandler;
        }
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public TaskItem getTaskItem() {
        return taskItem;
    }

    public void setTaskItem(TaskItem taskItem) {
        this.taskItem = taskItem;
    }
}
