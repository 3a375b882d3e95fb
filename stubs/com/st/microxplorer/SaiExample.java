package com.st.microxplorer;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugins.ip.sai.gui.SaiManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 *	Example that plays the host program: it builds the IP, its parameters and the clock tree from a text
 *	file, creates SaiManager, applies the user's edits and prints what comes back.
 *	Usage: java -cp target/classes com.st.microxplorer.SaiExample stubs/sai1.txt
 */
public class SaiExample {
	private static IP s_clIp;
	private static ParamManager s_clParamManager;
	private static SaiManager s_clSaiManager;

	public static void main(String[] args) throws Exception {
		List <String> clLineList = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
		List <String []> clStepList = new ArrayList <String []> ();
		List <Parameter> clParameterList = new ArrayList <Parameter> ();
		RCCService clRccService = new RCCService();
		List <String []> clValueList = new ArrayList <String []> ();

		for (String sLine : clLineList) {
			if (sLine.trim().isEmpty() || sLine.startsWith("#")) {
				continue;
			}
			String [] sFields = sLine.trim().split("\\|", -1);
			switch (sFields[0]) {
				case "ip":
					s_clIp = new IP(sFields[1]);
				break;
				case "clock":
					clRccService.setClock(sFields[1], Double.parseDouble(sFields[2]), sFields[3]);
				break;
				case "param": {
					Parameter clParameter = new Parameter(sFields[1], toId(sFields[2]), sFields[3], sFields[4]);
					for (int iIndex = 5; iIndex < sFields.length; iIndex++) {
						String [] sValueAndComment = sFields[iIndex].split("=", 2);
						clParameter.addPossibleValue(sValueAndComment[0], (sValueAndComment.length > 1) ? sValueAndComment[1] : null);
					}
					clParameterList.add(clParameter);
				}
				break;
				case "value":
					clValueList.add(sFields);
				break;
				default:
					clStepList.add(sFields);
				break;
			}
		}
		for (String [] sFields : clValueList) {
			s_clIp.setParameterValue(sFields[1] + sFields[2], sFields[3]);
		}

		new Mcu(clRccService);
		s_clParamManager = new ParamManager(s_clIp, clParameterList);
		s_clSaiManager = new SaiManager(s_clIp, s_clParamManager);
		System.out.println("start:");
		printParameters();
		printInvalidList();

		for (String [] sFields : clStepList) {
			System.out.println();
			System.out.println(String.join("|", sFields) + ":");
			if (sFields[0].equals("set")) {
				set(sFields[1], toId(sFields[2]), sFields[3]);
			}
			else if (sFields[0].equals("call")) {
				call(sFields[1]);
				printParameters();
			}
			else {
				System.out.println("  unknown step");
			}
			printInvalidList();
		}
	}

	private static void printInvalidList() {
		if (s_clSaiManager.isErrorDetected()) {
			System.out.print("  invalid:");
			for (String [] sNameAndId : s_clSaiManager.getParamInvalidList()) {
				System.out.print(" " + sNameAndId[0] + sNameAndId[1]);
			}
			System.out.println();
		}
	}

	private static String toId(String sId) {
		return sId.isEmpty() ? null : sId;
	}

	/** A user's edit: the check for that parameter's name, then each parameter returned is stored. */
	private static void set(String sName, String sId, String sValue) {
		Parameter clParameter = null;
		for (Parameter clParam : s_clParamManager.getIpParameters()) {
			if (clParam.getName().equals(sName) && ((sId == null) ? (clParam.getId() == null) : sId.equals(clParam.getId()))) {
				clParameter = clParam;
			}
		}
		if (clParameter == null) {
			System.out.println("  no parameter " + sName + ((sId == null) ? "" : sId));
			return;
		}

		s_clSaiManager.getPreviousValues(clParameter);
		clParameter.setCurrentValue(sValue);

		List <Parameter> clUpdateParamList;
		switch (sName) {
			case "Protocol": clUpdateParamList = s_clSaiManager.verifyProtocol(null, clParameter); break;
			case "AudioFrequency":
			case "NoDivider":
			case "Mckdiv": clUpdateParamList = s_clSaiManager.verifyValueForAudioFreq(null, clParameter, false); break;
			case "ClockSource": clUpdateParamList = s_clSaiManager.verifyClockSource(null, clParameter, false); break;
			case "FSDefinition": clUpdateParamList = s_clSaiManager.verifyValueForFrameSynchroDef(null, clParameter); break;
			case "FrameLength": clUpdateParamList = s_clSaiManager.verifyValueForFrameLength(null, clParameter); break;
			case "DataSize": clUpdateParamList = s_clSaiManager.verifyValueForDataSize(null, clParameter); break;
			case "SlotSize": clUpdateParamList = s_clSaiManager.verifyValueForSlotSize(null, clParameter); break;
			case "SlotNumber": clUpdateParamList = s_clSaiManager.verifyValueForSlotNumber(null, clParameter); break;
			case "BasicSlotNumber": clUpdateParamList = s_clSaiManager.verifyValueForBasicSlotNumber(null, clParameter); break;
			case "FirstBitOffset": clUpdateParamList = s_clSaiManager.verifyValueForFirstBitOffset(null, clParameter); break;
			case "MonoStereo": clUpdateParamList = s_clSaiManager.verifyValueForMonoStereo(null, clParameter); break;
			case "VirtualSlotActive": clUpdateParamList = s_clSaiManager.verifyVirtualSlotActive(null, clParameter); break;
			default:
				if (sName.matches("VirtualSlotActive[0-9]+")) {
					int iIndex = Integer.parseInt(sName.substring("VirtualSlotActive".length()));
					clUpdateParamList = s_clSaiManager.verifySlotActive(null, clParameter, iIndex);
				}
				else {
					clUpdateParamList = s_clSaiManager.verifySynchro(clParameter);
				}
			break;
		}

		if (clUpdateParamList == null || clUpdateParamList.isEmpty()) {
			System.out.println("  no change");
			return;
		}
		for (Parameter clParam : clUpdateParamList) {
			s_clParamManager.setParameter(clParam);
			printParameter(clParam);
		}
	}

	private static void call(String sMethod) {
		switch (sMethod) {
			case "modeChange": s_clSaiManager.modeChange(); break;
			case "clockChange": s_clSaiManager.clockChange(); break;
			case "slotChange": s_clSaiManager.slotChange(); break;
			case "clearParamInvalidList": s_clSaiManager.clearParamInvalidList(); break;
			default: System.out.println("  unknown call " + sMethod); break;
		}
	}

	private static void printParameters() {
		for (Parameter clParameter : s_clParamManager.getIpParameters()) {
			printParameter(clParameter);
		}
	}

	private static void printParameter(Parameter clParameter) {
		System.out.println("  " + clParameter.getUniqueId() + " = " + clParameter.getCurrentValue() + (clParameter.getValid() ? "" : "  invalid"));
	}
}
