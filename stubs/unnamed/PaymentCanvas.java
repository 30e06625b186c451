package unnamed;

import java.util.Vector;

/**
 * Stand-in for the SMS billing service the game calls. Billing is not rebuilt here: every
 * purchase answers unpaid (isPaid false, exitRequested false) unless a test's own call to setPaid
 * has marked that billing id paid.
 */
public final class PaymentCanvas {

	/** Whether the last purchase went through. */
	public static boolean exitRequested;

	private static final Vector paid = new Vector();

	public static boolean isPaid(String id) {
		return paid.contains(id);
	}

	public static void startPayment(String text, int kind, String id, int price, boolean confirm) {
		exitRequested = isPaid(id);
	}

	public static void requestPurchase(String text, int kind, String id, int price, boolean confirm) {
		startPayment(text, kind, id, price, confirm);
	}

	/** For tests only: marks a billing id paid. */
	public static void setPaid(String id) {
		paid.addElement(id);
	}
}
