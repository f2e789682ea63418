/*
 * Declares no members beyond those LogicClass already provides.
 */
package com.zennotec.ebcp.eform.xtpz.tpjg;

import com.zennotec.artery.parse.support.LogicClass;

public class Csclpzsm extends LogicClass {

}
