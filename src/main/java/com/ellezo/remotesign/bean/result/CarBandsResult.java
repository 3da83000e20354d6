/*
 * Answer listing car brands, each carrying only its name; data is null when never filled.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class CarBandsResult extends BaseResult {

    private List<CarBand> data;

    public List<CarBand> getData() {
        return data;
    }

    public static class CarBand {
        private String brandName;

        public String getBrandName() {
            return brandName;
        }
    }
}
