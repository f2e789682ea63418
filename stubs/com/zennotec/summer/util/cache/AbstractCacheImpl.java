// Stand-in for the summer utility library's cache base: a cache bean registers under its bean name and loads itself.
package com.zennotec.summer.util.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractCacheImpl implements BeanNameAware, InitializingBean {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    private String beanName;

    /** (Re)loads the cached data. */
    public abstract void init();

    @Override
    public void setBeanName(String name) {
        this.beanName = name;
    }

    @Override
    public void afterPropertiesSet() {
        init();
        CacheManager.register(beanName, this);
    }
}
