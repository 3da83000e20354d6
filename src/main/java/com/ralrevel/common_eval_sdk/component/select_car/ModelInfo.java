/*
 * Serializable holder for one car model, filled through setters and read by the model list
 * adapter: year for grouping, short name and price for the row text, gear type and displacement
 * for filtering.
 */
package com.ralrevel.common_eval_sdk.component.select_car;

import java.io.Serializable;

public class ModelInfo implements Serializable {
    /**
     * Defaults to an empty string, which matches the adapter's starting year value, so a first
     * model with no year set gets no year header.
     */
    String year_ = "";
    /**
     * name_ and discharge_ start as null, unlike most of the string fields here.
     */
    String name_ ;
    String discharge_ ;
    int id_ ;
    int minRegYear_ ;
    int maxRegYear_ ;
    int minMakeYear;
    int maxMakeYear;
    /**
     * Defaults to 0, which the adapter treats as no price and leaves off the row text.
     */
    double price_;
    /**
     * Empty by default, so an unnamed model shows a blank row.
     */
    String simpleName_ = "";
    /**
     * liter and gearType start empty, so the adapter's equals-based filter never calls equals on
     * null unless a setter stores null.
     */
    String liter = "";
    String gearType = "";
    String literTurbo = "";
    String modelYear = "";

    public void setName(String name) {
        name_ = name ;
    }

    public String getName() {
        return this.name_ ;
    }

    public void setId(int id) {
        this.id_ = id ;
    }

    public int getId() {
        return this.id_ ;
    }

    public void setYear(String year) {
        year_ = year ;
    }

    public String getYear() {
        return year_ ;
    }

    public void setDischarge(String discharge) {
        discharge_ = discharge ;
    }

    public String getDischarge() {
        return discharge_ ;
    }

    public void setMinRegYear(int minRegYear) {
        minRegYear_ = minRegYear ;
    }

    public int getMinRegYear() {
        return minRegYear_ ;
    }

    public void setMaxRegYear(int maxRegYear) {
        maxRegYear_ = maxRegYear ;
    }

    public int getMaxRegYear() {
        return maxRegYear_ ;
    }

    public int getMinMakeYear() {
        return minMakeYear;
    }

    public void setMinMakeYear(int minMakeYear) {
        this.minMakeYear = minMakeYear;
    }

    public int getMaxMakeYear() {
        return maxMakeYear;
    }

    public void setMaxMakeYear(int maxMakeYear) {
        this.maxMakeYear = maxMakeYear;
    }

    public void setPrice(double price) {
        price_ = price ;
    }

    public double getPrice() {
        return this.price_ ;
    }

    public void setSimpleName(String simpleName) {
        simpleName_ = simpleName ;
    }

    public String getSimpleName() {
        return simpleName_ ;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getGearType() {
        return gearType;
    }

    public void setGearType(String gearType) {
        this.gearType = gearType;
    }

    public String getLiterTurbo() {
        return literTurbo;
    }

    public void setLiterTurbo(String literTurbo) {
        this.literTurbo = literTurbo;
    }

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }
}
