/*
 * Runs one task item on a worker thread like KstFutureTask, but the item holds its owner weakly,
 * and both the fetch and the delivery are skipped once that owner has been collected. run prepares
 * a Looper, posts the fetch onto it and loops until the fetch quits it. The fetch then hands the
 * result to MyRunablue, either directly or through the caller's handler. The listener, result and
 * hander fields are shared by both steps.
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
 * 执行过程Looper在线程中需要进行相应的处理,目前在此处已经做了释放,试着不要在外面再调用其它释放处理
 */
public class KstFutureTaskO implements Runnable{

    private KstFutureTaskO(){}

    private TaskListener listener ;
    private TaskItemO taskItem=null;
    private Handler hander;
    private Object result;

    public KstFutureTaskO(TaskItemO taskItem, Handler hander){
        this.taskItem=taskItem;
        this.hander=hander;
    }

    @Override
    public void run() {

            try {
                // A second prepare on a thread that already owns a Looper throws, and the catch
                // below only logs it.
                Looper.prepare();
                final Handler handler = new WeakHandlerO(new Random().nextInt());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskItem == null) {
                            Looper.myLooper().quit();
                            return;
                        }
                        // Checked before the fetch so that a collected owner costs no work;
                        // quitting here ends the loop and leaves the item unmarked.
                        if (taskItem.getWeakRefObject() == null) {
                            LogUtil.e("已回收" + taskItem + " > " + this);
                            Looper.myLooper().quit();
                            return;
                        }
                        // Overwrites any listener given through setListener, since the item's
                        // listener is the one both steps use.
                        listener = taskItem.getListener();
                        LogUtil.e("listener=" + listener + " hander=" + hander);
                        if (listener != null) {
                            // getList or getObject fill result; for a plain TaskListener only get
                            // is called, so result stays null on a fresh task and update takes no
                            // argument.
                            if (listener instanceof TaskListListener) {
                                result = ((TaskListListener) listener).getList();
                            } else if (listener instanceof TaskObjectListener) {
                                result = ((TaskObjectListener) listener).getObject();
                            } else {
                                listener.get();
                            }
                            LogUtil.e("result====" + result);
                            boolean isNewHandler = false;
                            if (hander == null) {
                                isNewHandler = true;
                                hander = new WeakHandlerO(new Random().nextInt());
                                LogUtil.e("===hander=====" + hander);
                            }
                            if (isNewHandler) {
                                // This looper quits right below, so delivery runs here on this thread.
                                new MyRunablue(isNewHandler).run();
                            } else {
                                // update then runs on the caller handler's thread, independent of
                                // this worker's looper.
                                hander.post(new MyRunablue(isNewHandler));
                            }
                        }
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            } catch (Exception e) {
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
            // Checked again because a posted delivery may run after the fetch, once the owner is
            // gone; a skip here also leaves the item unmarked.
            if(taskItem.getWeakRefObject()==null){
                LogUtil.e("已回收"+taskItem+" > "+this);
                return;
            }
                if(listener!=null){
                    if(listener instanceof TaskListListener) {
                        ((TaskListListener) listener).update((List) result);
                    }else if(listener instanceof TaskObjectListener) {
                        ((TaskObjectListener) listener).update(result);
                    }else{
                        listener.update();
                    }
                }
                // Set only after update returns, so a throwing update leaves the item unmarked.
                taskItem.setRuned(true);
                // Only a handler made inside run is cleared and set back to null; a caller's
                // handler keeps its queue.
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

    public TaskItemO getTaskItem() {
        return taskItem;
    }

    public void setTaskItem(TaskItemO taskItem) {
        this.taskItem = taskItem;
    }
}
