// Stand-in for the message-centre client's CollectionUtils.
package com.zennotec.ebsm.client.common.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
