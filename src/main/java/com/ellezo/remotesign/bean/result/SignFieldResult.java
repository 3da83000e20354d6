/*
 * Answer listing sign fields, each with a numeric business type, its name and a field type given
 * as text.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class SignFieldResult extends BaseResult {

    private List<SignField> data;

    public List<SignField> getData() {
        return data;
    }

    public static class SignField {
        /**
         * businessType starts at 0, so an entry without it reads as business type 0.
         */
        private int businessType;

        private String businessName;

        private String fieldType;

        public int getBusinessType() {
            return businessType;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getFieldType() {
            return fieldType;
        }
    }
}
