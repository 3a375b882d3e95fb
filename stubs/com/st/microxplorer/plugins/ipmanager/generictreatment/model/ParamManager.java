package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;

import java.util.List;

/**
 *	Stand-in for the host program that loads the plug-in: the parameters of one IP, and the values the
 *	IP holds for them.
 */
public class ParamManager {
	private IP m_clIp;

	private List <Parameter> m_clParameterList;

	public ParamManager(IP clIp, List <Parameter> clParameterList) {
		m_clIp = clIp;
		m_clParameterList = clParameterList;
	}

	public List <Parameter> getIpParameters() {
		return m_clParameterList;
	}

	/** Gives each parameter the value the IP holds for its unique id. */
	public void updateIpParameters() {
		for (Parameter clParameter : m_clParameterList) {
			String sValue = m_clIp.getParameterValue(clParameter.getUniqueId());
			if (sValue != null) {
				clParameter.setCurrentValue(sValue);
			}
		}
	}

	/** Stores the parameter's value in the IP. */
	public void setParameter(Parameter clParameter) {
		m_clIp.setParameterValue(clParameter.getUniqueId(), clParameter.getCurrentValue());
	}
}
