package com.zennotec.drsp.sjgxpt.jqFilter;

import com.zennotec.artery.parse.dataset.domain.IFilterInfo;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Builds the column filters that list forms return from their custom filter events.
 */
public final class JqFilterBuilder {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private JqFilterBuilder() {
    }

    /**
     * The column is one of the comma-separated units picked in the filter.
     */
    public static IFilterInfo buildJqFilterCorpNameList(String column, String filterValue) {
        // Tokens are not trimmed, so "a, b" yields "a" and " b". Empty tokens are dropped, so
        // "a,,b" yields a and b.
        return new JqFilter(column, JqFilter.IN,
                Arrays.<Object>asList((Object[]) StringUtils.split(filterValue, ',')));
    }

    public static IFilterInfo buildEqualJqFilterNumber(String column, String filterValue) {
        // createNumber picks Integer, Long or a decimal type by the form of the text. Blank or
        // non-numeric text throws NumberFormatException.
        return new JqFilter(column, JqFilter.EQUAL,
                Collections.<Object>singletonList(NumberUtils.createNumber(filterValue.trim())));
    }

    /**
     * filterValue is "start,end" in yyyy-MM-dd, either side may be empty. The values are the
     * start day (inclusive) and the day after the end day (exclusive); an open side is null.
     */
    public static IFilterInfo buildBetweenJqFilterDate(String column, String filterValue) {
        // Empty sides are kept: ",E" gives two parts with the first empty, and "S" alone gives one
        // part. An empty string gives no parts at all, so filterValue must not be empty.
        String[] parts = StringUtils.splitPreserveAllTokens(filterValue, ',');
        Date start = parseDate(parts[0]);
        Date end = parts.length > 1 ? parseDate(parts[1]) : null;
        if (end != null) {
            // Moving the end on by one day makes the whole end day match, because a time late on
            // the end day is still before the exclusive bound.
            end = DateUtils.addDays(end, 1);
        }
        // Arrays.asList keeps nulls, so the list always has exactly two entries, start then end.
        return new JqFilter(column, JqFilter.BETWEEN, Arrays.<Object>asList(start, end));
    }

    /**
     * The column contains filterValue anywhere.
     */
    public static IFilterInfo buildBothJqFilterString(String column, String filterValue) {
        // % and _ inside filterValue are not escaped, so they act as LIKE wildcards.
        return new JqFilter(column, JqFilter.LIKE, Collections.<Object>singletonList("%" + filterValue + "%"));
    }

    private static Date parseDate(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return DateUtils.parseDate(value.trim(), new String[] {DATE_PATTERN});
        } catch (ParseException e) {
            // Date text that does not parse becomes an unchecked IllegalArgumentException that
            // carries the input.
            throw new IllegalArgumentException("日期格式应为" + DATE_PATTERN + ": " + value, e);
        }
    }

    /**
     * A filter on one column: the operator and its values.
     */
    public static final class JqFilter implements IFilterInfo {

        public static final String IN = "in";
        public static final String EQUAL = "=";
        public static final String BETWEEN = "between";
        public static final String LIKE = "like";

        private final String column;
        private final String operator;
        private final List<Object> values;

        /**
         * Only the builder methods create filters; values is kept as given, not copied.
         */
        JqFilter(String column, String operator, List<Object> values) {
            this.column = column;
            this.operator = operator;
            this.values = values;
        }

        public String getColumn() {
            return column;
        }

        public String getOperator() {
            return operator;
        }

        public List<Object> getValues() {
            return values;
        }
    }
}
