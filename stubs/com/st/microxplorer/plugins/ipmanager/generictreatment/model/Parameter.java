package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *	Stand-in for the host program that loads the plug-in: one parameter of an IP, with its possible values
 *	and their optional comments. Its current value starts at the default.
 */
public class Parameter {
	private String m_sName;
	private String m_sId;
	private String m_sGroup;
	private String m_sDefaultValue;
	private String m_sCurrentValue;
	private String m_sPreviousValue;
	private String m_sNonValidValueComment;
	private boolean m_bValid = true;

	/** possible value -> its comment, null for none */
	private Map <String, String> m_clPossibleValueMap = new LinkedHashMap <String, String> ();

	public Parameter(String sName, String sId, String sGroup, String sDefaultValue) {
		m_sName = sName;
		m_sId = sId;
		m_sGroup = sGroup;
		m_sDefaultValue = sDefaultValue;
		m_sCurrentValue = sDefaultValue;
		m_sPreviousValue = sDefaultValue;
	}

	public void addPossibleValue(String sValue, String sComment) {
		m_clPossibleValueMap.put(sValue, sComment);
	}

	public String getName() {
		return m_sName;
	}

	public String getId() {
		return m_sId;
	}

	public String getUniqueId() {
		return m_sName + ((m_sId == null) ? "" : m_sId);
	}

	public String getGroup() {
		return m_sGroup;
	}

	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	public String getCurrentValue() {
		return m_sCurrentValue;
	}

	/** The old value is kept as the previous one. */
	public void setCurrentValue(String sValue) {
		m_sPreviousValue = m_sCurrentValue;
		m_sCurrentValue = sValue;
	}

	public String getPreviousValue() {
		return m_sPreviousValue;
	}

	/** The current value's comment, or the value itself when it has none. */
	public String getCurrentValueComment() {
		String sComment = m_clPossibleValueMap.get(m_sCurrentValue);
		return (sComment == null) ? m_sCurrentValue : sComment;
	}

	public String getCurrentNonValidValueComment() {
		return m_sNonValidValueComment;
	}

	public void setCurrentNonValidValueComment(String sComment) {
		m_sNonValidValueComment = sComment;
	}

	public List <String> getPossibleValues() {
		return new ArrayList <String> (m_clPossibleValueMap.keySet());
	}

	public boolean getValid() {
		return m_bValid;
	}

	public void setValid(boolean bValid) {
		m_bValid = bValid;
	}
}
