/*
 * Search answer that reuses CarTypesResult.CarType, so each hit carries a brand, series and spec.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class CarSearchResult extends BaseResult {

    private List<CarTypesResult.CarType> data;

    public List<CarTypesResult.CarType> getData() {
        return data;
    }
}
