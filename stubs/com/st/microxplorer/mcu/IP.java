package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

/**
 *	Stand-in for the host program that loads the plug-in: one IP instance (e.g. SAI1) and the values it
 *	holds, by the unique id (name + id) of each parameter.
 */
public class IP {
	private String m_sInstanceName;

	private Map <String, String> m_clValueMap = new HashMap <String, String> ();

	public IP(String sInstanceName) {
		m_sInstanceName = sInstanceName;
	}

	public String getInstanceName() {
		return m_sInstanceName;
	}

	public String getParameterValue(String sUniqueId) {
		return m_clValueMap.get(sUniqueId);
	}

	public void setParameterValue(String sUniqueId, String sValue) {
		m_clValueMap.put(sUniqueId, sValue);
	}

	/** Drops the value held for sName + sId. */
	public void removeParameterValues(String sId, String sName) {
		m_clValueMap.remove(sName + ((sId == null) ? "" : sId));
	}
}
