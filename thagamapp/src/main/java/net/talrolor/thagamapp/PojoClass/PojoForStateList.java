/*
 * Holds one state as three strings fixed at construction and exposed only through getters;
 * countryId is kept with each state so a list of states can be matched to a country by its id.
 */
package net.talrolor.thagamapp.PojoClass;

public class PojoForStateList {

    private String stateId;
    private String stateName;
    private String countryId;

    public PojoForStateList(String stateId, String stateName, String countryId) {
        this.stateId = stateId;
        this.stateName = stateName;
        this.countryId = countryId;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryId() {
        return countryId;
    }
}
