// Stand-in for the event bus library's ThreadMode: the thread a subscriber is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** The main looper (at once if the post is already on it). */
    MAIN,
    /** A pool thread. */
    ASYNC,
    /** The posting thread. */
    POST
}
