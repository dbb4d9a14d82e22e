package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for Amazon's In-App Purchasing SDK (com.amazon.inapp.purchasing), a billing host that is
 * not rebuilt: a subscription's period; the end date is null while it is active.
 */
public final class SubscriptionPeriod {

	private final Date startDate;
	private final Date endDate;

	SubscriptionPeriod(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	public String toString() {
		return "SubscriptionPeriod(" + startDate + " - " + endDate + ")";
	}
}
