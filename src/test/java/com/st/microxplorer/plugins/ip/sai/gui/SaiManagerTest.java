/*
 * Runs SaiManager the way its host would, over one clock tree and the SAI_A parameter list built
 * in setUp. A test may first store values in the IP, then calls start(), which builds Mcu,
 * ParamManager and the manager. Each user edit goes through edit(): it records the previous
 * values, sets the new value and runs the check the test passes. dialogOf() catches and closes any
 * message dialog, so the refusal text can be asserted. Asserts read the same Parameter objects the
 * manager changes, and the list each check returns is kept in m_clUpdateParamList.
 */
package com.st.microxplorer.plugins.ip.sai.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 *	SaiManager joined to the host's stand-ins as the example joins them: one SAI instance SAI1 with block
 *	SAI_A in the free protocol, its group "SAI A" clocked by SAIA, the instance clocked by SAI1.
 */
public class SaiManagerTest {
	/**
	 * Values stored on this IP before start() are what the manager finds at start, keyed by name
	 * plus id. For example, ProtocolSAI_A stored as AC97 gives 192.0 KHz right after start.
	 */
	private IP m_clIp = new IP("SAI1");
	/**
	 * Clocks by name: SAIA is the block's audio clock and SAI1 the instance clock, whose source
	 * APB2 appears in refusal messages. Tests change either one before start() or between edits.
	 */
	private RCCService m_clRccService = new RCCService();
	/**
	 * The list and the map hold the same Parameter objects. The list goes to ParamManager in
	 * order, and the map finds a parameter by unique id for asserts; addParameter fills both.
	 */
	private List <Parameter> m_clParameterList = new ArrayList <Parameter> ();
	/**
	 * A second parameter with the same unique id replaces the first in this HashMap, but both stay
	 * in the list.
	 */
	private Map <String, Parameter> m_clParameterMap = new HashMap <String, Parameter> ();
	private ParamManager m_clParamManager;
	private SaiManager m_clSaiManager;
	/** what the last edit returned */
	private List <Parameter> m_clUpdateParamList;

	@Before
	public void setUp() {
		// 49152000 / 256 = 192000 Hz, the base of the divider computations, and SAI1 at 84 MHz is
		// far above twice any frequency offered.
		m_clRccService.setClock("SAIA", 49152000, "SAI_CLKSOURCE_PLLSAI");
		m_clRccService.setClock("SAI1", 84000000, "APB2");

		addParameter("Protocol", "SAI_A", "SAI_FREE_PROTOCOL", "SAI_FREE_PROTOCOL", "SAI_SPDIF_PROTOCOL", "SAI_AC97_PROTOCOL");
		addParameter("ClockSource", "SAI_A", "SAI_CLKSOURCE_PLLSAI", "SAI_CLKSOURCE_PLLSAI=PLLSAI", "SAI_CLKSOURCE_PLLI2S=PLLI2S", "SAI_CLKSOURCE_EXT=External Clock");
		addParameter("AudioFrequency", "SAI_A", "SAI_AUDIO_FREQUENCY_48K", "SAI_AUDIO_FREQUENCY_96K=96 KHz", "SAI_AUDIO_FREQUENCY_48K=48 KHz",
				"SAI_AUDIO_FREQUENCY_32K=32 KHz", "SAI_AUDIO_FREQUENCY_8K=8 KHz", "SAI_AUDIO_FREQUENCY_MCKDIV=Master Clock Divider");
		addParameter("NoDivider", "SAI_A", "SAI_MASTERDIVIDER_ENABLED", "SAI_MASTERDIVIDER_ENABLED", "SAI_MASTERDIVIDER_DISABLED");
		// A Mckdiv of 0 means no division in the Master Clock Divider method.
		addParameter("Mckdiv", "SAI_A", "0");
		// Written by the manager: the frequency actually reached, as text, and its error in
		// percent against the chosen one.
		addParameter("RealAudioFreq", "SAI_A", "0 Hz");
		addParameter("ErrorAudioFreq", "SAI_A", "");
		addParameter("FrameLength", "SAI_A", "64");
		addParameter("FSDefinition", "SAI_A", "SAI_FS_STARTFRAME", "SAI_FS_STARTFRAME", "SAI_FS_CHANNEL_IDENTIFICATION");
		addParameter("DataSize", "SAI_A", "SAI_DATASIZE_16", "SAI_DATASIZE_16=16 Bits", "SAI_DATASIZE_24=24 Bits", "SAI_DATASIZE_32=32 Bits");
		addParameter("SlotSize", "SAI_A", "SAI_SLOTSIZE_DATASIZE", "SAI_SLOTSIZE_DATASIZE", "SAI_SLOTSIZE_16B=16 Bits", "SAI_SLOTSIZE_32B=32 Bits");
		addParameter("SlotNumber", "SAI_A", "2");
		addParameter("FirstBitOffset", "SAI_A", "0");
		// Hex mask with one bit per active slot, rewritten from the VirtualSlotActive settings;
		// slots 0, 1 and 3 give 1 + 2 + 8 = 0x0000000B.
		addParameter("SlotActive", "SAI_A", "0x00000000");
		addParameter("VirtualSlotActive", "SAI_A", "SAI_SLOTACTIVE_ALL", "SAI_SLOTACTIVE_ALL", "SAI_SLOT_USERSETTING", "SAI_SLOT_MONOSETTING");
		// One boolean per user-chosen slot, 0 to 3.
		for (int iIndex = 0; iIndex < 4; iIndex++) {
			addParameter("VirtualSlotActive" + iIndex, "SAI_A", "false", "true", "false");
		}
	}

	/** sValues: each possible value, with its comment after '=' */
	private Parameter addParameter(String sName, String sId, String sDefaultValue, String... sValues) {
		// Every parameter sits in group "SAI A", the group clocked by SAIA.
		Parameter clParameter = new Parameter(sName, sId, "SAI A", sDefaultValue);
		for (String sValue : sValues) {
			// The limit of 2 keeps any further '=' inside the comment; a value without '=' gets a
			// null comment.
			String [] sValueAndComment = sValue.split("=", 2);
			clParameter.addPossibleValue(sValueAndComment[0], (sValueAndComment.length > 1) ? sValueAndComment[1] : null);
		}
		m_clParameterList.add(clParameter);
		m_clParameterMap.put(clParameter.getUniqueId(), clParameter);
		return clParameter;
	}

	private Parameter param(String sName) {
		// The unique id is rebuilt as name + "SAI_A", so this finds only block A parameters; slave
		// ones go through m_clParameterMap directly.
		return m_clParameterMap.get(sName + "SAI_A");
	}

	/** The host loads the plug-in; the start shows no dialog. */
	private void start() throws InterruptedException {
		// Mcu keeps the newest instance as the one getMcu() returns, so each start() sees the
		// clock tree as it stands at that moment.
		new Mcu(m_clRccService);
		// A fresh ParamManager over the same Parameter objects, so values changed before a second
		// start() stay unless the IP or the manager overwrites them.
		m_clParamManager = new ParamManager(m_clIp, m_clParameterList);
		assertNull(dialogOf(() -> m_clSaiManager = new SaiManager(m_clIp, m_clParamManager)));
	}

	/** A user's edit of SAI_A's sName, as the host makes it; returns the dialog's message, or null. */
	private String edit(String sName, String sValue, Function <Parameter, List <Parameter>> clCheck) throws InterruptedException {
		Parameter clParameter = param(sName);
		// Called before the new value is set, so the manager can put the old value back on
		// refusal; FrameLength 31 is refused and 32 stays.
		m_clSaiManager.getPreviousValues(clParameter);
		clParameter.setCurrentValue(sValue);
		// The check runs inside dialogOf so that a refusal dialog is caught; the list it returns
		// is kept for asserts.
		return dialogOf(() -> m_clUpdateParamList = clCheck.apply(clParameter));
	}

	/** Runs clCall and closes the dialog it shows; returns that dialog's message, or null when none showed. */
	private static String dialogOf(Runnable clCall) throws InterruptedException {
		AtomicReference <String> clMessage = new AtomicReference <String> ();
		AtomicBoolean clDone = new AtomicBoolean(false);
		// Polls every 20 ms for a showing JDialog. The cast assumes the dialog's first content
		// component is a JOptionPane, as in the dialogs JOptionPane builds itself.
		Thread clCloser = new Thread(() -> {
			while (clDone.get() == false) {
				for (Window clWindow : Window.getWindows()) {
					if ((clWindow instanceof JDialog) && clWindow.isShowing()) {
						JOptionPane clPane = (JOptionPane)((JDialog)clWindow).getContentPane().getComponent(0);
						// If several dialogs show during one call, only the last message seen is
						// returned.
						clMessage.set(String.valueOf(clPane.getMessage()));
						// Disposal runs on the event thread; a modal dialog shown from clCall's
						// thread keeps clCall.run() blocked until then.
						SwingUtilities.invokeLater(clWindow::dispose);
					}
				}
				try {
					Thread.sleep(20);
				}
				catch (InterruptedException clException) {
					return;
				}
			}
		});
		clCloser.start();
		clCall.run();
		// Stops the poller once clCall has returned; join() ensures its last write to clMessage is
		// seen before it is read.
		clDone.set(true);
		clCloser.join();
		return clMessage.get();
	}

	@Test
	public void startMarksAFrequencyTheClockCannotServe() throws InterruptedException {
		// 90000 Hz is less than twice the default 48000 Hz, so start marks AudioFrequency invalid.
		m_clRccService.setClock("SAI1", 90000, "APB2");
		start();

		assertFalse(param("AudioFrequency").getValid());
		assertTrue(m_clSaiManager.isErrorDetected());
		assertEquals(1, m_clSaiManager.getParamInvalidList().size());
		// Each invalid entry is {name, id}.
		assertArrayEquals(new String [] {"AudioFrequency", "SAI_A"}, m_clSaiManager.getParamInvalidList().get(0));

		// Clearing the list also clears the error flag, as the next two asserts show.
		m_clSaiManager.clearParamInvalidList();
		assertTrue(m_clSaiManager.getParamInvalidList().isEmpty());
		assertFalse(m_clSaiManager.isErrorDetected());

		// with a fast enough clock instead: 45158400 / 256 / (2 x 2) = 44100 Hz against 48000 Hz
		m_clRccService.setClock("SAI1", 84000000, "APB2");
		m_clRccService.setClock("SAIA", 45158400, "SAI_CLKSOURCE_PLLSAI");
		// The second start reuses the same parameters. The error is (44100 - 48000) / 48000 =
		// -8.125 %, shown as -8.12 %.
		start();
		assertTrue(param("AudioFrequency").getValid());
		assertFalse(m_clSaiManager.isErrorDetected());
		assertEquals("44.1 KHz", param("RealAudioFreq").getCurrentValue());
		assertEquals("-8.12 %", param("ErrorAudioFreq").getCurrentValue());
	}

	@Test
	public void syncSlaveTakesTheBlockSettings() throws InterruptedException {
		// Parameters carrying this id are the ones the manager takes as SAI_A's synchronised
		// slave, by the asserts below.
		String sSlaveId = "SAI_B_SyncSlave";
		addParameter("ClockStrobing", "SAI_A", "SAI_CLOCKSTROBING_FALLINGEDGE");
		for (String sName : new String [] {"Protocol", "FrameLength", "SlotSize", "ClockStrobing"}) {
			addParameter(sName, sSlaveId, param(sName).getDefaultValue());
		}
		// The block's FrameLength and SlotSize are stored off their defaults. The slave's Protocol
		// is stored as AC97, different from the block's, so the copy made at start is visible.
		m_clIp.setParameterValue("FrameLengthSAI_A", "128");
		m_clIp.setParameterValue("SlotSizeSAI_A", "SAI_SLOTSIZE_32B");
		m_clIp.setParameterValue("Protocol" + sSlaveId, "SAI_AC97_PROTOCOL");
		start();

		assertTrue(m_clSaiManager.isSynchroExist());
		assertEquals(sSlaveId, m_clSaiManager.getSynchroParamId());
		assertEquals("SAI_FREE_PROTOCOL", m_clParameterMap.get("Protocol" + sSlaveId).getCurrentValue());
		assertEquals("128", m_clParameterMap.get("FrameLength" + sSlaveId).getCurrentValue());
		assertEquals("SAI_SLOTSIZE_32B", m_clParameterMap.get("SlotSize" + sSlaveId).getCurrentValue());

		// verifySynchro copies the block's edited value to the slave parameter of the same name,
		// with no dialog.
		assertNull(edit("ClockStrobing", "SAI_CLOCKSTROBING_RISINGEDGE", clParameter -> m_clSaiManager.verifySynchro(clParameter)));
		assertEquals("SAI_CLOCKSTROBING_RISINGEDGE", m_clParameterMap.get("ClockStrobing" + sSlaveId).getCurrentValue());

		// copied when the slave first appears, not again
		param("FrameLength").setCurrentValue("256");
		m_clSaiManager.searchSynchro();
		assertEquals("128", m_clParameterMap.get("FrameLength" + sSlaveId).getCurrentValue());

		// a protocol change with a slave: every parameter back to its default, the slave's Protocol too
		assertNull(edit("Protocol", "SAI_AC97_PROTOCOL", clParameter -> m_clSaiManager.verifyProtocol(null, clParameter)));
		assertEquals("64", param("FrameLength").getCurrentValue());
		assertEquals("64", m_clParameterMap.get("FrameLength" + sSlaveId).getCurrentValue());
		assertEquals("SAI_CLOCKSTROBING_FALLINGEDGE", m_clParameterMap.get("ClockStrobing" + sSlaveId).getCurrentValue());
		assertEquals("SAI_AC97_PROTOCOL", m_clParameterMap.get("Protocol" + sSlaveId).getCurrentValue());
	}

	@Test
	public void clockSourceIsPutBackToTheRccOne() throws InterruptedException {
		// A stored source other than RCC's source for SAIA is replaced by RCC's source at start.
		m_clIp.setParameterValue("ClockSourceSAI_A", "SAI_CLKSOURCE_PLLI2S");
		start();
		assertEquals("SAI_CLKSOURCE_PLLSAI", param("ClockSource").getCurrentValue());

		// The refusal names the comment of the chosen value, and the RCC source is put back.
		assertEquals("Source Clock Frequency (External Clock) cannot be set on this interface.\nYou need to change this setting on 'Clock Setting' Tab.",
				edit("ClockSource", "SAI_CLKSOURCE_EXT", clParameter -> m_clSaiManager.verifyClockSource(null, clParameter, false)));
		assertEquals("SAI_CLKSOURCE_PLLSAI", param("ClockSource").getCurrentValue());
	}

	@Test
	public void audioFrequencyTheClockCannotServeIsRefused() throws InterruptedException {
		// At 90000 Hz, 32K passes because 2 x 32000 = 64000 fits, while 2 x 48000 = 96000 does
		// not.
		m_clRccService.setClock("SAI1", 90000, "APB2");
		m_clIp.setParameterValue("AudioFrequencySAI_A", "SAI_AUDIO_FREQUENCY_32K");
		start();
		assertEquals("32.0 KHz", param("RealAudioFreq").getCurrentValue());

		assertEquals("This APB2 Clock Frequency (90.0 KHz), is less than twice of AudioClock Frequency (48.0 KHz).\n"
				+ "Please set a slow Audio Clock Frequency or a better APB2 Clock Frequency.", edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_48K", this::verifyAudioFreq));
		// The refusal restores 32K and leaves it valid, with no error flag.
		assertEquals("SAI_AUDIO_FREQUENCY_32K", param("AudioFrequency").getCurrentValue());
		assertTrue(param("AudioFrequency").getValid());
		assertFalse(m_clSaiManager.isErrorDetected());

		// 48K taken while the divider is off (no check), refused when it is on again: the value put
		// back is reported together with the real frequency
		edit("NoDivider", "SAI_MASTERDIVIDER_DISABLED", this::verifyAudioFreq);
		edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_48K", this::verifyAudioFreq);
		// Turning the divider back on checks the 48K that is already set. It is refused, and
		// AudioFrequency goes back to the 32K recorded before the earlier edit.
		assertTrue(edit("NoDivider", "SAI_MASTERDIVIDER_ENABLED", this::verifyAudioFreq).startsWith("This APB2 Clock Frequency (90.0 KHz)"));
		assertEquals("SAI_AUDIO_FREQUENCY_32K", param("AudioFrequency").getCurrentValue());
		assertEquals("32.0 KHz", param("RealAudioFreq").getCurrentValue());
		// The restored AudioFrequency is in the returned list, so whoever stores the returned
		// parameters stores it too.
		assertTrue(m_clUpdateParamList.contains(param("AudioFrequency")));
	}

	private List <Parameter> verifyAudioFreq(Parameter clParameter) {
		return m_clSaiManager.verifyValueForAudioFreq(null, clParameter, false);
	}

	@Test
	public void audioFrequencyComputationMethods() throws InterruptedException {
		start();

		// 0: clock / 256 / (2 x Mckdiv), no division for a Mckdiv of 0
		assertNull(edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_MCKDIV", this::verifyAudioFreq));
		assertEquals("192.0 KHz", param("RealAudioFreq").getCurrentValue());
		edit("Mckdiv", "4", this::verifyAudioFreq);
		assertEquals("24.0 KHz", param("RealAudioFreq").getCurrentValue());

		// 1: the best Mckdiv, 98304000 / 256 / 8000 / 2 = 24, capped at 15
		m_clRccService.setClock("SAIA", 98304000, "SAI_CLKSOURCE_PLLSAI");
		// 98304000 / 256 = 384000, and 384000 / (2 x 15) = 12800 Hz; the error is (12800 - 8000) /
		// 8000 = 60 %.
		edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_8K", this::verifyAudioFreq);
		assertEquals("12.8 KHz", param("RealAudioFreq").getCurrentValue());
		assertEquals("60.0 %", param("ErrorAudioFreq").getCurrentValue());

		// 2: no divider, clock / frame length, shown in M
		edit("NoDivider", "SAI_MASTERDIVIDER_DISABLED", this::verifyAudioFreq);
		// 98304000 / 64 (FrameLength) = 1536000 Hz, shown in MHz with three decimals.
		assertEquals("1.536 MHz", param("RealAudioFreq").getCurrentValue());

		// 3: SPDIF, clock / 64, and nothing when the instance clock is too slow
		m_clRccService.setClock("SAIA", 49152000, "SAI_CLKSOURCE_PLLSAI");
		// Set directly, without its check, so only the audio frequency check runs next.
		param("Protocol").setCurrentValue("SAI_SPDIF_PROTOCOL");
		edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_48K", this::verifyAudioFreq);
		// 49152000 / 64 = 768000 Hz, whatever frequency was chosen.
		assertEquals("768.0 KHz", param("RealAudioFreq").getCurrentValue());
		m_clRccService.setClock("SAIA", 24576000, "SAI_CLKSOURCE_PLLSAI");
		m_clRccService.setClock("SAI1", 90000, "APB2");
		// With SAI1 at 90000, clockChange shows no dialog and leaves 768.0 KHz, not 24576000 / 64
		// = 384000.
		assertNull(dialogOf(m_clSaiManager::clockChange));
		assertEquals("768.0 KHz", param("RealAudioFreq").getCurrentValue());
		assertTrue(edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_96K", this::verifyAudioFreq).startsWith("This APB2 Clock Frequency (90.0 KHz)"));
		// Only AudioFrequency comes back, with 48K restored.
		assertEquals(Arrays.asList(param("AudioFrequency")), m_clUpdateParamList);
		assertEquals("SAI_AUDIO_FREQUENCY_48K", param("AudioFrequency").getCurrentValue());

		// 4: AC97, clock / 256 against 48000 Hz
		m_clRccService.setClock("SAIA", 49152000, "SAI_CLKSOURCE_PLLSAI");
		m_clRccService.setClock("SAI1", 84000000, "APB2");
		param("Protocol").setCurrentValue("SAI_AC97_PROTOCOL");
		edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_32K", this::verifyAudioFreq);
		// 49152000 / 256 = 192000 Hz against AC97's fixed 48000 Hz gives (192000 - 48000) / 48000
		// = 300 %; the chosen 32K plays no part.
		assertEquals("192.0 KHz", param("RealAudioFreq").getCurrentValue());
		assertEquals("300.0 %", param("ErrorAudioFreq").getCurrentValue());

		// a refused edit whose previous value fails too stays invalid
		param("Protocol").setCurrentValue("SAI_FREE_PROTOCOL");
		param("NoDivider").setCurrentValue("SAI_MASTERDIVIDER_ENABLED");
		param("AudioFrequency").setCurrentValue("SAI_AUDIO_FREQUENCY_48K");
		m_clRccService.setClock("SAI1", 90000, "APB2");
		// 96K is refused and 48K put back, but 48K also exceeds half of 90000. It therefore stays
		// invalid and is listed once.
		assertTrue(edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_96K", this::verifyAudioFreq).startsWith("This APB2 Clock Frequency (90.0 KHz)"));
		assertEquals("SAI_AUDIO_FREQUENCY_48K", param("AudioFrequency").getCurrentValue());
		assertFalse(param("AudioFrequency").getValid());
		assertEquals(1, m_clSaiManager.getParamInvalidList().size());
	}

	@Test
	public void realAudioFrequencyIsShownInKOrM() throws InterruptedException {
		m_clIp.setParameterValue("NoDividerSAI_A", "SAI_MASTERDIVIDER_DISABLED");
		m_clRccService.setClock("SAIA", 64000, "SAI_CLKSOURCE_PLLSAI");
		start();
		// Divider off: 64000 / 64 (FrameLength) = 1000 Hz, still shown in Hz without decimals.
		assertEquals("1000 Hz", param("RealAudioFreq").getCurrentValue());

		m_clRccService.setClock("SAIA", 3072000, "SAI_CLKSOURCE_PLLSAI");
		m_clSaiManager.clockChange();
		// clockChange reads SAIA again: 3072000 / 64 = 48000 Hz.
		assertEquals("48.0 KHz", param("RealAudioFreq").getCurrentValue());
		// a value in M: method 2 of audioFrequencyComputationMethods
	}

	@Test
	public void aServedFrequencyClearsTheError() throws InterruptedException {
		m_clRccService.setClock("SAI1", 90000, "APB2");
		start();
		assertTrue(m_clSaiManager.isErrorDetected());

		// 32K fits 90000 Hz, since 2 x 32000 = 64000, so the invalid mark and the error flag go.
		assertNull(edit("AudioFrequency", "SAI_AUDIO_FREQUENCY_32K", this::verifyAudioFreq));
		assertTrue(param("AudioFrequency").getValid());
		assertTrue(m_clSaiManager.getParamInvalidList().isEmpty());
		assertFalse(m_clSaiManager.isErrorDetected());
	}

	@Test
	public void protocolChangePutsTheBlockBackToDefaults() throws InterruptedException {
		m_clIp.setParameterValue("ProtocolSAI_A", "SAI_AC97_PROTOCOL");
		m_clIp.setParameterValue("FrameLengthSAI_A", "128");
		// No Parameter exists for VirtualModeSAI_A; it lives only in the IP, and the protocol
		// change removes it.
		m_clIp.setParameterValue("VirtualModeSAI_A", "SAI_MODE_1");
		start();
		// AC97 at start: 49152000 / 256 = 192000 Hz.
		assertEquals("192.0 KHz", param("RealAudioFreq").getCurrentValue());

		assertNull(edit("Protocol", "SAI_FREE_PROTOCOL", clParameter -> m_clSaiManager.verifyProtocol(null, clParameter)));
		assertEquals("SAI_FREE_PROTOCOL", param("Protocol").getCurrentValue());
		assertEquals("64", param("FrameLength").getCurrentValue());
		// The default 48K in free protocol: 49152000 / 256 / (2 x 2) = 48000 Hz exactly.
		assertEquals("48.0 KHz", param("RealAudioFreq").getCurrentValue());
		assertNull(m_clIp.getParameterValue("VirtualModeSAI_A"));

		// SPDIF: clock / 64 from the block's audio frequency
		edit("Protocol", "SAI_SPDIF_PROTOCOL", clParameter -> m_clSaiManager.verifyProtocol(null, clParameter));
		// SPDIF: 49152000 / 64 = 768000 Hz.
		assertEquals("768.0 KHz", param("RealAudioFreq").getCurrentValue());
	}

	@Test
	public void frameLengthMustBeEven() throws InterruptedException {
		start();
		assertNull(edit("FrameLength", "32", clParameter -> m_clSaiManager.verifyValueForFrameLength(null, clParameter)));
		// 31 is refused and the 32 accepted just before stays.
		assertEquals("Frame Length need to be an Even Value.", edit("FrameLength", "31", clParameter -> m_clSaiManager.verifyValueForFrameLength(null, clParameter)));
		assertEquals("32", param("FrameLength").getCurrentValue());

		// With SlotNumber 2, an even number, Channel Identification passes.
		assertNull(edit("FSDefinition", "SAI_FS_CHANNEL_IDENTIFICATION", clParameter -> m_clSaiManager.verifyValueForFrameSynchroDef(null, clParameter)));
		assertEquals("SAI_FS_CHANNEL_IDENTIFICATION", param("FSDefinition").getCurrentValue());
	}

	@Test
	public void slotNumberKeepsTheCheckedSlotsBelowIt() throws InterruptedException {
		m_clIp.setParameterValue("VirtualSlotActiveSAI_A", "SAI_SLOT_USERSETTING");
		m_clIp.setParameterValue("VirtualSlotActive0SAI_A", "true");
		m_clIp.setParameterValue("VirtualSlotActive1SAI_A", "true");
		m_clIp.setParameterValue("VirtualSlotActive3SAI_A", "true");
		m_clIp.setParameterValue("SlotNumberSAI_A", "4");
		start();
		// User slots 0, 1 and 3 out of 4 slots give 1 + 2 + 8 = 0x0000000B.
		assertEquals("0x0000000B", param("SlotActive").getCurrentValue());

		assertNull(edit("SlotNumber", "2", clParameter -> m_clSaiManager.verifyValueForSlotNumber(null, clParameter)));
		// Slot 3 falls outside 2 slots, leaving 1 + 2 = 0x00000003.
		assertEquals("0x00000003", param("SlotActive").getCurrentValue());
	}

	@Test
	public void slotGeometryRefusals() throws InterruptedException {
		addParameter("BasicProtocol", "SAI_A", "SAI_I2S_STANDARD");
		addParameter("BasicSlotNumber", "SAI_A", "2");
		start();

		// SlotSize follows DataSize, so 2 slots x 16 bits = 32 bits, more than 16.
		assertEquals("Frame Length (16 bits) need to be equal or greater than 'Number of Slot(2) x Slot Size(16 bits)'.\n"
				+ "Frame Length value need to be equal or greater than 32 bits.", edit("FrameLength", "16", clParameter -> m_clSaiManager.verifyValueForFrameLength(null, clParameter)));
		assertEquals("64", param("FrameLength").getCurrentValue());

		assertNull(edit("SlotSize", "SAI_SLOTSIZE_16B", clParameter -> m_clSaiManager.verifyValueForSlotSize(null, clParameter)));
		// After SlotSize 16, a 24-bit DataSize no longer fits, and 16 stays.
		assertEquals("Data Size need to be less or equal to Slot Size(16 bits).", edit("DataSize", "SAI_DATASIZE_24", this::verifyDataSize));
		assertEquals("SAI_DATASIZE_16", param("DataSize").getCurrentValue());

		assertNull(edit("SlotSize", "SAI_SLOTSIZE_32B", clParameter -> m_clSaiManager.verifyValueForSlotSize(null, clParameter)));
		// The limit is 32 - 16 = 16, so offset 20 fails; 20 + 16 = 36 is the slot size it would
		// need.
		assertEquals("First Bit Offset need to be less than 'Slot Size(32 bits) - Data Size(16 bits)'.\n"
				+ "Slot Size value need to be equal or greater than 36 bits.", edit("FirstBitOffset", "20", this::verifyFirstBitOffset));
		assertEquals("0", param("FirstBitOffset").getCurrentValue());
		assertNull(edit("FirstBitOffset", "8", this::verifyFirstBitOffset));
		// With offset 8 set, a DataSize of 32, equal to SlotSize 32, is refused.
		assertEquals("First Bit Offset need to be at '0' if 'Slot Size' is same as 'Data Size'.", edit("DataSize", "SAI_DATASIZE_32", this::verifyDataSize));
		assertEquals("SAI_DATASIZE_16", param("DataSize").getCurrentValue());

		// Set without its check: 3 slots is odd, so Channel Identification is then refused.
		param("SlotNumber").setCurrentValue("3");
		assertEquals("With the 'Frame Synchro Definition' as 'Channel Identification', Number of Slots (3) need to be an Even Value.",
				edit("FSDefinition", "SAI_FS_CHANNEL_IDENTIFICATION", clParameter -> m_clSaiManager.verifyValueForFrameSynchroDef(null, clParameter)));
		assertEquals("SAI_FS_STARTFRAME", param("FSDefinition").getCurrentValue());

		// 3 is odd, so 2 stays.
		assertEquals("Slot Number must be pair", edit("BasicSlotNumber", "3", clParameter -> m_clSaiManager.verifyValueForBasicSlotNumber(null, clParameter)));
		assertEquals("2", param("BasicSlotNumber").getCurrentValue());

		// AC97 skips the data size checks
		param("Protocol").setCurrentValue("SAI_AC97_PROTOCOL");
		// Under AC97, 32 bits is accepted even with offset 8 and SlotSize 32.
		assertNull(edit("DataSize", "SAI_DATASIZE_32", this::verifyDataSize));
		assertEquals("SAI_DATASIZE_32", param("DataSize").getCurrentValue());
	}

	private List <Parameter> verifyDataSize(Parameter clParameter) {
		return m_clSaiManager.verifyValueForDataSize(null, clParameter);
	}

	private List <Parameter> verifyFirstBitOffset(Parameter clParameter) {
		return m_clSaiManager.verifyValueForFirstBitOffset(null, clParameter);
	}

	@Test
	public void slotMasks() throws InterruptedException {
		addParameter("MonoStereo", "SAI_A", "SAI_STEREOMODE");
		m_clIp.setParameterValue("VirtualSlotActiveSAI_A", "SAI_SLOT_MONOSETTING");
		start();
		// MonoStereo defaults to stereo; the mono setting gives 0x00000003.
		assertEquals("0x00000003", param("SlotActive").getCurrentValue());

		assertNull(edit("VirtualSlotActive", "SAI_SLOTACTIVE_ALL", this::verifyVirtualSlotActive));
		assertEquals("0x0000FFFF", param("SlotActive").getCurrentValue());

		assertNull(edit("MonoStereo", "SAI_MONOMODE", clParameter -> m_clSaiManager.verifyValueForMonoStereo(null, clParameter)));
		// Switching to mono rewrites the mask to 0x00030000.
		assertEquals("0x00030000", param("SlotActive").getCurrentValue());
	}

	private List <Parameter> verifyVirtualSlotActive(Parameter clParameter) {
		return m_clSaiManager.verifyVirtualSlotActive(null, clParameter);
	}

	@Test
	public void userSlotMaskIsTheSumOfTheCheckedSlots() throws InterruptedException {
		m_clIp.setParameterValue("VirtualSlotActive0SAI_A", "true");
		m_clIp.setParameterValue("VirtualSlotActive3SAI_A", "true");
		start();

		// slot 3 is above the slot number (2)
		edit("VirtualSlotActive", "SAI_SLOT_USERSETTING", this::verifyVirtualSlotActive);
		// Slots 0 and 3 are stored, but with 2 slots only slot 0 counts, giving 0x00000001.
		assertEquals("0x00000001", param("SlotActive").getCurrentValue());

		edit("VirtualSlotActive1", "true", clParameter -> m_clSaiManager.verifySlotActive(null, clParameter, 1));
		// Slot index 1 adds bit 1: 1 + 2 = 3; clearing it gives 1 again.
		assertEquals("0x00000003", param("SlotActive").getCurrentValue());
		edit("VirtualSlotActive1", "false", clParameter -> m_clSaiManager.verifySlotActive(null, clParameter, 1));
		assertEquals("0x00000001", param("SlotActive").getCurrentValue());
	}
}
