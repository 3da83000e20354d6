/*
 * Answer listing the options of a drop-down field.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class SelectInputResult extends BaseResult {

    private List<SelectData> data;

    public List<SelectData> getData() {
        return data;
    }

    /**
     * One option of a drop-down field: the key sent and the text shown.
     */
    public static class SelectData {
        private String dataKey;

        private String dataValue;

        /**
         * Unlike the other answer types, SelectData has a public no-argument constructor and
         * setters, so options can also be built or changed in code, not only read.
         */
        public SelectData() {
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public String getDataValue() {
            return dataValue;
        }

        public void setDataValue(String dataValue) {
            this.dataValue = dataValue;
        }
    }
}
