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
	private IP m_clIp = new IP("SAI1");
	private RCCService m_clRccService = new RCCService();
	private List <Parameter> m_clParameterList = new ArrayList <Parameter> ();
	private Map <String, Parameter> m_clParameterMap = new HashMap <String, Parameter> ();
	private ParamManager m_clParamManager;
	private SaiManager m_clSaiManager;

	@Before
	public void setUp() {
		m_clRccService.setClock("SAIA", 49152000, "SAI_CLKSOURCE_PLLSAI");
		m_clRccService.setClock("SAI1", 84000000, "APB2");

		addParameter("Protocol", "SAI_A", "SAI_FREE_PROTOCOL", "SAI_FREE_PROTOCOL", "SAI_SPDIF_PROTOCOL", "SAI_AC97_PROTOCOL");
		addParameter("ClockSource", "SAI_A", "SAI_CLKSOURCE_PLLSAI", "SAI_CLKSOURCE_PLLSAI=PLLSAI", "SAI_CLKSOURCE_PLLI2S=PLLI2S", "SAI_CLKSOURCE_EXT=External Clock");
		addParameter("AudioFrequency", "SAI_A", "SAI_AUDIO_FREQUENCY_48K", "SAI_AUDIO_FREQUENCY_96K=96 KHz", "SAI_AUDIO_FREQUENCY_48K=48 KHz",
				"SAI_AUDIO_FREQUENCY_32K=32 KHz", "SAI_AUDIO_FREQUENCY_8K=8 KHz", "SAI_AUDIO_FREQUENCY_MCKDIV=Master Clock Divider");
		addParameter("NoDivider", "SAI_A", "SAI_MASTERDIVIDER_ENABLED", "SAI_MASTERDIVIDER_ENABLED", "SAI_MASTERDIVIDER_DISABLED");
		addParameter("Mckdiv", "SAI_A", "0");
		addParameter("RealAudioFreq", "SAI_A", "0 Hz");
		addParameter("ErrorAudioFreq", "SAI_A", "");
		addParameter("FrameLength", "SAI_A", "64");
		addParameter("FSDefinition", "SAI_A", "SAI_FS_STARTFRAME", "SAI_FS_STARTFRAME", "SAI_FS_CHANNEL_IDENTIFICATION");
		addParameter("DataSize", "SAI_A", "SAI_DATASIZE_16", "SAI_DATASIZE_16=16 Bits", "SAI_DATASIZE_24=24 Bits", "SAI_DATASIZE_32=32 Bits");
		addParameter("SlotSize", "SAI_A", "SAI_SLOTSIZE_DATASIZE", "SAI_SLOTSIZE_DATASIZE", "SAI_SLOTSIZE_16B=16 Bits", "SAI_SLOTSIZE_32B=32 Bits");
		addParameter("SlotNumber", "SAI_A", "2");
		addParameter("FirstBitOffset", "SAI_A", "0");
		addParameter("SlotActive", "SAI_A", "0x00000000");
		addParameter("VirtualSlotActive", "SAI_A", "SAI_SLOTACTIVE_ALL", "SAI_SLOTACTIVE_ALL", "SAI_SLOT_USERSETTING", "SAI_SLOT_MONOSETTING");
		for (int iIndex = 0; iIndex < 4; iIndex++) {
			addParameter("VirtualSlotActive" + iIndex, "SAI_A", "false", "true", "false");
		}
	}

	/** sValues: each possible value, with its comment after '=' */
	private Parameter addParameter(String sName, String sId, String sDefaultValue, String... sValues) {
		Parameter clParameter = new Parameter(sName, sId, "SAI A", sDefaultValue);
		for (String sValue : sValues) {
			String [] sValueAndComment = sValue.split("=", 2);
			clParameter.addPossibleValue(sValueAndComment[0], (sValueAndComment.length > 1) ? sValueAndComment[1] : null);
		}
		m_clParameterList.add(clParameter);
		m_clParameterMap.put(clParameter.getUniqueId(), clParameter);
		return clParameter;
	}

	private Parameter param(String sName) {
		return m_clParameterMap.get(sName + "SAI_A");
	}

	/** The host loads the plug-in; the start shows no dialog. */
	private void start() throws InterruptedException {
		new Mcu(m_clRccService);
		m_clParamManager = new ParamManager(m_clIp, m_clParameterList);
		assertNull(dialogOf(() -> m_clSaiManager = new SaiManager(m_clIp, m_clParamManager)));
	}

	/** A user's edit of SAI_A's sName, as the host makes it; returns the dialog's message, or null. */
	private String edit(String sName, String sValue, Function <Parameter, List <Parameter>> clCheck) throws InterruptedException {
		Parameter clParameter = param(sName);
		m_clSaiManager.getPreviousValues(clParameter);
		clParameter.setCurrentValue(sValue);
		return dialogOf(() -> clCheck.apply(clParameter));
	}

	/** Runs clCall and closes the dialog it shows; returns that dialog's message, or null when none showed. */
	private static String dialogOf(Runnable clCall) throws InterruptedException {
		AtomicReference <String> clMessage = new AtomicReference <String> ();
		AtomicBoolean clDone = new AtomicBoolean(false);
		Thread clCloser = new Thread(() -> {
			while (clDone.get() == false) {
				for (Window clWindow : Window.getWindows()) {
					if ((clWindow instanceof JDialog) && clWindow.isShowing()) {
						JOptionPane clPane = (JOptionPane)((JDialog)clWindow).getContentPane().getComponent(0);
						clMessage.set(String.valueOf(clPane.getMessage()));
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
		clDone.set(true);
		clCloser.join();
		return clMessage.get();
	}

	@Test
	public void startMarksAFrequencyTheClockCannotServe() throws InterruptedException {
		m_clRccService.setClock("SAI1", 90000, "APB2");
		start();

		assertFalse(param("AudioFrequency").getValid());
		assertTrue(m_clSaiManager.isErrorDetected());
		assertEquals(1, m_clSaiManager.getParamInvalidList().size());
		assertArrayEquals(new String [] {"AudioFrequency", "SAI_A"}, m_clSaiManager.getParamInvalidList().get(0));

		m_clSaiManager.clearParamInvalidList();
		assertTrue(m_clSaiManager.getParamInvalidList().isEmpty());
		assertFalse(m_clSaiManager.isErrorDetected());

		// with a fast enough clock instead: 45158400 / 256 / (2 x 2) = 44100 Hz against 48000 Hz
		m_clRccService.setClock("SAI1", 84000000, "APB2");
		m_clRccService.setClock("SAIA", 45158400, "SAI_CLKSOURCE_PLLSAI");
		start();
		assertTrue(param("AudioFrequency").getValid());
		assertFalse(m_clSaiManager.isErrorDetected());
		assertEquals("44.1 KHz", param("RealAudioFreq").getCurrentValue());
		assertEquals("-8.12 %", param("ErrorAudioFreq").getCurrentValue());
	}
}
