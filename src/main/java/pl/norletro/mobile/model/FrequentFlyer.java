/*
 * Pairs a frequent flyer programme code with its display name and exposes that name through the
 * Filterable contract. Instances can only be built with the two-argument constructor.
 */
package pl.norletro.mobile.model;

import java.io.Serializable;

import pl.norletro.mobile.interfaces.Filterable;

public class FrequentFlyer implements Serializable, Filterable{
    private String code;
    private String frequentFlyerName;


    public FrequentFlyer (String code, String frequentFlyerName) {
        this.code = code;
        this.frequentFlyerName = frequentFlyerName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFrequentFlyerName() {
        return frequentFlyerName;
    }

    public void setFrequentFlyerName(String frequentFlyerName) {
        this.frequentFlyerName = frequentFlyerName;
    }

    /**
     * @return Name to display
     */
    @Override
    public String getName() {
        return getFrequentFlyerName();
    }

    /**
     * @return Id of an instance.
     */
    @Override
    public int getId() {
        // Every instance reports id 0, so the id cannot tell two programmes apart. The code field
        // is not used to produce it.
        return 0;
    }
}
