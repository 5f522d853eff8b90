package com.torretix.main.bus;

/**
 * Country code chosen in ChoiceCountryCodeActivity, posted with tag "tag_ReceivCountryCodeEvent".
 * @ClassName: ReceivCountryCodeEvent
 *
 */
public class ReceivCountryCodeEvent extends BaseEvent {
    private String countrycode;
    private String countryname;

    public ReceivCountryCodeEvent(String countrycode, String countryname) {
        this.countrycode = countrycode;
        this.countryname = countryname;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getCountryname() {
        return countryname;
    }
}
