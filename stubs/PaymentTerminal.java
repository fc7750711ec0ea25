// Stand-in for the card payment terminal (a device, not rebuilt here): it answers TPE's protocol
// on the terminal's end of the socat line. Run: java stubs/PaymentTerminal.java TERMINAL
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PaymentTerminal {

	public static void main(String[] args) throws Exception {
		InputStream in = new FileInputStream(args[0]);
		OutputStream out = new FileOutputStream(args[0]);
		byte[] buf = new byte[256];
		while (true) {
			// One burst is what TPE writes before it waits for a reply.
			StringBuilder burst = new StringBuilder();
			int n;
			try {
				n = in.read(buf);
				while (n > 0) {
					burst.append(new String(buf, 0, n, "ISO-8859-1"));
					Thread.sleep(100);
					n = in.available() > 0 ? in.read(buf) : 0;
				}
			} catch (IOException e) {
				n = -1;
			}
			if (n < 0 && burst.length() == 0) {
				System.out.println("line closed");
				return;
			}
			answer(burst.toString(), out);
		}
	}

	static void answer(String s, OutputStream out) throws IOException {
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("\u001B=\u0002", i)) {
				System.out.println("display: select");
				i += 3;
			} else if (s.charAt(i) == 0x0C) {
				System.out.println("display: clear");
				i++;
			} else if (s.charAt(i) == 0x0B) {
				System.out.println("display: home");
				i++;
			} else if (s.charAt(i) == 0x05) {
				System.out.println("ENQ");
				reply(out, 0x06);
				i++;
			} else if (s.charAt(i) == 0x02 && s.length() >= i + 19 && s.charAt(i + 17) == 0x03) {
				String body = s.substring(i + 1, i + 18);
				int lrc = 0;
				for (byte b : body.getBytes("ISO-8859-1")) {
					lrc ^= b;
				}
				int got = s.charAt(i + 18);
				boolean right = got == lrc;
				System.out.println("frame: ECR " + body.substring(0, 2) + ", amount " + body.substring(2, 10)
						+ ", currency " + body.substring(13, 16) + ", LRC " + got + (right ? " right" : " wrong, expected " + lrc));
				reply(out, right ? 0x06 : 0x15);
				i += 19;
			} else if (s.charAt(i) == 0x04) {
				System.out.println("EOT: session ended");
				i++;
			} else {
				System.out.println("unknown byte " + (int) s.charAt(i));
				i++;
			}
		}
	}

	static void reply(OutputStream out, int code) throws IOException {
		out.write(code);
		out.flush();
	}
}
