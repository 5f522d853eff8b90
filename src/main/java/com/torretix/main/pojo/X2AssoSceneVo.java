/*
 * Describes one channel bound to a scene: the channel id, its current status and the commands
 * bound to that channel.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * 场景绑定的实体
 */
public class X2AssoSceneVo {

    //通道id
    private int channelid;
    //当前状态
    private int status;
    //通道绑定的命令列表
    private List<X2CommandVo> commandlist;

    public int getChannelid() {
        return channelid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * When the field is null, returns a new empty ArrayList that is not stored, so items added to
     * it are lost; to keep commands, build a list and pass it to setCommandlist.
     */
    public List<X2CommandVo> getCommandlist() {
        return commandlist == null ? new ArrayList<X2CommandVo>() : commandlist;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCommandlist(List<X2CommandVo> commandlist) {
        this.commandlist = commandlist;
    }


}
