/*
 * Listener form whose fetch returns one object, which delivery passes back to update.
 */
package com.torretix.main.task;

public abstract class TaskObjectListener extends TaskListener {

    public abstract <T> T getObject();

    public abstract <T> void update(T t);

}
