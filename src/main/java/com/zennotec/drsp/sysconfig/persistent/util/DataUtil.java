package com.zennotec.drsp.sysconfig.persistent.util;

import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.dataset.domain.ISortInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.ComparatorUtils;

/**
 * Helpers for the configuration data.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /**
     * A new key: a random UUID as 32 hex digits.
     */
    public static String getUUID() {
        // UUID text has four hyphens in an 8-4-4-4-12 layout; removing them leaves the 32 hex
        // digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Sorts the rows by the query's sort columns (bean properties, first column first, nulls
     * lowest, "DESC" reversing a column) and wraps them as the page for the list.
     */
    @SuppressWarnings("unchecked")
    public static IPagableData buildQueryPageData(Collection<?> data, IQueryInfo qp) {
        // The rows are copied so sorting never reorders the caller's collection. The page keeps
        // this copy.
        List<Object> rows = new ArrayList<Object>(data);
        List<Comparator<Object>> comparators = new ArrayList<Comparator<Object>>();
        for (ISortInfo sort : qp.getSortList()) {
            // The property is read by name through bean getters. Null values compare lowest before
            // any reversal.
            Comparator<Object> comparator = new BeanComparator<Object>(sort.getColumn(),
                    ComparatorUtils.nullLowComparator(ComparatorUtils.NATURAL_COMPARATOR));
            // Any other direction, including a null one, sorts ascending.
            if ("DESC".equalsIgnoreCase(sort.getDir())) {
                // Reversing also moves null values to the end.
                comparator = ComparatorUtils.reversedComparator(comparator);
            }
            comparators.add(comparator);
        }
        // With no sort columns, the rows keep the collection's iteration order.
        if (!comparators.isEmpty()) {
            // Earlier sort entries decide first; later ones only break ties.
            Collections.sort(rows, ComparatorUtils.chainedComparator(comparators));
        }
        return new PageData(rows);
    }

    /**
     * The query carries no page bounds, so a page holds all the sorted rows.
     */
    public static final class PageData implements IPagableData {

        private final List<Object> rows;

        PageData(List<Object> rows) {
            this.rows = rows;
        }

        public List<Object> getRows() {
            return rows;
        }

        /**
         * The total equals the row count, since no paging cuts the list.
         */
        public int getTotal() {
            return rows.size();
        }
    }
}
