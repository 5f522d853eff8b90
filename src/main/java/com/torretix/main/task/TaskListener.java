package com.torretix.main.task;

/**  任务查询回调处理
 * 任务<1>:getObject  update(Object Object)
 * 任务<2>:getList  update(List list)
 * 任务<3>:其它情况 get   update
 */
public class TaskListener {

    /**
     * Default no-ops, so subclasses override only the hooks they need.
     */
    public void update(){};

    public void get(){};

    public void onProgressUpdate(Integer... progress){}

}
