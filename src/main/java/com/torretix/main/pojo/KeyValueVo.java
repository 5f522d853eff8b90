package com.torretix.main.pojo;

/**
 * Spinner entry: the key is shown, the value is used.
 */
public class KeyValueVo {

    private String key;
    private String value;

    public KeyValueVo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The shown text (SpinnerArrayAdapter).
     */
    @Override
    public String toString() {
        return key;
    }
}
