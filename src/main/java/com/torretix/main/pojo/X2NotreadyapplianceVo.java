/*
 * Holds the name and id of an appliance as text, with both getters returning an empty string in
 * place of null.
 */
package com.torretix.main.pojo;

public class X2NotreadyapplianceVo {
    private String name;
    /**
     * The appliance id is kept as a String here, while the other beans in this package hold nuid
     * as an int.
     */
    private String nuid;

    public String getName() {
        return name==null?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNuid(){
        return nuid==null?"":nuid;
    }

    public void setNuid(String nuid){
        this.nuid=nuid;
    }

    @Override
    public String toString() {
        return "X2NotreadyapplianceVo{" +
                "name='" + name + '\'' +
                ", nuid='" + nuid + '\'' +
                '}';
    }
}
