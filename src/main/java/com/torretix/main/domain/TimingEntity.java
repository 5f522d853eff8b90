/*
 * Persistent timing record stored as an ORMLite row keyed by mainKeyId. It holds target device
 * identifiers, code and JSON-data strings, a loop rule, a run time, a state code, the owning
 * account and a command string. Plain get/set pairs expose each column. An isEmpty flag kept only
 * in memory travels alongside them and is not saved.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class TimingEntity implements Serializable {

    /**
     * Fixed so serialized timing records remain readable after recompiling.
     */
    private static final long serialVersionUID = -5110806411221386543L;
    /**
     * Primary key column; saving two records with the same mainKeyId targets one row.
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    @DatabaseField
    private String timingEntityId;
    @DatabaseField
    private String electricaluuId;
    @DatabaseField
    private String repeateruuId;
    @DatabaseField
    private String riCodeArray;
    @DatabaseField
    private String josnDataArray;
    @DatabaseField
    private int loopRule;
    /**
     * Stored as a short, so a run time must lie between -32768 and 32767; an int passed in needs a
     * cast, and a larger value wraps, for example 40000 becomes -25536.
     */
    @DatabaseField
    private short runTime;
    /**
     * Starts at 0 for every new instance, whichever constructor made it, until set or loaded from
     * a row.
     */
    @DatabaseField
    private int state=0;
    @DatabaseField
    private String userAccount;
    @DatabaseField
    private String zwavecommand;
    /**
     * Not a column: ORMLite never writes it, and rows loaded from the table leave it false.
     */
    private boolean isEmpty;

    /**
     * Private, so code outside the class must call TimingEntity(boolean); this form leaves every
     * field at its default.
     */
    private TimingEntity(){
    }

    /**
     * Only sets the in-memory flag; string columns stay null, numbers stay 0.
     */
    public TimingEntity(boolean isEmpty){
        this.isEmpty=isEmpty;
    }

    public String getTimingEntityId() {
        return timingEntityId;
    }

    public void setTimingEntityId(String timingEntityId) {
        this.timingEntityId = timingEntityId;
    }

    public String getElectricaluuId() {
        return electricaluuId;
    }

    public void setElectricaluuId(String electricaluuId) {
        this.electricaluuId = electricaluuId;
    }

    public String getRepeateruuId() {
        return repeateruuId;
    }

    public void setRepeateruuId(String repeateruuId) {
        this.repeateruuId = repeateruuId;
    }

    public String getRiCodeArray() {
        // A null code array is returned as an empty string; josnDataArray, electricaluuId and
        // repeateruuId are returned as stored and may be null.
        return riCodeArray==null?"":riCodeArray;
    }

    public void setRiCodeArray(String riCodeArray) {
        this.riCodeArray = riCodeArray;
    }

    public String getJosnDataArray() {
        return josnDataArray;
    }

    public void setJosnDataArray(String josnDataArray) {
        this.josnDataArray = josnDataArray;
    }

    public int getLoopRule() {
        return loopRule;
    }

    public void setLoopRule(int loopRule) {
        this.loopRule = loopRule;
    }

    public short getRunTime() {
        return runTime;
    }

    public void setRunTime(short runTime) {
        this.runTime = runTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public String getZwavecommand() {
        // Same null-to-empty rule as getRiCodeArray.
        return zwavecommand==null?"":zwavecommand;
    }

    public void setZwavecommand(String zwavecommand) {
        this.zwavecommand = zwavecommand;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }



}
