package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's In-App Purchasing SDK (com.amazon.inapp.purchasing), a billing host that is
 * not rebuilt: where purchase updates start. It is the count of receipts already
 * listed, or BEGINNING.
 */
public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
	}

	int position() {
		return this == BEGINNING ? 0 : Integer.parseInt(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
