// Stand-in for the artery form framework's Hibernate DAO base. Writes run in a transaction on the DAO's
// own SessionFactory, since Spring's HibernateTemplate refuses writes on a session it opens itself.
// Not a HibernateDaoSupport: that class's getHibernateTemplate() is final, and the callers need a
// template whose find(...) answers a raw List as the framework's did.
package com.zennotec.artery;

import java.io.Serializable;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate4.HibernateTemplate;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class ArteryDao {

    private Template hibernateTemplate;
    private TransactionTemplate transactionTemplate;

    public void setSessionFactory(SessionFactory sessionFactory) {
        hibernateTemplate = new Template(sessionFactory);
        transactionTemplate = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
    }

    public Template getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void saveOrUpdate(Object object) {
        transactionTemplate.execute(status -> {
            hibernateTemplate.saveOrUpdate(object);
            return null;
        });
    }

    public <T> T get(Class<T> clazz, Serializable id) {
        return hibernateTemplate.get(clazz, id);
    }

    /** Runs a bulk HQL delete with positional parameters; answers the number of rows removed. */
    public int delete(String hql, Object[] args) {
        return transactionTemplate.execute(status -> hibernateTemplate.bulkUpdate(hql, args));
    }

    /** The template the DAO hands out: HQL queries answer a raw List. */
    public static class Template extends HibernateTemplate {

        Template(SessionFactory sessionFactory) {
            super(sessionFactory);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public List find(String queryString, Object... values) {
            return super.find(queryString, values);
        }
    }
}
