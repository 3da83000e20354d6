/*
 * Pairs the map from gear type to displacements with the model list the adapter filters; both
 * start empty, and the getters return the stored collections themselves.
 */
package com.ralrevel.common_eval_sdk.component.select_car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ModelListInfo {
    private Map<String, List<String>> gearMap = new HashMap<>();
    private List<ModelInfo> modelInfos = new ArrayList<>();

    public Map<String, List<String>> getGearMap() {
        return gearMap;
    }

    public void setGearMap(Map<String, List<String>> gearMap) {
        this.gearMap = gearMap;
    }

    public List<ModelInfo> getModelInfos() {
        return modelInfos;
    }

    public void setModelInfos(List<ModelInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }
}
