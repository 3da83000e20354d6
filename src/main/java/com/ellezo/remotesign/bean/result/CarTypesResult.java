/*
 * Answer listing car models. CarType is also reused by CarSearchResult, so a change to it changes
 * both answers.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class CarTypesResult extends BaseResult {

    private List<CarType> data;

    public List<CarType> getData() {
        return data;
    }

    /**
     * One car model: its brand, series and spec.
     */
    public static class CarType {
        /**
         * The three names are separate strings; nothing here joins them into one label.
         */
        private String brandName;

        private String seriesName;

        private String specName;

        public String getBrandName() {
            return brandName;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public String getSpecName() {
            return specName;
        }
    }
}
