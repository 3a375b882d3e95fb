package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

/**
 *	Stand-in for the host program that loads the plug-in: the clock tree, as the host set it. Each clock
 *	name has a frequency in Hz and the name of its source.
 */
public class RCCService {
	private Map <String, Double> m_clFrequencyMap = new HashMap <String, Double> ();

	private Map <String, String> m_clSourceMap = new HashMap <String, String> ();

	public void setClock(String sName, double dFrequency, String sSourceName) {
		m_clFrequencyMap.put(sName, dFrequency);
		m_clSourceMap.put(sName, sSourceName);
	}

	/** The clock's frequency in Hz, or -1 for a clock it does not know. */
	public double getClockFrequency(String sName) {
		Double clFrequency = m_clFrequencyMap.get(sName);
		return (clFrequency == null) ? -1 : clFrequency;
	}

	/** The clock's source name, or "" for a clock it does not know. */
	public String getClockName(String sName) {
		String sSourceName = m_clSourceMap.get(sName);
		return (sSourceName == null) ? "" : sSourceName;
	}
}
