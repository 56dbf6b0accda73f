package com.caltanix.sdk.utils;

import android.content.Context;

import com.caltanix.sdk.ContextConstantUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The SDK's texts in the device's language (English where a language has none). */
public class LanguageResourceUtils {

    /** Each public String field of StringBean holds the string resource of the same name. */
    public static StringBean getStringBean() {
        Context context = ContextConstantUtils.getActiveContext();
        StringBean bean = new StringBean();
        for (Field field : StringBean.class.getFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            int id = context.getResources().getIdentifier(field.getName(), "string", context.getPackageName());
            if (id == 0) {
                throw new IllegalStateException("no string resource " + field.getName());
            }
            try {
                field.set(bean, context.getString(id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return bean;
    }
}
