/*
 * Stand-in for the receiver hardware, which is not rebuilt. It sits on the far end of a
 * pseudo-terminal pair made by socat and speaks the serial exchange of SerialConnectionsModel:
 * DC4 asks for the record, which it answers followed by CR; a date/time header, 0xFE, a record
 * and CR submit a record, which it keeps for the next request; '@' resets it. It starts from a
 * record file (a preset file will do) and prints what it is sent.
 *
 * Usage: java standin.ReceiverStandIn <tty of the far end> <record file>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ReceiverStandIn implements Runnable {

	private static final byte REQUEST = 0x14;
	private static final byte END = 0x0d;
	private static final byte MARK = (byte) 0xFE;
	private static final byte RESET = '@';
	/** A message ends when no byte follows for this many milliseconds. */
	private static final int GAP = 150;

	private final String tty;
	private byte[] record;

	public ReceiverStandIn(String tty, byte[] record) {
		this.tty = tty;
		this.record = record;
	}

	public synchronized byte[] getRecord() {
		return record.clone();
	}

	public void run() {
		try (InputStream in = new FileInputStream(tty); OutputStream out = new FileOutputStream(tty)) {
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			long last = System.currentTimeMillis();
			while (!Thread.currentThread().isInterrupted()) {
				int n = in.available();
				if (n > 0) {
					byte[] buf = new byte[n];
					message.write(buf, 0, in.read(buf));
					last = System.currentTimeMillis();
				} else if (message.size() > 0 && System.currentTimeMillis() - last > GAP) {
					handle(message.toByteArray(), out);
					message.reset();
				} else {
					Thread.sleep(10);
				}
			}
		} catch (IOException e) {
			System.out.println(tty + ": " + e.getMessage());
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private synchronized void handle(byte[] m, OutputStream out) throws IOException {
		if (m.length == 1 && m[0] == REQUEST) {
			System.out.println(tty + ": sending record " + hex(record));
			out.write(record);
			out.write(END);
			out.flush();
		} else if (m.length == 1 && m[0] == RESET) {
			System.out.println(tty + ": reset");
		} else {
			// The header is 6 (SATLR) or 7 bytes long, then the mark, the record and CR.
			int mark = m.length - record.length - 2;
			if ((mark == 6 || mark == 7) && m[mark] == MARK && m[m.length - 1] == END) {
				System.out.println(tty + ": date/time header " + hex(Arrays.copyOfRange(m, 0, mark)));
				record = Arrays.copyOfRange(m, mark + 1, m.length - 1);
				System.out.println(tty + ": new record " + hex(record));
			} else {
				System.out.println(tty + ": ignored " + hex(m));
			}
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02X ", b));
		}
		return s.toString().trim();
	}

	public static void main(String[] args) throws IOException {
		new ReceiverStandIn(args[0], Files.readAllBytes(Paths.get(args[1]))).run();
	}
}
