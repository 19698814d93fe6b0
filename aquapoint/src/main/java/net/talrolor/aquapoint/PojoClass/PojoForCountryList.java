/*
 * Read-only pair of a country id and its name, both held as strings.
 */
package net.talrolor.aquapoint.PojoClass;

public class PojoForCountryList {

    private String countryId;
    private String countryName;

    public PojoForCountryList(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Returns the countryName field, despite the lowercase n in its own name.
     */
    public String getCountryname() {
        return countryName;
    }
}
