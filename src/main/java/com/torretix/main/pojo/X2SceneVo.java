package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene in the sync reply and the myscene upload (X2ResultVo.scene); Gson field names are the JSON keys.
 */
public class X2SceneVo {

    private String sceneid;
    private String name;
    /**
     * numeric text (icon index)
     */
    private String icon;
    /**
     * owner's phone number
     */
    private String phonenumber;
    private List<X2CommandVo> commandlist;

    public String getSceneid() {
        return sceneid;
    }

    public void setSceneid(String sceneid) {
        this.sceneid = sceneid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    /**
     * A null field gives a new empty list that is not stored.
     */
    public List<X2CommandVo> getCommandlist() {
        return commandlist == null ? new ArrayList<X2CommandVo>() : commandlist;
    }

    public void setCommandlist(List<X2CommandVo> commandlist) {
        this.commandlist = commandlist;
    }

    @Override
    public String toString() {
        return "X2SceneVo{" +
                "sceneid='" + sceneid + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", commandlist=" + commandlist +
                '}';
    }
}
