/*
 * Declares a lookup that returns a strategy string for a dqjd and mdjd pair.
 */
package com.zennotec.ebcp.exchange.strategy;

public interface IExchangeStrategyConfig {

	public String getExchangeStrategy(final String dqjd, final String mdjd);
}
