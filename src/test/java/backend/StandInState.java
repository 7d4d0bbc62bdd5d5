// Test code, not part of the backend stand-in: it plays the payment provider's notice that an order
// was paid, which the stand-in never gets, reads the payment and call orders and balances the
// stand-in keeps, and sets a balance or a translator's skills (then puts them back) where a test needs
// what the seed does not have.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StandInState {

	private StandInState() {
	}

	/** The orders of a user, oldest first (the stand-in's own maps). */
	public static List<Map<String, Object>> orders(BackendServer s, String veSysId) {
		synchronized (s) {
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> o : Payments.OF.get(s).orders.values())
				if (veSysId.equals(o.get("ve_sys_id"))) mine.add(o);
			return mine;
		}
	}

	/** A call order as the stand-in keeps it (History's own map), or null. */
	public static Map<String, Object> callOrder(BackendServer s, String callOrderId) {
		synchronized (s) {
			return History.OF.get(s).orders.get(callOrderId);
		}
	}

	/**
	 * The provider's notice: the order is paid, by the given payment (null: the one the app reports).
	 * The stand-in credits the order when it next looks at it.
	 */
	public static void markPaid(BackendServer s, String orderno, String paymentId) {
		synchronized (s) {
			Map<String, Object> order = Payments.OF.get(s).orders.get(orderno);
			order.put("state", "paid");
			if (paymentId != null) order.put("payment_id", paymentId);
		}
	}

	public static String balance(BackendServer s, String veSysId) {
		synchronized (s) {
			return BackendServer.s(s.find("ve_sys_id", veSysId), "account_balance");
		}
	}

	public static void setBalance(BackendServer s, String veSysId, String balance) {
		synchronized (s) {
			s.find("ve_sys_id", veSysId).put("account_balance", balance);
		}
	}

	/** Sets the skills the stand-in holds for a translator; returns the ones it held. */
	@SuppressWarnings("unchecked")
	public static Object setSkills(BackendServer s, String veSysId, Object skills) {
		synchronized (s) {
			return ((Map<String, Object>) s.find("ve_sys_id", veSysId).get("partner")).put("skill", skills);
		}
	}
}
