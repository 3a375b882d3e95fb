/*
 * Validates the SAI parameters of one IP instance held by a ParamManager and keeps them
 * consistent, reacting to each changed value with checks against clock frequencies, frame and slot
 * geometry, and slot masks. The constructor runs modeChange, which finds the synchro-slave
 * instance, aligns clock sources and audio frequencies, and in expert protocols rebuilds slot
 * masks. Each verify method reads sibling parameters through getParameter by name plus instance
 * id. On a broken rule it shows an error dialog, restores the previous value and returns the
 * changed parameters; null means nothing changed. State shared across calls includes the synchro
 * ids found by searchSynchro, the slot count cached by getPreviousValues, and the list of
 * parameters left invalid by clock limits.
 */
package com.st.microxplorer.plugins.ip.sai.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 *	This class manages all the elements concerning Sai parameters.
 */
public class SaiManager implements SaiConstants {
	/**
	 * IP whose parameters are managed; gives the instance name used as a clock lookup key and
	 * clears "VirtualMode" values when the protocol changes.
	 */
	private IP m_clIp;
	
	/**
	 * Clock service fetched from the current Mcu by the constructor; it stays null when the IP has
	 * no parameters, and then the clock-based checks compute nothing.
	 */
	private RCCService m_clRccService;
	
	/** Parameter Manager used to manage & get all the parameters **/
	private ParamManager m_clParameterManager;

	/**
	 * Instance name of the IP, cached by the constructor.
	 */
	private String m_sIpInstanceName;
	
	/** to know if there is a or many synchro Slave **/
	private boolean m_bSynchroExist = false;
	
	/** Store the precedent number of slot of Frame (used for Channel Identification)  **/
	private int m_iPreviousSlotNumber = 0;
	
	/** store the parameter Id with SyncSlave in it **/
	private String m_sSynchroParamId = "";
	/**
	 * Id of the last Protocol parameter found without "_SyncSlave"; searchSynchro copies values
	 * from this instance to the synchro instance.
	 */
	private String m_sNoSynchroParamId = "";

	/** 
	 *  List used to record Name and Id of parameters which have an invalid value at startup
	 *  Because of restriction on clock value.
	 */
	private List <String []> m_clParamInvalidNameAndIdList;

	/**
	 * Refreshes the manager's parameter list first, because everything below reads it. With no
	 * parameters it returns before the invalid list and clock service are set, leaving both null;
	 * isErrorDetected treats a null list as no error.
	 */
	public SaiManager(IP clIp, ParamManager clParameterManager) {
		m_clIp = clIp;
		m_clParameterManager = clParameterManager;
		
		m_clParameterManager.updateIpParameters();

		if (m_clParameterManager.getIpParameters().size()==0) {
			return;
		}


		m_clParamInvalidNameAndIdList = new ArrayList <String []>();

		if (m_clRccService == null)
    			m_clRccService = Mcu.getMcu().getRCCService();
		
		if (m_sIpInstanceName == null)
    			m_sIpInstanceName = m_clIp.getInstanceName();

		// Runs the first consistency pass, which needs the clock service and invalid list set up
		// above.
		modeChange();
	}
	
	/**
	 * Order matters: searchSynchro runs first so m_sSynchroParamId is known before later steps
	 * copy values to the synchro instance. Slot masks are rebuilt only when some Protocol uses the
	 * free, SPDIF or AC97 protocol.
	 */
	public void modeChange() {
		searchSynchro();

		// Verify clockSource choice
		clockChange();

		boolean bExpert = isExpertMode();
		if (bExpert) {
			slotChange();
		}

	}
	
	/**
	 * Rebuilds the synchro state from the ids of all Protocol parameters: an id containing
	 * "_SyncSlave" marks the synchro instance and any other id the plain instance; with several of
	 * a kind, the last one listed wins. Protocol, FrameLength and SlotSize are copied from the
	 * plain instance to the synchro one only on the change from no synchro to synchro; a later
	 * call while synchro already exists copies nothing.
	 */
	public void searchSynchro() {

		// Previous state, kept to detect that change.
		boolean bPreviousSynchro = m_bSynchroExist;
		m_bSynchroExist = false;
		m_sSynchroParamId = "";
		m_sNoSynchroParamId = "";

		List <String> sParamIdList = getAllId("Protocol");
		
		for( String sParamId : sParamIdList) {
			// if it's a SyncSlave, it's not NoSync
			if (sParamId.contains("_SyncSlave")) {
				// So there is a Synchro Slave in this ip
				m_bSynchroExist = true;
				
				m_sSynchroParamId = sParamId;
				
			}
			else {
				m_sNoSynchroParamId = sParamId;
			}
			
		}

		if ( bPreviousSynchro == false) {
			if (m_bSynchroExist == true) {
				List <Parameter> clFinalParamList  = new  ArrayList <Parameter> ();
				List <Parameter> clUpdateParamList = null;

				// copySynchroParameter returns null when the synchro instance has no parameter of
				// the same name, hence each null check.
				Parameter clParameter = getParameter("Protocol", m_sNoSynchroParamId);
				if (clParameter != null) {
					clUpdateParamList = copySynchroParameter(clParameter);
					if (clUpdateParamList != null) {
						clFinalParamList.addAll(clUpdateParamList);
					}
				}
				clParameter = getParameter("FrameLength", m_sNoSynchroParamId);
				if (clParameter != null) {
					clUpdateParamList = copySynchroParameter(clParameter);
					if (clUpdateParamList != null) {
						clFinalParamList.addAll(clUpdateParamList);
					}
				}
				clParameter = getParameter("SlotSize", m_sNoSynchroParamId);
				if (clParameter != null) {
					clUpdateParamList = copySynchroParameter(clParameter);
					if (clUpdateParamList != null) {
						clFinalParamList.addAll(clUpdateParamList);
					}
				}
				
				if (clFinalParamList.isEmpty() == false) {
					for (Parameter clParam : clFinalParamList) {
						// Changed parameters are written back through the manager, as every caller
						// here does with verify results.
						m_clParameterManager.setParameter(clParam);
					}
				}
			}
		}
	}
	
	public boolean isSynchroExist() {
		return m_bSynchroExist;
	}
	
	public String getSynchroParamId() {
		return m_sSynchroParamId;
	}
	
	/**
	 * For every id that has a ClockSource parameter, forces the source to match the clock service,
	 * recomputes the audio frequency and applies the changes. If the invalid list is then
	 * non-empty, every listed name/id pair is marked invalid again; this repeats once per id.
	 */
	public void clockChange() {

		Parameter clParameter;
		List <Parameter> clUpdateParamList;

		List <String> clParamIdList = getAllId("ClockSource");

		for( String sParamId : clParamIdList) {

			clParameter = getParameter("ClockSource", sParamId);
			if (clParameter != null) {
				// With bFirstVerify true no dialog is shown, but a mismatched source is still
				// replaced by the clock service's name.
				clUpdateParamList = verifyClockSource( null, clParameter, true );

				if (clUpdateParamList != null) {
					for (Parameter clParam : clUpdateParamList) {
						m_clParameterManager.setParameter(clParam);
					}

					clUpdateParamList =  null;
				}
			}

			clParameter = getParameter("AudioFrequency", sParamId);
			if (clParameter != null) {
				// bFirstVerify true skips the dialog and the revert, so an audio frequency too
				// high for the clock is kept, flagged invalid and added to the invalid list.
				clUpdateParamList = verifyValueForAudioFreq(null, clParameter, true );

				if (clUpdateParamList != null) {
					for (Parameter clParam : clUpdateParamList) {
						m_clParameterManager.setParameter(clParam);
					}
				}
			}

			// if there is error, initialize invalid parameter defined in invalidParamList
			if (isErrorDetected()) {
				// Each entry is {parameter name, instance id}.
				for (String [] clParamName : m_clParamInvalidNameAndIdList) {
					clParameter = getParameter(clParamName[0], clParamName[1]);
					if (clParameter != null) {
						clParameter.setValid(false);

					}
				}
			}
		}
	}

	/**
	 * For every id with a VirtualSlotActive parameter whose choice is complete, rebuilds
	 * SlotActive through verifyVirtualSlotActive.
	 */
	public void slotChange() {

		Parameter clParameter;
		List <Parameter> clUpdateParamList;

		List <String> clParamIdList = getAllId("VirtualSlotActive");

		for( String sParamId : clParamIdList) {

			clParameter = getParameter("VirtualSlotActive", sParamId);
			if (clParameter != null) {
				// check that the user has finished the choice on the slot
				if (clParameter.getCurrentValue().contains("null") == false) {
				
					clUpdateParamList = verifyVirtualSlotActive( null, clParameter );
			
					if (clUpdateParamList != null) {
						for (Parameter clParam : clUpdateParamList) {
							m_clParameterManager.setParameter(clParam);
						}
				
					}
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy; null if the constructor returned early.
	 */
	public List <String []> getParamInvalidList() {
		return m_clParamInvalidNameAndIdList;
	}
	
	public void clearParamInvalidList() {
		m_clParamInvalidNameAndIdList.clear();
	}

	public boolean isErrorDetected() {
		boolean bReturn = false;
		
		if (m_clParamInvalidNameAndIdList != null) {
			bReturn = (! m_clParamInvalidNameAndIdList.isEmpty());
		}
		
		return bReturn;
	}
	
	/**
	 * Caches the slot count only when the FSDefinition parameter is about to change;
	 * verifyValueForFrameSynchroDef reads this cache, so this call must come before that check.
	 */
	public void getPreviousValues(Parameter clSourceParameter) {

		String sParamId = "";

		sParamId = clSourceParameter.getId();
		
		if (clSourceParameter.getName().equals("FSDefinition")) {
			
			m_iPreviousSlotNumber = getSlotNumber(sParamId);
		}

	}
	
	/**
	 * Without synchro, clears "VirtualMode" values for this id and resets to default every
	 * non-Protocol parameter whose unique id contains this id as a substring (all of them if the
	 * id is empty). With synchro, both instances' VirtualMode values are cleared, every
	 * non-Protocol parameter of the IP is reset, and the new protocol is copied to the synchro
	 * Protocol. Only parameters that differed from their default are listed, followed by the
	 * source.
	 */
	public List <Parameter> verifyProtocol( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		
		sParamId = clSourceParameter.getId();

		clUpdateParam = new ArrayList <Parameter> ();
		
		if ( m_bSynchroExist == false ) {

			m_clIp.removeParameterValues(sParamId, "VirtualMode");

			List <Parameter> clParamList = m_clParameterManager.getIpParameters();
			for (Parameter clParam : clParamList) {
				if ( ((sParamId == null || sParamId.isEmpty()) || clParam.getUniqueId().contains(sParamId)) && 
						(clParam.getUniqueId().contains("Protocol") == false) ){
					if ( clParam.getCurrentValue().equals(clParam.getDefaultValue()) == false ) {
						clParam.setCurrentValue(clParam.getDefaultValue());
						clUpdateParam.add(clParam);
					}
				}
			}
			clSourceParameter.setCurrentValue(clSourceParameter.getCurrentValue());
			clUpdateParam.add(clSourceParameter);
		}
		else {

			m_clIp.removeParameterValues(sParamId, "VirtualMode");
			m_clIp.removeParameterValues(m_sSynchroParamId, "VirtualMode");

			List <Parameter> clParamList = m_clParameterManager.getIpParameters();
			for (Parameter clParam : clParamList) {
				if ( clParam.getUniqueId().contains("Protocol") == false ){
					if ( clParam.getCurrentValue().equals(clParam.getDefaultValue()) == false ) {
						clParam.setCurrentValue(clParam.getDefaultValue());
						clUpdateParam.add(clParam);
					}
				}
			}
			clSourceParameter.setCurrentValue(clSourceParameter.getCurrentValue());
			clUpdateParam.add(clSourceParameter);

			// Keeps both instances on the same protocol.
			Parameter clParameter = getParameter("Protocol", m_sSynchroParamId);
			if (clParameter != null) {
				clParameter.setCurrentValue(clSourceParameter.getCurrentValue());
				clUpdateParam.add(clParameter);

			}
		}

		
		// check if the audio frequency parameter exist
		Parameter clParameter = getParameter("AudioFrequency", sParamId);
		// The audio frequency is recomputed from the Protocol parameter itself, so the protocol
		// picks the computation method; bFirstVerify true means no dialog.
		if (clParameter != null) {
			List <Parameter> clAudioFreqUpdateParam = verifyValueForAudioFreq( clParent, clSourceParameter, true );
			if (clAudioFreqUpdateParam != null) {
				clUpdateParam.addAll(clAudioFreqUpdateParam);
			}
		}

		return clUpdateParam;
	}

	/**
	 * Recomputes the real audio frequency and error for the source's instance and checks the clock
	 * limit. The IP clock is looked up by the source's group with spaces removed ("A B" becomes
	 * "AB"), falling back to the instance name when the service returns -1; the second clock is
	 * always looked up by instance name. Nothing is computed unless both are positive. The branch
	 * comes from searchRealAndErrorComputationMethod; -1 matches no case and returns null.
	 */
	public List <Parameter> verifyValueForAudioFreq( Component clParent, Parameter clSourceParameter, boolean bFirstVerify ) {

		List <Parameter> clUpdateParam = null;

		Integer clAudioFreq = null;
		Integer clMasterClockDiv = null;
		boolean bMasterClockDiv = false;
		boolean bFound = false;

		int    iIndexInvalidList = 0;
		
		int    iComputMethod = -1;

		double dIpClockFrequency = 0;
		double dAHBClockFrequency = 0;
		double dIpClockFrequencyNotFound  = -1;		
		
		String sParamId = "";
		String sValue = "";
		String sAHBClockName = "";
		String sName = "";
		
		sParamId = clSourceParameter.getId();

		if (m_clRccService != null) {
			dIpClockFrequency = m_clRccService.getClockFrequency(clSourceParameter.getGroup().replace(" ", ""));
			
			if (dIpClockFrequency == dIpClockFrequencyNotFound) {
				dIpClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
			}
			
			dAHBClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
		}

		if (dIpClockFrequency > 0 && (dAHBClockFrequency > 0)) {
		
			// verify if this parameter has an Invalid value at startup
			// So correct it
		
			if (clSourceParameter.getValid() == false) {
				// A parameter that was invalid is made valid first and its {name, id} entry
				// removed from the invalid list; the checks below mark it invalid again if it
				// still fails.
				clSourceParameter.setValid(true);

				// verify if this element is in the invalid list
				while ((bFound == false) && 
						(iIndexInvalidList < m_clParamInvalidNameAndIdList.size())) {
					String [] clParamInvalid = m_clParamInvalidNameAndIdList.get(iIndexInvalidList);

					bFound = (clParamInvalid[0].equals(clSourceParameter.getName()) && clParamInvalid[1].equals(sParamId));
					if (bFound == false) {
						iIndexInvalidList++;
					}
				}

				if (bFound == true) {
					m_clParamInvalidNameAndIdList.remove(iIndexInvalidList);
				}
			}


			// update AudioFrenquency & RealAudioFrequency
						
			iComputMethod = searchRealAndErrorComputationMethod (clSourceParameter, sParamId);
	
			switch ( iComputMethod ) {
				case 0 : {
						clAudioFreq = (int)(dIpClockFrequency / 256);
					
						int iRealAudioFreq  = 0;
						double dMasterClock = 0;

						// Both spellings of the enabled value are accepted here and in case 1.
						Parameter clParameter = getParameter ("NoDivider", sParamId);
						if (clParameter != null) {
							if ( (clParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLED")) ||
							     (clParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLE")) ) {
								bMasterClockDiv = true;
							}
						}
						
						if (bMasterClockDiv == true) {
							clParameter = getParameter ("Mckdiv", sParamId);
							if (clParameter != null) {
								
								clMasterClockDiv = decodeString(clParameter.getCurrentValue());
								
								if (clMasterClockDiv != 0) {
									dMasterClock = dIpClockFrequency / (2 * clMasterClockDiv);
								}
								else {
									dMasterClock = dIpClockFrequency;
								}
								
							}
						}

						// The master clock is clock / (2 × Mckdiv), or the clock itself when
						// Mckdiv decodes to 0; if the divider is not enabled or Mckdiv is missing
						// it stays 0, giving "0 Hz". Example: 49152000 with Mckdiv 2 gives
						// 12288000, / 256 = 48000, shown as "48.0 KHz".
						iRealAudioFreq = (int)(dMasterClock / 256);

						sValue = valueHelpString(iRealAudioFreq, "Hz");
						clParameter = getParameter ("RealAudioFreq", sParamId);
						if (clParameter != null) {

							if (clParameter.getCurrentValue().equals(sValue) == false ) {
								clParameter.setCurrentValue(sValue);

								clUpdateParam = new ArrayList <Parameter> ();
								clUpdateParam.add(clParameter);

							}
						}

				}
				break;
				
				case 1 : {
					// When triggered by NoDivider or Protocol, the source is swapped for this
					// instance's AudioFrequency parameter, so the decoding, validity flags and
					// reverts below all act on AudioFrequency.
					sName = clSourceParameter.getName();
					
					if (sName.contentEquals("NoDivider")) {
						// get audio frequency parameter
						clSourceParameter = getParameter ("AudioFrequency", sParamId);
					}
					else  if (sName.contentEquals("Protocol")) {
						clSourceParameter = getParameter ("AudioFrequency", sParamId);
					}
					
					
					clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());

					if (clAudioFreq != null) {

						// The leading number of the comment is scaled by 1000: a comment starting
						// with "48" gives 48000.
						int iAudioFreq = (int)(clAudioFreq * 1000.0);

						// The instance clock must be at least twice the audio frequency: for 48000
						// it needs 96000, so 80000000 passes and 80000 fails.
						if (dAHBClockFrequency < (2 * iAudioFreq)) {

							// Only an interactive change (bFirstVerify false) shows the dialog,
							// restores the previous value and decodes the frequency again from the
							// restored comment.
							if (bFirstVerify == false) {

								sAHBClockName = m_clRccService.getClockName(m_clIp.getInstanceName());
								
								String sErrorSentence = "This " + sAHBClockName + " Clock Frequency (" +
										valueHelpString((int)dAHBClockFrequency, "Hz") +"), is less than twice of AudioClock Frequency ("+
										valueHelpString(iAudioFreq, "Hz") +").\n" + "Please set a slow Audio Clock Frequency or a better " + sAHBClockName + " Clock Frequency.";
								JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

								clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

								clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());

								if (clAudioFreq != null) {
									iAudioFreq = (int)(clAudioFreq * 1000.0);
								}
							}

							// Checked again after a possible revert. If it still fails, the
							// comment is saved as the non-valid comment
							// (searchRealAndErrorComputationMethod falls back to it), the
							// parameter is flagged invalid and recorded. The source is returned
							// either way.
							if (dAHBClockFrequency < (2 * iAudioFreq)) {
								clSourceParameter.setCurrentNonValidValueComment(clSourceParameter.getCurrentValueComment());

								clSourceParameter.setValid(false);
								m_clParamInvalidNameAndIdList.add(new String [] {clSourceParameter.getName(), sParamId});
							}

							clUpdateParam = new ArrayList <Parameter> ();
							clUpdateParam.add(clSourceParameter);

						}
						else {
							// Within the limit, a parameter that was invalid is made valid again
							// and returned among the changes.
							if (clSourceParameter.getValid() == false) {
								clSourceParameter.setValid(true);

								if (clUpdateParam == null) {
									clUpdateParam = new ArrayList <Parameter> ();
								}
								clUpdateParam.add(clSourceParameter);

							}
						}
						

						// Compute the Master Clock divider for the audio Frequency
						Parameter clParameter = getParameter ("NoDivider", sParamId);
						if (clParameter != null) {
							if ( (clParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLED")) ||
								 (clParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLE")) ) {
								bMasterClockDiv = true;
							}
						}
						

						// Compute MasterClockDiv and update RealAudio Frequency & Error
							int iRealAudioFreq  = 0;
							double dPercentError = 0;
							if (bMasterClockDiv == true) {
										
								// The ratio (clock / 256) / target is rounded, halved by integer
								// division and capped at 15. Example: 49152000 / 256 = 192000, /
								// 48000 = 4, halved to 2, real = 192000 / (2 × 2) = 48000. A
								// rounded ratio of 1 halves to 0, so the undivided clock / 256 is
								// used.
								double dMasterClock = ((dIpClockFrequency / 256) / iAudioFreq);
										
								int iMasterClockDiv= (int)Math.round(dMasterClock) / 2;
										
								if (iMasterClockDiv != 0) {
									if (iMasterClockDiv > 15) {
										iMasterClockDiv = 15;
									}
											
									iRealAudioFreq = (int)((dIpClockFrequency / 256) / (iMasterClockDiv * 2));
								}
								else {
									iRealAudioFreq = (int)(dIpClockFrequency / 256);
								}
							}
							
							else {
								iRealAudioFreq = (int)(dIpClockFrequency / 256);
							}

							// Error in percent, truncated toward zero to two decimals: 47000
							// against 48000 gives -2.0833, then -208, shown as "-2.08 %".
							dPercentError = ((iRealAudioFreq - iAudioFreq) * 100.0) / iAudioFreq;
							dPercentError = (int)(dPercentError * 100) / 100.0;
							
							sValue = valueHelpString(iRealAudioFreq, "Hz");
							clParameter = getParameter ("RealAudioFreq", sParamId);
							if (clParameter != null) {

								if (clParameter.getCurrentValue().equals(sValue) == false ) {
									clParameter.setCurrentValue(sValue);

									if (clUpdateParam == null) {
										clUpdateParam = new ArrayList <Parameter> ();
									}
									clUpdateParam.add(clParameter);

								}
							}
							
							clParameter = getParameter ("ErrorAudioFreq", sParamId);

							sValue = String.valueOf(dPercentError) + " %";
							if ((clParameter != null) &&
							    (clParameter.getCurrentValue().equals(sValue) == false)) {
								clParameter.setCurrentValue(sValue);

								if (clUpdateParam == null) {
									clUpdateParam = new ArrayList <Parameter> ();
								}
								clUpdateParam.add(clParameter);

							}
						
					}

				}
				break;

				case 2 : {
					// Compute Real Audio Frequency from the Frame Length
					int iRealAudioFreq  = 0;

					// Real frequency is the clock divided by the frame length: 12288000 with
					// FrameLength 64 gives 192000. A missing FrameLength or a length of 0 leaves
					// it at 0.
					Parameter clParameter = getParameter ("FrameLength", sParamId);
					if (clParameter != null) {
		
						int iFrameLength = getFrameLength(clParameter.getId());
		
						if (iFrameLength != 0) {
							iRealAudioFreq = (int)(dIpClockFrequency / iFrameLength);
						}
					}
							
					sValue = valueHelpString(iRealAudioFreq, "Hz");
					clParameter = getParameter ("RealAudioFreq", sParamId);
					if (clParameter != null) {

						if (clParameter.getCurrentValue().equals(sValue) == false ) {
							clParameter.setCurrentValue(sValue);

							clUpdateParam = new ArrayList <Parameter> ();
							clUpdateParam.add(clParameter);

						}
					}

				}
					break;

				case 3 : { // SPDIF Protocol
					
					// Compute if the IP clock is enough Big
					if (clSourceParameter.getName().contentEquals("Protocol")) {
						clSourceParameter = getParameter ("AudioFrequency", sParamId);
					}
					clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());

					if (clAudioFreq != null) {

						int iAudioFreq = (int)(clAudioFreq * 1000.0);

						if (dAHBClockFrequency < (2 * iAudioFreq)) {

							if (bFirstVerify == false) {

								sAHBClockName = m_clRccService.getClockName(m_clIp.getInstanceName());
								
								String sErrorSentence = "This " + sAHBClockName + " Clock Frequency (" +
										valueHelpString((int)dAHBClockFrequency, "Hz") +"), is less than twice of AudioClock Frequency ("+
										valueHelpString(iAudioFreq, "Hz") +").\n" + "Please set a slow Audio Clock Frequency or a better " + sAHBClockName + " Clock Frequency.";
								JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

								clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());
								clUpdateParam = new ArrayList <Parameter> ();
								clUpdateParam.add(clSourceParameter);

								clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());

								if (clAudioFreq != null) {
									iAudioFreq = (int)(clAudioFreq * 1000.0);
								}
							}

							break;
						}
						
						int iRealAudioFreq  = 0;
						
						// Within the limit the real frequency is the clock divided by 64: 12288000
						// gives 192000.
						iRealAudioFreq = (int)(dIpClockFrequency / 64);

						sValue = valueHelpString(iRealAudioFreq, "Hz");
						Parameter clParameter = getParameter ("RealAudioFreq", sParamId);
						if (clParameter != null) {

							if (clParameter.getCurrentValue().equals(sValue) == false ) {
								clParameter.setCurrentValue(sValue);

								clUpdateParam = new ArrayList <Parameter> ();
								clUpdateParam.add(clParameter);

							}
						}
						
					}
					
				}
				break;

				case 4 : {	// Compute Real Audio Frequency /256
								
					// Real frequency is clock / 256, and the error is measured against a fixed
					// 48000: 12000000 gives 46875, an error of -2.34375, shown as "-2.34 %".
					int iRealAudioFreq = (int)(dIpClockFrequency / 256);
					sValue = valueHelpString(iRealAudioFreq, "Hz");
					Parameter clParameter = getParameter ("RealAudioFreq", sParamId);
					if (clParameter != null) {
						if (clParameter.getCurrentValue().equals(sValue) == false ) {
							clParameter.setCurrentValue(sValue);
							clUpdateParam = new ArrayList <Parameter> ();
							clUpdateParam.add(clParameter);
						}
					}
					double dPercentError = ((iRealAudioFreq - 48000) * 100.0) / 48000;
					dPercentError = (int)(dPercentError * 100) / 100.0;
							
					clParameter = getParameter ("ErrorAudioFreq", sParamId);
					sValue = String.valueOf(dPercentError) + " %";
					if ((clParameter != null) &&
					   (clParameter.getCurrentValue().equals(sValue) == false)) {
						clParameter.setCurrentValue(sValue);
						if (clUpdateParam == null) {
										clUpdateParam = new ArrayList <Parameter> ();
						}
						clUpdateParam.add(clParameter);
					}

				}
				break;

			}
		}

		return clUpdateParam;
	}

	/**
	 * The clock source cannot be chosen here: the clock service's name for the group, with spaces
	 * removed, wins. When the current value differs, an interactive change shows an error, and the
	 * value is replaced by the matching entry in the possible values. If that name is not among
	 * them, nothing changes and null is returned. An empty name or a missing service leaves the
	 * value alone.
	 */
	public List <Parameter> verifyClockSource( Component clParent, Parameter clSourceParameter, boolean bFirstVerify) {

		List <Parameter> clUpdateParam  = null;

		String sSourceClock = "";
		
		if (m_clRccService != null)
			sSourceClock = m_clRccService.getClockName(clSourceParameter.getGroup().replace(" ", ""));

		if ( ((sSourceClock.isEmpty() == false) && (sSourceClock.equals(clSourceParameter.getCurrentValue())==false)) )  {

			if (bFirstVerify == false) {
				String sErrorSentence = "Source Clock Frequency (" +
						clSourceParameter.getCurrentValueComment() +") cannot be set on this interface.\n"+
						"You need to change this setting on 'Clock Setting' Tab.";
				JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );
			}

			int iIndex = clSourceParameter.getPossibleValues().indexOf(sSourceClock);

			if (iIndex != -1) {
				clSourceParameter.setCurrentValue((String)clSourceParameter.getPossibleValues().get(iIndex));
				clUpdateParam = new ArrayList <Parameter> ();
				clUpdateParam.add(clSourceParameter);

			}
		}


		return clUpdateParam;
	}

	/**
	 * Rejects Channel Identification when the slot count cached by getPreviousValues is odd, e.g.
	 * 3. On error the previous value is restored and returned; otherwise the value is copied to
	 * the synchro instance when one exists.
	 */
	public List <Parameter> verifyValueForFrameSynchroDef( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		String sFrameSynchroDef = "";
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();
		sFrameSynchroDef = getFrameSynchroDef(sParamId);


		if ((sFrameSynchroDef.equals("SAI_FS_CHANNEL_IDENTIFICATION")) ){
			if (m_iPreviousSlotNumber%2 != 0)  {
				sErrorSentence = "With the 'Frame Synchro Definition' as 'Channel Identification', Number of Slots (" +
															m_iPreviousSlotNumber + ") need to be an Even Value.";
			}
		}
		
		if ( ! sErrorSentence.isEmpty()) {
			JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

			clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clSourceParameter);

		}
		else {
			if (m_bSynchroExist) {
				clUpdateParam = copySynchroParameter(clSourceParameter);
			}
		}

		return clUpdateParam;
	}

	/**
	 * Frame length must be even and at least slot count × slot size, where slot size defaults to
	 * the data size. Example: 3 slots of 16 bits need 48, so 32 is rejected, and 33 fails the even
	 * test first. A valid value is copied to the synchro instance when one exists.
	 */
	public List <Parameter> verifyValueForFrameLength( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		int iSlotNumber = 0;
		int iSlotSize = 8;
		int iFrameLength = 0;
		int iDataSize = 0;
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();
		iFrameLength = getFrameLength(sParamId);
		
		
		// Check if Frame Length is Even
		if (iFrameLength%2 != 0)  {
			sErrorSentence = "Frame Length need to be an Even Value.";
		}
		
		
		if (sErrorSentence.isEmpty()) {
			iSlotNumber = getSlotNumber(sParamId);
			iDataSize = getDataSize(sParamId);
			iSlotSize = getSlotSize(sParamId, iDataSize);

			// Check if frame Length is greater or equal to Number of slot x Slot Size
			if (iFrameLength < (iSlotNumber*iSlotSize)) {
				sErrorSentence = "Frame Length (" + iFrameLength + " bits) need to be equal or greater than 'Number of Slot(" + 
						iSlotNumber + ") x Slot Size(" +
						iSlotSize + " bits)'.\n" +
						"Frame Length value need to be equal or greater than " + (iSlotNumber*iSlotSize) + " bits.";
			}
		}

		
		if ( ! sErrorSentence.isEmpty()) {
			JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

			clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clSourceParameter);

		}
		else {
			if (m_bSynchroExist) {
				clUpdateParam = copySynchroParameter(clSourceParameter);
			}
		}

		return clUpdateParam;
	}
	
	/**
	 * Does nothing for the AC97 protocol. First data size must not exceed slot size; then frame
	 * length must be at least slots × slot size, and that message replaces the first. Only when
	 * both pass is the first bit offset checked: it must be 0 when slot and data sizes are equal,
	 * otherwise at most slot − data. Example: a 32-bit slot with 24-bit data allows an offset up
	 * to 8. A valid value returns null.
	 */
	public List <Parameter> verifyValueForDataSize( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		int iSlotNumber = 0;
		int iSlotSize = 8;
		int iFrameLength = 0;
		int iFirstBitOffset = 0;
		int iDataSize = 0;
		String sProtocol = "";
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();
		
		sProtocol = getProtocol(sParamId);
		
		if (sProtocol.equals("SAI_AC97_PROTOCOL") == false) {
		
			iDataSize = getDataSize(sParamId);
			iSlotSize = getSlotSize(sParamId, iDataSize);
			
			if (iDataSize > iSlotSize) {
				sErrorSentence = "Data Size need to be less or equal to Slot Size(" + iSlotSize + " bits).";
			}
	
			iSlotNumber = getSlotNumber(sParamId);
			iFrameLength = getFrameLength(sParamId);
	
			// Check if frame Length is greater or equal to Number of slot x Slot Size
			if (iFrameLength < (iSlotNumber*iSlotSize)) {
				// The suggested maximum is frame / slots with integer division: 64 bits over 3
				// slots suggests 21.
				sErrorSentence = "Frame Length (" + iFrameLength + " bits) need to be equal or greater than 'Number of Slot(" + 
						iSlotNumber + ") x Slot Size(" +
						iSlotSize + " bits)'.\n" +
						"Data Size (and Slot Size) value need to be less or equal to " + 
						(iFrameLength/iSlotNumber) + " bits.";
			}
	
			if ( sErrorSentence.isEmpty() ) {
				iFirstBitOffset = getFirstBitOffset(sParamId);
	
				if (iSlotSize == iDataSize) {
					if (iFirstBitOffset != 0) {
						sErrorSentence = "First Bit Offset need to be at '0' if 'Slot Size' is same as 'Data Size'.";
					}
				}
				// verify if fits with the first Bit Offset
				else if (iFirstBitOffset > (iSlotSize - iDataSize)) {
					sErrorSentence = "First Bit Offset need to be less or equal to 'Slot Size(" + iSlotSize + ") - Data Size(" + 
														iDataSize + ")'.\n" +
														"First Bit Offset value need to be less than " +
														(iSlotSize - iDataSize) + ".";
				}
			}
			if ( ! sErrorSentence.isEmpty()) {
				JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );
	
				clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());
	
				clUpdateParam = new ArrayList <Parameter> ();
				clUpdateParam.add(clSourceParameter);
	
			}
		}

		return clUpdateParam;
	}
	
	/**
	 * Same geometry rules, seen from the slot size: at least the data size, slots × slot size
	 * within the frame, and room for the first bit offset. A valid value is copied to the synchro
	 * instance when one exists.
	 */
	public List <Parameter> verifyValueForSlotSize( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		int iSlotNumber = 0;
		int iSlotSize = 8;
		int iFrameLength = 0;
		int iFirstBitOffset = 0;
		int iDataSize = 0;
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();
		
		iDataSize = getDataSize(sParamId);
		iSlotSize = getSlotSize(sParamId, iDataSize);
		iSlotNumber = getSlotNumber(sParamId);
		iFrameLength = getFrameLength(sParamId);

		// Check that Slot Size as a Data Size by default or a 'higher' value
		if (iDataSize > iSlotSize) {
			sErrorSentence = "Slot Size need to be equal or greater than Data Size(" + iDataSize + " bits).";
		}

		// Check if frame Length is greater or equal to Number of slot x Slot Size
		if ((sErrorSentence.isEmpty()) && (iFrameLength < (iSlotNumber*iSlotSize))) {
			sErrorSentence = "Frame Length (" + iFrameLength + " bits) need to be equal or greater than 'Number of Slot(" + 
					iSlotNumber + ") x Slot Size(" +
					iSlotSize + " bits)'.\n" +
					"Slot Size value need to be less or equal to " + 
					(iFrameLength/iSlotNumber) + " bits.";
		}

		if ( sErrorSentence.isEmpty() ) {
			iFirstBitOffset = getFirstBitOffset(sParamId);

			// verify if fits with the first Bit Offset
			if (iFirstBitOffset > (iSlotSize - iDataSize)) {
				// The suggested minimum slot size is offset + data: offset 8 with 24-bit data
				// gives 32.
				sErrorSentence = "First Bit Offset need to be less than 'Slot Size(" + iSlotSize + " bits) - Data Size(" + 
													iDataSize + " bits)'.\n" +
													"Slot Size value need to be equal or greater than " +
													(iFirstBitOffset + iDataSize) + " bits.";
			}
		}
		if ( ! sErrorSentence.isEmpty()) {
			JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

			clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clSourceParameter);

		}
		else {
			if (m_bSynchroExist) {
				clUpdateParam = copySynchroParameter(clSourceParameter);
			}
		}

		return clUpdateParam;
	}
	
	/**
	 * Checks that slots × slot size fits the frame, suggesting frame / slot size as the maximum
	 * (64 / 16 = 4 slots). Then the count must be even when FSDefinition is Channel
	 * Identification. When valid and VirtualSlotActive is the user setting, SlotActive is rebuilt
	 * from the flags of the first iSlotNumber slots, so flags above a reduced count drop out.
	 */
	public List <Parameter> verifyValueForSlotNumber( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		int iSlotNumber = 0;
		int iSlotSize = 8;
		int iFrameLength = 0;
		int iDataSize = 0;
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();

		iDataSize = getDataSize(sParamId);
		iSlotSize = getSlotSize(sParamId, iDataSize);
		iSlotNumber = getSlotNumber(sParamId);
		iFrameLength = getFrameLength(sParamId);

		// Check if frame Length is greater or equal to Number of slot x Slot Size
		if (iFrameLength < (iSlotNumber*iSlotSize)) {
			sErrorSentence = "Frame Length (" + iFrameLength + " bits) need to be equal or greater than 'Number of Slot(" + 
					iSlotNumber + ") x Slot Size(" +
					iSlotSize + " bits)'.\n" +
					"Slot Number value need to be less or equal to " + 
					(iFrameLength/iSlotSize) + ".";
		}

		// need to be an even value for FS_CHANNEL_IDENTIFICATION
		if (sErrorSentence.isEmpty()) {
			if (iSlotNumber%2 != 0) {
				String sFrameSynchroDef = getFrameSynchroDef(sParamId);

				if (sFrameSynchroDef.equals("SAI_FS_CHANNEL_IDENTIFICATION")) {
						sErrorSentence = "With the 'Frame Synchro Definition' as 'Channel Identification', Number of Slots (" +
																iSlotNumber + ") need to be an Even Value.";
				}
			}
		}


		if ( ! sErrorSentence.isEmpty()) {
			JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

			clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clSourceParameter);

		}
		else {
			// So verify the link between the Virtual Slot Active & the Slot Active parameters
			String sVirtualSlotActive = getVirtualSlotActive(sParamId);
			
			if (sVirtualSlotActive.equals("SAI_SLOT_USERSETTING")) {
				Parameter clParameter = getParameter("SlotActive", sParamId);
				if ((clParameter != null) &&
					(clParameter.getCurrentValue().contains("null") == false)) {
						
					// Example: flags set for slots 0 and 2 sum to 1 + 4 = 5, written as
					// "0x00000005"; SlotActive is rewritten only if this differs.
					long lSlotActive = decodeLongString(clParameter.getCurrentValue());
					long lValue = 0;
							
					for (int iSlotIndex=0;iSlotIndex < iSlotNumber;iSlotIndex++) {
						lValue += getVirtualSlotActive(iSlotIndex, sParamId);
					}
							
					if (lValue != lSlotActive) {
						clParameter.setCurrentValue(String.format("0x%08X", lValue));	
								
						clUpdateParam = new ArrayList <Parameter> ();
						clUpdateParam.add(clParameter);
						}
				}
			}
		}
		return clUpdateParam;
	}
	
	/**
	 * For the three I2S basic protocols the slot count must be even, so 3 is rejected and
	 * reverted; other basic protocols accept any count.
	 */
	public List <Parameter> verifyValueForBasicSlotNumber( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;

		Integer iSlotNumber = 0;
		
		String sParamId = "";
		String sErrorSentence = "";
		
		boolean bSaiI2sProtocol = false;

		sParamId = clSourceParameter.getId();
		
		String basicProtocol = getBasicProtocol(sParamId);
		
		switch (basicProtocol) {
			case "SAI_I2S_STANDARD": 
			case "SAI_I2S_MSBJUSTIFIED": 
			case "SAI_I2S_LSBJUSTIFIED":
				bSaiI2sProtocol = true;
			break;
		}
		
		iSlotNumber = decodeString(clSourceParameter.getCurrentValue());
		
		if (bSaiI2sProtocol && ((iSlotNumber%2) != 0)) {
				sErrorSentence = "Slot Number must be pair";
				
				JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

				clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

				clUpdateParam = new ArrayList <Parameter> ();
				clUpdateParam.add(clSourceParameter);
		}

		return clUpdateParam;
	}

	public List <Parameter> verifyValueForFirstBitOffset( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
		String sParamId = "";
		int iSlotSize = 8;
		int iFirstBitOffset = 0;
		int iDataSize = 0;
		String sErrorSentence = "";
		
		sParamId = clSourceParameter.getId();

		iDataSize = getDataSize(sParamId);
		iSlotSize = getSlotSize(sParamId, iDataSize);
		iFirstBitOffset = getFirstBitOffset(sParamId);

		// verify if fits with the first Bit Offset
		if (iFirstBitOffset > (iSlotSize - iDataSize) ) {
			sErrorSentence = "First Bit Offset need to be less than 'Slot Size(" + iSlotSize + " bits) - Data Size(" + 
					iDataSize + " bits)'.\n" +
					"Slot Size value need to be equal or greater than " +
					(iFirstBitOffset + iDataSize) + " bits.";
		}

		if ( ! sErrorSentence.isEmpty()) {
			JOptionPane.showMessageDialog( clParent, sErrorSentence, "Parameter Error", JOptionPane.ERROR_MESSAGE );

			clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());

			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clSourceParameter);

		}

		return clUpdateParam;
	}
	
	public List <Parameter> verifyValueForMonoStereo( Component clParent, Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;

		boolean bChange = false;
		
		String sParamId = "";
		String sValue = "";
		long   lSlotActive = 0;

		sParamId = clSourceParameter.getId();
		// Nothing happens when SlotActive is missing or its value contains "null".
		Parameter clParameter = getParameter("SlotActive", sParamId);
		if (clParameter != null) {
			if (clParameter.getCurrentValue().contains("null") == false) {

				sValue = clSourceParameter.getCurrentValue();
				bChange = true;
						
				switch (sValue) {
					case "SAI_MONOMODE":
						// Mono mode sets slots 16 and 17, which is 0x00030000. Any other value
						// sets the mask to 0, because bChange is true once the mask is set.
						lSlotActive = (3 << 16);
						bChange = true;
					break;
				}
			}
					
			if (bChange) {
					clParameter.setCurrentValue(String.format("0x%08X", lSlotActive));	

					clUpdateParam = new ArrayList <Parameter> ();
					clUpdateParam.add(clParameter);
			}
		}

		return clUpdateParam;
	}
	
/**
 * Derives SlotActive from the VirtualSlotActive choice: "all" writes 0xFFFF (bits 0 to 15), the
 * mono setting writes 0x3 (slots 0 and 1), and the user setting writes the sum of the per-slot
 * flags, returned only if it differs from the stored mask. Any other choice writes 0.
 */
public List <Parameter> verifyVirtualSlotActive( Component clParent, Parameter clSourceParameter ) {

	List <Parameter> clUpdateParam  = null;

	boolean bChange = true;
	
	long lSlotActive = 0L;
	
	String sParamId = "";
	sParamId = clSourceParameter.getId();

	Parameter clParameter = getParameter("SlotActive", sParamId);
	if (clParameter != null) {
		if (clParameter.getCurrentValue().contains("null") == false) {
			String sValue = clSourceParameter.getCurrentValue();
					
			switch (sValue) {
				case "SAI_SLOTACTIVE_ALL" :
					lSlotActive = 0xFFFF;
				break;

				case "SAI_SLOT_USERSETTING" : {
					long lPreviousValue = decodeLongString(clParameter.getCurrentValue());
					
					lSlotActive = 0L;
					
					int iSlotNumber = getSlotNumber(sParamId);
					
					for (int iSlotIndex=0;iSlotIndex < iSlotNumber;iSlotIndex++) {
						lSlotActive += getVirtualSlotActive(iSlotIndex, sParamId);
					}
					
					if (lPreviousValue == lSlotActive) {
						bChange = false;
					}
				}
				break;

				case "SAI_SLOT_MONOSETTING" : {
					lSlotActive = 0x3;
					bChange = true;
				}
				break;
			}
			
			if (bChange) {
				clParameter.setCurrentValue(String.format("0x%08X", lSlotActive));	
				
				clUpdateParam = new ArrayList <Parameter> ();
				clUpdateParam.add(clParameter);
			}
			
		}
	}

	return clUpdateParam;
}
/**
 * Applies one per-slot checkbox to SlotActive by adding 2^iIndex, or subtracting it only when the
 * mask is at least that large. Example: mask 5 with slot 1 set gives 7; clearing it again gives 5.
 * SlotActive is returned whenever it is present and complete.
 */
public List <Parameter> verifySlotActive( Component clParent, Parameter clSourceParameter, int iIndex ) {

	List <Parameter> clUpdateParam  = null;

	String sParamId = "";
	
	sParamId = clSourceParameter.getId();

	Parameter clParameter = getParameter("SlotActive", sParamId);
	if (clParameter != null) {
		if (clParameter.getCurrentValue().contains("null") == false) {
						
			long lSlotActive = decodeLongString(clParameter.getCurrentValue());
			
			long lValue = (long)Math.pow(2, iIndex);
			
			if (clSourceParameter.getCurrentValue().equals("true")) {
				lSlotActive += lValue;
			}
			else {
				if (lSlotActive >= lValue) {
					lSlotActive -= lValue;
				}
			}
			clParameter.setCurrentValue(String.format("0x%08X", lSlotActive));
			
			clUpdateParam = new ArrayList <Parameter> ();
			clUpdateParam.add(clParameter);
		}
	}

	return clUpdateParam;
}
	/**
	 * Copies any parameter to the synchro instance; null when there is none.
	 */
	public List <Parameter> verifySynchro( Parameter clSourceParameter ) {

		List <Parameter> clUpdateParam  = null;
		
	 	if ( m_bSynchroExist ) {
	 		clUpdateParam = copySynchroParameter(clSourceParameter);
	 	}
	 	
		return clUpdateParam;
	}

	/**
	 * Collects the distinct ids of parameters with the given name, in list order. A null id is
	 * stored as "", so getParameter then searches for the bare name.
	 */
	protected List <String> getAllId(String sParameterName) {
		List <Parameter> clParamList = m_clParameterManager.getIpParameters();
		String sParamId;

		List <String> clParamIdList = new ArrayList <String> ();

		for (Parameter clParameter : clParamList) {
			if (clParameter.getName().equals(sParameterName)) {

				sParamId = clParameter.getId();
				if (sParamId == null)
					sParamId = "";

				if (clParamIdList.indexOf(sParamId)==-1) {
					clParamIdList.add(sParamId);
				}
			}
		}

		return clParamIdList;
	}

	/**
	 * Returns the first match, or null. Parameters without an id match on name alone; the others
	 * match when their unique id equals the name followed by the id, so "FrameLength" with id "B"
	 * looks for "FrameLengthB". A null id searches for the bare name.
	 */
	protected Parameter getParameter(String sParameterName, String sParameterId) {
		Parameter clParam = null;

		Parameter param = null;
		String id = null;
		String sFinalName = sParameterName;

		int    iIndex = 0;

		if (sParameterId != null) {
			sFinalName = sParameterName + sParameterId;
		}
		List <Parameter> clParamList = m_clParameterManager.getIpParameters();

		while ((iIndex < clParamList.size()) && (clParam == null)) {
			id = clParamList.get(iIndex).getId();

			if ( id == null ) {
				param = clParamList.get(iIndex);
				if (param.getName().equals(sParameterName)) {
					clParam = param;
				}
			}
			else {
				param = clParamList.get(iIndex);
				if (param.getUniqueId().equals(sFinalName)) {
					clParam = param;
				}

			}
			iIndex++;
		}

		return clParam;
	}
	
	
	/**
	 * Decode from a String to an Value
	 * 
	 * @param sValue String to decode
	 * @return decoded Value
	 */
	protected Integer decodeString(String sValue) {
		// Only the text before the first space is decoded with Integer.decode, so "32 bits" gives
		// 32 and "0x10 bits" gives 16. A null input or unparsable text returns null.
		Integer clValue = null;

		if (sValue != null) {
			int iIndex = sValue.indexOf(" ");
			if (iIndex == -1) {
				iIndex = sValue.length();
			}
			try {
				clValue = Integer.decode(sValue.substring(0,iIndex));
			}
			catch (NumberFormatException clException) {
			}
		}

		return clValue;
	}
	
	/**
	 * Decode from a String to an Long Value
	 * 
	 * @param sValue String to decode
	 * @return decoded Value
	 */
	protected Long decodeLongString(String sValue) {
		// Works like decodeString but with Long.decode; "0x00000005" gives 5. Unparsable text
		// returns 0 instead of null, and the input must not be null.
		Long clValue = 0L;

		int iIndex = sValue.indexOf(" ");
		if(iIndex == -1) {
			iIndex = sValue.length();
		}
		
		
		try {
			clValue = Long.decode(sValue.substring(0,iIndex));
		}
		catch (NumberFormatException clException) {
		}

		return clValue;
	}
	
		
	/**
	 *	Return a String with the value formated to highest power
	 *	i.e. 45000 with unit Hz => 45.0 KHz
	 *
	 *	@param iValue value to convert
	 *	@param sUnit unit appended to the value
	 */
	protected String valueHelpString(int iValue, String sUnit) {
		// Scales only above 1000 or 1000000, strictly, using float division: 1000 stays "1000 Hz",
		// 48000 becomes "48.0 KHz", 12288000 becomes "12.288 MHz". Without a unit the plain number
		// is returned.
		String sFinalText = String.valueOf(iValue);
		float fValue;

		if (sUnit == null) {
			sUnit = "";
		}

		if (sUnit.isEmpty() == false) {
			sFinalText += (" " + sUnit);

			fValue = iValue;

			if (fValue > 1000000) {
				fValue = fValue / 1000000;

				sFinalText = fValue + " M" + sUnit;
			}
			else if (fValue > 1000) {
				fValue = fValue / 1000;
				sFinalText = fValue + " K" + sUnit;
			}
		}
		return sFinalText;
	}
	
	/**
	 * True as soon as any Protocol id uses the free, SPDIF or AC97 protocol; modeChange uses it to
	 * decide whether slot masks are rebuilt.
	 */
	private boolean isExpertMode() {
		
		boolean bRes = false;
		
		List <String> sParamIdList = getAllId("Protocol");

		for( String sParamId : sParamIdList) {
			
			String protocol = getProtocol(sParamId);
			
			if ( protocol.contentEquals("SAI_FREE_PROTOCOL") || 
				 protocol.contentEquals("SAI_SPDIF_PROTOCOL") || 
				 protocol.contentEquals("SAI_AC97_PROTOCOL")) {
			
				bRes = true;
				break;
			}
		}

		return bRes;
	}
	
	private String getProtocol(String sParamId) {
		
		String sValue = "";

		Parameter clParameter = getParameter("Protocol", sParamId);
		
		if (clParameter != null) {
			sValue = clParameter.getCurrentValue();
		}

		return sValue;
	}
	
	
	/**
	 * Data size is read from the leading number of the value comment; it is 8 when the parameter
	 * is missing.
	 */
	private int getDataSize(String sParamId) {

		int iValue = 8;

		Parameter clParameter = getParameter("DataSize", sParamId);
		
		if (clParameter != null) {
			iValue = decodeString( clParameter.getCurrentValueComment());
		}
		
		return iValue;
	}
	
private String getBasicProtocol(String sParamId) {
		
		String sValue = "";

		Parameter clParameter = getParameter("BasicProtocol", sParamId);
		
		if (clParameter != null) {
			sValue = clParameter.getCurrentValue();
		}

		return sValue;
	}
	
	private String getFrameSynchroDef(String sParamId) {
		
		String sValue = "";

		Parameter clParameter = getParameter("FSDefinition", sParamId);
		
		if (clParameter != null) {
			sValue = clParameter.getCurrentValue();
		}

		return sValue;
	}
	
	/**
	 * Frame length is read from the value comment; it is 8 when the parameter is missing.
	 */
	private int getFrameLength(String sParamId) {

		int iValue = 8;

		Parameter clParameter = getParameter("FrameLength", sParamId);
		if (clParameter != null) {
			iValue = decodeString( clParameter.getCurrentValueComment());
		}
		
		return iValue;
	}
	
	/**
	 * Slot size falls back to the data size when SlotSize is missing or set to
	 * SAI_SLOTSIZE_DATASIZE; otherwise it is the leading number of its value comment.
	 */
	private int getSlotSize(String sParamId, int iDataSize) {

		int iValue = iDataSize;

		Parameter clParameter = getParameter("SlotSize", sParamId);
		
		if (clParameter != null) {
			if (clParameter.getCurrentValue().equals("SAI_SLOTSIZE_DATASIZE")==false) {
				iValue = decodeString( clParameter.getCurrentValueComment());
			}
		}
		
		return iValue;
	}
	
	/**
	 * The slot count is read from the current value, not the comment, and is 1 when the parameter
	 * is missing.
	 */
	private int getSlotNumber(String sParamId) {

		int iValue = 1;

		Parameter clParameter = getParameter("SlotNumber", sParamId);
		
		if (clParameter != null) {
			iValue = decodeString( clParameter.getCurrentValue());
		}
		
		return iValue;
	}
	
	private String getVirtualSlotActive(String sParamId) {
		
		String sValue = "";

		Parameter clParameter = getParameter("VirtualSlotActive", sParamId);
		
		if (clParameter != null) {
			sValue = clParameter.getCurrentValue();
		}

		return sValue;
	}
	
	/**
	 * Per-slot flag parameters are named "VirtualSlotActive" followed by the index; a "true" flag
	 * contributes 2^index, so index 3 gives 8.
	 */
	private long getVirtualSlotActive(int iIndex, String sParamId) {

		long lValue = 0L;

		Parameter clParameter = getParameter("VirtualSlotActive"+iIndex, sParamId);
		
		if ((clParameter != null) &&
			clParameter.getCurrentValue().equals("true")) {
			lValue = (long)Math.pow(2, iIndex);
		}
		
		return lValue;
	}
	
	/**
	 * The offset is read from the current value and is 0 when the parameter is missing.
	 */
	private int getFirstBitOffset(String sParamId) {

		int iValue = 0;

		Parameter clParameter = getParameter("FirstBitOffset", sParamId);
		
		if (clParameter != null) {
			iValue = decodeString( clParameter.getCurrentValue());
		}
		
		return iValue;
	}
	
	/**
	 * Copies the value to the parameter of the same name in the synchro instance and returns a
	 * one-element list, or null when there is none. With an empty synchro id the lookup uses the
	 * bare name.
	 */
	private List <Parameter> copySynchroParameter( Parameter clSourceParameter ) {

		List <Parameter> clUpdateParamList  = null;
		
		Parameter clParameter = getParameter(clSourceParameter.getName(),m_sSynchroParamId);
		if (clParameter != null) {
			clParameter.setCurrentValue(clSourceParameter.getCurrentValue());
            
			if (clUpdateParamList == null){
        		clUpdateParamList = new ArrayList <Parameter> ();
        	}
            
            clUpdateParamList.add(clParameter);
		}
		
		return clUpdateParamList;
	}
	
	/**
	 * Selects the branch of verifyValueForAudioFreq: 0 master clock from Mckdiv, 1 divider search
	 * with the clock check, 2 clock / frame length, 3 SPDIF, 4 AC97, -1 nothing. From
	 * AudioFrequency the Protocol decides; with no Protocol, a BasicProtocol parameter gives 1.
	 * Method 1 becomes 0 when no frequency decodes and the value is SAI_AUDIO_FREQUENCY_MCKDIV, or
	 * 2 when a frequency decodes and NoDivider is disabled.
	 */
	private int searchRealAndErrorComputationMethod(Parameter clSourceParameter, String sParamId) {
		
		int    iComputMethod = -1;
		Integer clAudioFreq = null;
		
		String sName = clSourceParameter.getName();
		
		// if modification from AudioFrequency
		if (sName.contentEquals("AudioFrequency")) {
			Parameter clParameter = getParameter("Protocol", sParamId);
			
			if (clParameter != null) {
				if (clParameter.getCurrentValue().contains("SAI_SPDIF_PROTOCOL")) {
					iComputMethod = 3;
				}
				else if (clParameter.getCurrentValue().contains("SAI_AC97_PROTOCOL")) {
					iComputMethod = 4;
				}
				else if (clParameter.getCurrentValue().contains("SAI_FREE_PROTOCOL")) {
					iComputMethod = 1;
				}
			}
			
			if (clParameter == null) {
				clParameter = getParameter("BasicProtocol", sParamId);
				
				if (clParameter != null) {
					iComputMethod = 1;
				}
			}
			
			if (iComputMethod == 1) {
				clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());
			
				iComputMethod = 1;
				if (clAudioFreq == null) {
					// The non-valid comment saved by verifyValueForAudioFreq lets a frequency
					// flagged invalid still be decoded.
					clAudioFreq = decodeString(clSourceParameter.getCurrentNonValidValueComment());
					
					if (clAudioFreq == null) {
						String sAudioFreqUseMckDiv = clSourceParameter.getCurrentValue();
						if (sAudioFreqUseMckDiv.contentEquals("SAI_AUDIO_FREQUENCY_MCKDIV")) {
							iComputMethod = 0;
						}
					}
				}
				else {
					clParameter = getParameter ("NoDivider", sParamId);
					if (clParameter != null) {
						if (clParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_DISABLED")) {
							iComputMethod = 2;
						}
					}
				}
			}
		}

		// if modification from Protocol
		else if (sName.contentEquals("Protocol")) {
			if (clSourceParameter.getCurrentValue().contains("SAI_SPDIF_PROTOCOL")) {
				iComputMethod = 3;
			}
			else if (clSourceParameter.getCurrentValue().contains("SAI_AC97_PROTOCOL")) {
				iComputMethod = 4;
			}
			else if (clSourceParameter.getCurrentValue().contains("SAI_FREE_PROTOCOL")) {
				iComputMethod = 1;
			}
		}

		// if modification from Master Clock Divider
		else if (sName.contentEquals("NoDivider")) {

			// An enabled divider gives 1 when a frequency decodes, 0 for the MCKDIV value, and -1
			// otherwise; any other NoDivider value gives 2.
			if ( (clSourceParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLED")) ||
			     (clSourceParameter.getCurrentValue().equals ("SAI_MASTERDIVIDER_ENABLE")) )	{
				Parameter clParameter = getParameter("AudioFrequency", sParamId);
				clAudioFreq = decodeString(clParameter.getCurrentValueComment());

				if (clAudioFreq == null) {
					clAudioFreq = decodeString(clParameter.getCurrentNonValidValueComment());
			
					if (clAudioFreq == null) {
						String sAudioFreqUseMckDiv = clParameter.getCurrentValue();
						if (sAudioFreqUseMckDiv.contentEquals("SAI_AUDIO_FREQUENCY_MCKDIV")) {
							iComputMethod = 0;
						}
					}
				}
				else {
					iComputMethod = 1;
				}
			}
			else {
				iComputMethod = 2;
			}
		}
		else if (sName.contentEquals("Mckdiv")) {
			
			// A Mckdiv change always uses the master-clock branch.
			iComputMethod = 0;
		}

		return iComputMethod;
	}
}
