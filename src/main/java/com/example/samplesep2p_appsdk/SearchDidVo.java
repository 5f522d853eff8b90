/*
 * Holds a did, ip and mac together, with equality and hashing keyed on did alone.
 */
package com.example.samplesep2p_appsdk;

public class SearchDidVo {

    private String did;

    private String ip;

    /**
     * mac is set only by the public constructor and read only by toString.
     */
    private String mac;


    public String getDid() {
        return this.did;
    }

    public String getIp() {
        return this.ip;
    }



    public void setDid(String value) {
        this.did = value;
    }

    public void setIp(String value) {
        this.ip = value;
    }

    private SearchDidVo() {
    }

    public SearchDidVo(String did, String ip, String mac) {
        this.did = did;
        this.ip = ip;
        this.mac = mac;
    }

    /**
     * Objects with the same did but different ip or mac are equal, as are two with a null did;
     * getClass excludes subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchDidVo that = (SearchDidVo) o;

        return did != null ? did.equals(that.did) : that.did == null;

    }

    /**
     * Hashes did only, giving 0 for null, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return did != null ? did.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SearchDidVo{" +
                "did='" + did + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
