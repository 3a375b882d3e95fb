package com.st.microxplorer.plugins.ip.sai.gui;

/**
 *	Constants of the Sai plug-in. SaiManager implements it and uses none of its members yet.
 */
public interface SaiConstants {
}
