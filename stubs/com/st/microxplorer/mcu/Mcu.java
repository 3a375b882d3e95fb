package com.st.microxplorer.mcu;

/**
 *	Stand-in for the host program that loads the plug-in: the microcontroller being configured. The one
 *	Mcu is the last one the host created.
 */
public class Mcu {
	private static Mcu s_clMcu;

	private RCCService m_clRccService;

	public Mcu(RCCService clRccService) {
		m_clRccService = clRccService;
		s_clMcu = this;
	}

	public static Mcu getMcu() {
		return s_clMcu;
	}

	public RCCService getRCCService() {
		return m_clRccService;
	}
}
