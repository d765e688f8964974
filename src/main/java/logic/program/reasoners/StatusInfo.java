package logic.program.reasoners;

import java.util.HashMap;

/**
 * The tag of a rule during a rewriting: its status and further properties, such as why it was
 * removed.
 */
public class StatusInfo {
	private RWSTATUS status;
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	private StatusInfo(RWSTATUS status) {
		this.status = status;
	}

	public static StatusInfo toExpand() {
		return new StatusInfo(RWSTATUS.TO_EXPAND);
	}

	public static StatusInfo expanded() {
		return new StatusInfo(RWSTATUS.EXPANDED);
	}

	public static StatusInfo removed() {
		return new StatusInfo(RWSTATUS.REMOVED);
	}

	public RWSTATUS getStatus() {
		return status;
	}

	public StatusInfo setAdditionalProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		return status + (properties.isEmpty() ? "" : properties.toString());
	}
}
