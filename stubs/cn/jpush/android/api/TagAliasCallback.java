// Stand-in for the push SDK's TagAliasCallback: the answer to JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 = success. */
    void gotResult(int code, String alias, Set<String> tags);
}
