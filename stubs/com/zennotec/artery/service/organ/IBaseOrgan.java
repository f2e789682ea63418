// Stand-in for the artery form framework's organisation (unit) record.
package com.zennotec.artery.service.organ;

public interface IBaseOrgan {

    String getId();
}
