// Test code, not part of the backend stand-in: reads the call orders and balances the stand-in keeps,
// and sets a balance (then puts it back) where a test needs one the seed does not have.
package backend;

import java.util.Map;

public final class CallOrders {

	private CallOrders() {
	}

	/** A call order as the stand-in keeps it (History's own map), or null. */
	public static Map<String, Object> order(BackendServer s, String callOrderId) {
		synchronized (s) {
			return History.OF.get(s).orders.get(callOrderId);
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
}
