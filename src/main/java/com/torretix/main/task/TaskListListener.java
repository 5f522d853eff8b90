/*
 * Listener form whose fetch returns a list, which delivery then passes to update.
 */
package com.torretix.main.task;

import java.util.List;

public abstract class TaskListListener extends TaskListener{

    public abstract List<?> getList();

    public abstract void update(List<?> list);

}
