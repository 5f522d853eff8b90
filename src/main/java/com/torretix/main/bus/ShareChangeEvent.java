/*
 * Carries a phone number, share id, optFlag, type and country code, all set together through the
 * only public constructor. The country code getter substitutes a configured default, but toString
 * prints the stored value, so the two can differ.
 */
package com.torretix.main.bus;

import com.torretix.main.util.Config;
import com.torretix.main.util.RemoteUtils;

public class ShareChangeEvent extends BaseEvent {

    private String phonenumber;

    private int shareId;

    private int optFlag = 0;

    private int type;

    private String countrycode;

    private ShareChangeEvent() {

    }

    public ShareChangeEvent(String phonenumber, int shareId, int optFlag, int type, String countrycode) {
        this.phonenumber = phonenumber;
        this.shareId = shareId;
        this.optFlag = optFlag;
        this.type = type;
        this.countrycode = countrycode;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCountrycode() {
        // When RemoteUtils.isEmpty reports the stored code empty, Config.Default_countrycode is
        // returned instead. A caller can therefore get a value that was never set on this event,
        // while toString still shows the stored one.
        return RemoteUtils.isEmpty(countrycode)? Config.Default_countrycode :countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    @Override
    public String toString() {
        return "ShareChangeEvent{" +
                "phonenumber='" + phonenumber + '\'' +
                ", shareId=" + shareId +
                ", optFlag=" + optFlag +
                ", type=" + type +
                ", countrycode='" + countrycode + '\'' +
                '}';
    }
}
