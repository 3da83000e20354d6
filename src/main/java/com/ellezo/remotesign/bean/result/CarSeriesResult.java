/*
 * Answer listing car series, each carrying only its series name; data is null when never filled.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class CarSeriesResult extends BaseResult {

    private List<CarSeries> data;

    public List<CarSeries> getData() {
        return data;
    }

    public static class CarSeries {
        private String seriesName;

        public String getSeriesName() {
            return seriesName;
        }
    }
}
