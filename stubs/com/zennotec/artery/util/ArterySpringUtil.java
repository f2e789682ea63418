// Stand-in for the artery form framework's static access to the Spring context; declare it as a bean
// so the context hands itself over.
package com.zennotec.artery.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ArterySpringUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    /** The bean of that name, null when there is none. */
    public static Object getBean(String name) {
        return context.containsBean(name) ? context.getBean(name) : null;
    }

    public static <T> List<T> getBeanListOfType(Class<T> type) {
        return new ArrayList<T>(context.getBeansOfType(type).values());
    }
}
