package com.telvozo.pos.printer.escpos;

/**
 * ESC/POS commands for the customer display.
 */
public class ESCPOS {

	// ESC = 2: selects the customer display as the peripheral
	public static final byte[] SELECT_DISPLAY = {0x1B, 0x3D, 0x02};
	// FF: clears the display
	public static final byte[] VISOR_CLEAR = {0x0C};
	// moves the cursor home
	public static final byte[] VISOR_HOME = {0x0B};
}
