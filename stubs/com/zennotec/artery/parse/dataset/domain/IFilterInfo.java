// Stand-in for the artery form framework's marker of a column filter built by a form's custom filter.
package com.zennotec.artery.parse.dataset.domain;

public interface IFilterInfo {
}
