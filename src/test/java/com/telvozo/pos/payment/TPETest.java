package com.telvozo.pos.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import gnu.io.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs TPE over a socat pseudo-terminal pair: TPE opens ./COM3, the test plays the terminal at ./TERMINAL.
 */
public class TPETest {

	private static final String DISPLAY = "\u001B=\u0002\u000C\u000B";

	private Process socat;
	private TPE tpe;
	private InputStream terminalIn;
	private OutputStream terminalOut;

	@Before
	public void startLine() throws Exception {
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM3", "pty,raw,echo=0,link=TERMINAL").start();
		for (int i = 0; i < 50 && !(new File("COM3").exists() && new File("TERMINAL").exists()); i++) {
			Thread.sleep(100);
		}
		terminalIn = new FileInputStream("TERMINAL");
		terminalOut = new FileOutputStream("TERMINAL");
	}

	@After
	public void stopLine() throws Exception {
		terminalIn.close();
		terminalOut.close();
		// Ending the line first frees a session still blocked on a read, which close() would wait for.
		socat.destroy();
		socat.waitFor();
		for (int i = 0; i < 50 && new File("COM3").exists(); i++) {
			Thread.sleep(100);
		}
		if (tpe != null) {
			tpe.close();
		}
	}

	/** Reads what reaches ./TERMINAL until count characters have come or 2 s have passed. */
	private String read(int count) throws Exception {
		StringBuilder got = new StringBuilder();
		long end = System.currentTimeMillis() + 2000;
		while (got.length() < count && System.currentTimeMillis() < end) {
			if (terminalIn.available() > 0) {
				got.append((char) terminalIn.read());
			} else {
				Thread.sleep(10);
			}
		}
		return got.toString();
	}

	@Test
	public void connectOpensCom3At9600Baud() {
		tpe = new TPE("COM1");
		assertNotNull(tpe.serialPort);
		assertEquals(9600, tpe.serialPort.getBaudRate());
		assertEquals(SerialPort.STOPBITS_1, tpe.serialPort.getStopBits());
		assertEquals(SerialPort.PARITY_NONE, tpe.serialPort.getParity());
	}

	@Test
	public void withoutCom3NothingOpensAndNothingThrows() throws Exception {
		stopLine();
		tpe = new TPE("COM3");
		assertNull(tpe.serialPort);
		assertNull(tpe.outputStream);
		tpe.clearVisor();
		tpe.writeMessage();
		tpe.close();
	}

	@Test
	public void clearVisorSendsDisplayCommands() throws Exception {
		tpe = new TPE("COM3");
		tpe.clearVisor();
		assertEquals(DISPLAY, read(DISPLAY.length()));
		assertEquals(0, terminalIn.available());
	}

	@Test
	public void closeReleasesThePort() {
		tpe = new TPE("COM3");
		tpe.close();
		tpe = new TPE("COM3");
		assertNotNull(tpe.serialPort);
	}

	@Test
	public void acceptedSessionEndsWithEot() throws Exception {
		assertEquals("\u0004", session(0x06));
	}

	@Test
	public void refusedFrameSendsNoEot() throws Exception {
		assertEquals("", session(0x15));
	}

	/** Answers ENQ with a bare ACK byte and the frame with frameReply, as the terminal; returns what TPE sends after. */
	private String session(int frameReply) throws Exception {
		tpe = new TPE("COM3");
		Thread caller = new Thread(() -> {
			try {
				tpe.writeMessage();
			} catch (InterruptedException e) {
			}
		});
		caller.setDaemon(true);
		caller.start();
		assertEquals(DISPLAY + "\u0005", read(DISPLAY.length() + 1));
		terminalOut.write(0x06);
		assertEquals("\u00020100000020100978\u0003\u0007", read(19));
		terminalOut.write(frameReply);
		caller.join(5000);
		return read(1);
	}
}
