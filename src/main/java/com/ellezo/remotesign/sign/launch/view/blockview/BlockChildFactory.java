/*
 * Turns a FieldInfo into its input view according to fieldType. The types "text" and "select" get
 * views, while any other type or a null FieldInfo yields null.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;

import com.ellezo.remotesign.bean.result.SignFieldsResult;

class BlockChildFactory {
    static BlockChild createBlockChild(Context context, SignFieldsResult.FieldInfo fieldInfo){
        BlockChild child = null;
        if (fieldInfo != null){
            // Switching on a String throws NullPointerException if getFieldType returns null.
            switch (fieldInfo.getFieldType()){
                case "text":
                    child = createTextInput(context,fieldInfo);
                    break;
                case "select":
                    child = createSelectInput(context,fieldInfo);
            }
        }

        return child;
    }

    private static BlockChild createTextInput(Context context, SignFieldsResult.FieldInfo fieldInfo) {
        BlockChild child = null;
        // Calling equals on the literal means a null field key just fails the test and falls to
        // TextInputView, as does any key other than clientName or clientIdCard.
        if ("clientName".equals(fieldInfo.getFieldKey())
                || "clientIdCard".equals(fieldInfo.getFieldKey())){
            //姓名、身份证
            child = new IdInputView(context,fieldInfo);
        }else {
            //固定填写
            child = new TextInputView(context,fieldInfo);
        }
        return child;
    }

    private static BlockChild createSelectInput(Context context, SignFieldsResult.FieldInfo fieldInfo) {
        BlockChild child = null;
        child = new SelectInputView(context,fieldInfo);
        return child;
    }
}
