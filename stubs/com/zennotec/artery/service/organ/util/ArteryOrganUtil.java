// Stand-in for the artery form framework's organisation tree: each unit's parent is read from the
// setting "organ.parent.<unit id>".
package com.zennotec.artery.service.organ.util;

import com.zennotec.artery.service.organ.IBaseOrgan;
import com.zennotec.artery.services.config.ArteryConfigUtil;

import java.util.ArrayList;
import java.util.List;

public final class ArteryOrganUtil {

    private ArteryOrganUtil() {
    }

    /** The units from the top of the tree down to corpId itself. */
    public static List<IBaseOrgan> getCorpPath(String corpId) {
        List<IBaseOrgan> path = new ArrayList<IBaseOrgan>();
        String id = corpId;
        while (id != null) {
            final String organId = id;
            path.add(0, () -> organId);
            id = ArteryConfigUtil.getProperty("organ.parent." + id);
        }
        return path;
    }
}
