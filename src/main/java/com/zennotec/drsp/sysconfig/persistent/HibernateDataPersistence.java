/*
 * Hands reads and writes to an inner ArteryDao wired with the same SessionFactory; get first asks
 * the factory for class metadata, so an unmapped class fails with DataTypeUnpublishedException
 * before any query.
 */
package com.zennotec.drsp.sysconfig.persistent;

import com.zennotec.artery.ArteryDao;
import com.zennotec.drsp.sysconfig.persistent.exception.DataTypeUnpublishedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;

/**
 * IDataPersistence over the Hibernate mappings (hbm/*.hbm.xml). Holds an ArteryDao rather than
 * extending it, because its get cannot declare the checked DataTypeUnpublishedException.
 */
public class HibernateDataPersistence implements IDataPersistence {

    private final ArteryDao dao = new ArteryDao();
    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
        // Must run before any other method: it is the only place the inner dao gets its factory,
        // and get reads the field directly.
        dao.setSessionFactory(sessionFactory);
    }

    @Override
    public <T> List<T> select(Class<T> clazz) {
        // Copied into a new ArrayList so callers get a list of their own.
        return new ArrayList<T>(dao.getHibernateTemplate().loadAll(clazz));
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable id) throws DataTypeUnpublishedException {
        if (sessionFactory.getClassMetadata(clazz) == null) {
            throw new DataTypeUnpublishedException(clazz.getName() + " has no mapping");
        }
        return dao.get(clazz, id);
    }

    @Override
    public void saveOrUpdate(Object obj) {
        dao.saveOrUpdate(obj);
    }

    @Override
    public void delete(Class<?> clazz, Serializable id) {
        // Deletes by a query on the fully qualified class name, with the id as positional
        // parameter.
        dao.delete("delete " + clazz.getName() + " where id=?", new Object[]{id});
    }
}
