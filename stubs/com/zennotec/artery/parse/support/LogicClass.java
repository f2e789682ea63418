// Stand-in for the artery form framework's base of form logic classes.
package com.zennotec.artery.parse.support;

import com.zennotec.artery.plugin.base.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogicClass {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** The form being run, as held by the current thread's FormContext. */
    protected static final class Artery {

        private Artery() {
        }

        public static String getRunTimeType() {
            return FormContext.get().getRunTimeType();
        }

        public static boolean isUpdate() {
            return "update".equals(getRunTimeType());
        }

        /** The form item of that name; an item not yet known is added, so what is set on it is kept. */
        public static Item getItem(String name) {
            return FormContext.get().getItems().computeIfAbsent(name, key -> new Item());
        }
    }
}
