// Stand-in for the artery form framework's marker of one page of a data set's rows.
package com.zennotec.artery.parse.dataset.domain;

public interface IPagableData {
}
