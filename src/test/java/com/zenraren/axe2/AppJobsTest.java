/*
 * Runs the whole program end to end against pseudo-terminal serial ports. startProgram prepares
 * the working folder, six socat pairs, a registry text file and system properties, starts Main on
 * a daemon thread and waits until ViewManager's private instance field is set. Widgets are then
 * read and driven on that display thread through ui, uiRun, click and clickAndWait, and private
 * fields are reached by reflection through f. Jobs run in name order against one live program, so
 * retrieve discards any open form first and most jobs end with discard. GTK dialogs and window
 * moves are driven from outside with xdotool; stopAll ends socat and deletes the temporary
 * folders.
 */
package com.zenraren.axe2;

import static org.junit.Assert.*;

import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.receivers.exp2.Exprecium2View;
import com.zenraren.axe2.receivers.satlr.SatlrView;
import com.zenraren.axe2.resources.MessagesRepository;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.runners.MethodSorters;

import standin.ReceiverStandIn;

/**
 * The program's jobs as a user runs them: the real Main on its own (display) thread, six serial
 * ports made of socat pseudo-terminal pairs, receiver stand-ins on five of them, and the widgets
 * driven on the display thread.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {
	/**
	 * Index of each port in ports, standIns and the ports combo; SILENT gets no ReceiverStandIn
	 * and SHORT is served only eight bytes.
	 */
	static final int SATLR = 0, EXP1 = 1, EXP2 = 2, DEC2 = 3, SILENT = 4, SHORT = 5;
	/**
	 * Record served on the SATLR port; j06 writes a file of the same eleven-byte length.
	 */
	static final byte[] SATLR_RECORD = { (byte) 0x84, 0, 0, 5, '7', '8', '9', 3, 2, 'A', 3 };
	/**
	 * run is the working folder the program reads and writes; ptys holds the port links, the dev
	 * links and the socat logs.
	 */
	static Path run, ptys;
	static String[] ports = new String[6];
	/**
	 * Shared across all jobs: socats are ended, threads interrupted and temps deleted in stopAll.
	 */
	static List<Process> socats = new ArrayList<>();
	static ReceiverStandIn[] standIns = new ReceiverStandIn[6];
	static List<Thread> threads = new ArrayList<>();
	static List<Path> temps = new ArrayList<>();
	static Display display;
	static Shell shell;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The program looks in this folder for presets, settings.properties and registry.txt, and
		// writes debug.txt and errors.txt here.
		run = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
		// Without a basedir property the source presets are taken from two folders above the
		// working folder.
		Path base = Paths.get(System.getProperty("basedir", run.resolve("../..").toString()));
		Files.createDirectories(run.resolve("presets"));
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(base.resolve("presets"))) {
			for (Path p : ds) Files.copy(p, run.resolve("presets").resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Old logs are removed so that j01 only finds lines printed in this run.
		for (String log : new String[] { "debug.txt", "errors.txt" }) Files.deleteIfExists(run.resolve(log));
		// Starts the window at 40,30 with size 700x600, which j16 checks before it moves the
		// window.
		Files.write(run.resolve("settings.properties"), "window.x=40\nwindow.y=30\nwindow.w=700\nwindow.h=600\n".getBytes());
		ptys = temp("axe2ports");
		// The process id keeps link names apart between runs, e.g. pid 4321 gives T4321_1 up to
		// T4321_6.
		String tag = "T" + ProcessHandle.current().pid() + "_";
		// One record per port index; the null at SILENT means nothing answers on that port.
		byte[][] records = { SATLR_RECORD, preset("wsamm_samm.exp1"), preset("wsamm_samm.expdec2"),
				preset("central_works.expdec2"), null, "ABCDEFGH".getBytes() };
		StringBuilder reg = new StringBuilder("[HKEY_LOCAL_MACHINE\\SOFTWARE\\MCDI\\Axe_1.1]\nProgramDir=.\nLanguage=English\n"
				+ "[HKEY_LOCAL_MACHINE\\HARDWARE\\DEVICEMAP\\SERIALCOMM]\n");
		for (int i = 0; i < 6; i++) {
			String port = ports[i] = ptys.resolve(tag + (i + 1)).toString();
			String dev = ptys.resolve("dev" + (i + 1)).toString();
			// Each socat joins two pty ends: the program opens the port link, the ReceiverStandIn
			// the dev link.
			socats.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + dev)
					.redirectErrorStream(true).redirectOutput(ptys.resolve("socat" + i + ".log").toFile()).start());
			// socat creates the links after it starts, so both are waited for before anything
			// opens them.
			waitFor(() -> new File(port).exists() && new File(dev).exists(), 5000);
			if (records[i] != null) {
				standIns[i] = new ReceiverStandIn(dev, records[i]);
				daemon(standIns[i]);
			}
			// DEC2 is listed as a VCP device and the others as Serial devices; j01 expects DEC2
			// labelled as USB and SATLR as physical.
			reg.append(i == DEC2 ? "\\Device\\VCP0=" : "\\Device\\Serial" + i + "=").append(ports[i]).append('\n');
		}
		String d2 = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\mcdi\\decrypta2\\Parameters";
		// Gives the Decrypta 2 driver key a PortName equal to the DEC2 port and a serial number.
		reg.append(d2).append("]\n").append(d2).append("\\0000]\nPortName=").append(ports[DEC2]).append("\nSerial_N=D2-TEST\n");
		Files.write(run.resolve("registry.txt"), reg.toString().getBytes());
		System.setProperty("registry.file", run.resolve("registry.txt").toString());
		// RXTX only enumerates the ports named in this colon-separated list, so the pty links
		// become visible to the program.
		System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", ports));
		// Main.main runs its event loop on this thread, which therefore becomes the display
		// thread.
		Thread main = daemon(() -> Main.main(new String[0]));
		Field vm = ViewManager.class.getDeclaredField("instance");
		vm.setAccessible(true);
		// The instance field is set once the main window exists; startup may take up to 20
		// seconds.
		waitFor(() -> {
			try {
				return vm.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}, 20000);
		// Finds the display by its thread, since the program creates it on the main thread rather
		// than here.
		display = Display.findDisplay(main);
		shell = ui(() -> ViewManager.getInstance().getShell());
	}

	@AfterClass
	public static void stopAll() throws Exception {
		for (Thread t : threads) t.interrupt();
		// socat removes its links as it ends, so the folders are walked only after it has ended.
		for (Process p : socats) p.destroy();
		// Waiting for every socat to end ensures its links are gone before the folders are walked.
		for (Process p : socats) p.waitFor();
		for (Path t : temps)
			try (java.util.stream.Stream<Path> files = Files.walk(t)) {
				// Reverse order lists files before the folders that hold them, so each folder is
				// empty when deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
	}

	/**
	 * Each folder made here is deleted in stopAll.
	 */
	static Path temp(String prefix) throws Exception {
		Path t = Files.createTempDirectory(prefix);
		temps.add(t);
		return t;
	}

	// ---------------------------------------------------------------- helpers

	static byte[] preset(String name) throws Exception {
		// Reads the copies in the working folder, so it works only after startProgram has copied
		// the presets.
		return Files.readAllBytes(run.resolve("presets").resolve(name));
	}

	/**
	 * Daemon threads do not keep the JVM alive, and each is recorded so stopAll can interrupt it.
	 */
	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		threads.add(t);
		return t;
	}

	/**
	 * Polls every 50 ms; a condition already true returns at once, and the job fails once the
	 * deadline has passed.
	 */
	static void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * syncExec blocks until the Callable has run on the display thread; its result leaves through
	 * a one-element array and checked exceptions are wrapped.
	 */
	static <T> T ui(Callable<T> c) {
		Object[] r = new Object[1];
		display.syncExec(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	static void uiRun(Runnable r) {
		display.syncExec(r);
	}

	/**
	 * Walks from the runtime class up through its superclasses, so private fields declared in a
	 * parent are found; an unknown name throws IllegalArgumentException with that name.
	 */
	@SuppressWarnings("unchecked")
	static <T> T f(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field fl = c.getDeclaredField(name);
				fl.setAccessible(true);
				return (T) fl.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * L gives a label and M a message in the program's current language, so expected texts follow
	 * j13's switch.
	 */
	static String L(String key) {
		return MessagesRepository.getInstance().getLabel(key);
	}

	static String M(String key) {
		return MessagesRepository.getInstance().getMessage(key);
	}

	/** Clicks an enabled button or menu item as a user does; it runs later on the display thread. */
	static void click(Widget w) {
		// The enabled check runs synchronously, before the click is queued.
		uiRun(() -> assertTrue("enabled", w instanceof Control ? ((Control) w).isEnabled() : ((MenuItem) w).isEnabled()));
		// Queued with asyncExec so click returns even when the handler opens a modal dialog that
		// would block a syncExec.
		display.asyncExec(() -> {
			// Check, radio and toggle buttons flip their selection before listeners run, as a real
			// click does.
			if (w instanceof Button && (w.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0)
				((Button) w).setSelection(!((Button) w).getSelection());
			if (w instanceof MenuItem && (w.getStyle() & SWT.RADIO) != 0)
				for (MenuItem it : ((MenuItem) w).getParent().getItems()) it.setSelection(it == w);
			w.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Clicks and waits until the click has been handled (or a modal dialog it opened is up). */
	static void clickAndWait(Widget w) {
		click(w);
		// The empty runnable is queued behind the click, so it runs only after the handler returns
		// or a modal loop has started.
		uiRun(() -> {});
	}

	/**
	 * Descends one menu level per text and returns the item matched by the last text; a missing
	 * text fails the job.
	 */
	static MenuItem menu(String... texts) {
		return ui(() -> {
			Menu m = shell.getMenuBar();
			MenuItem found = null;
			for (String t : texts) {
				found = null;
				// When two items share a text the last one wins.
				for (MenuItem it : m.getItems()) if (t.equals(it.getText())) found = it;
				assertNotNull("menu item " + t, found);
				m = found.getMenu();
			}
			return found;
		});
	}

	/**
	 * Depth first through nested composites; root itself is never included.
	 */
	static <T extends Widget> List<T> all(Composite root, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) out.add(type.cast(c));
			if (c instanceof Composite) out.addAll(all((Composite) c, type));
		}
		return out;
	}

	/** Waits for a dialog shell other than the main window. */
	static Shell dialog() {
		// Only a visible, undisposed child of the main window not yet marked seen is taken, so two
		// dialog calls in a row return two different shells, as in j10.
		Shell[] s = new Shell[1];
		waitFor(() -> ui(() -> {
			for (Shell sh : display.getShells())
				if (sh != shell && sh.isVisible() && !sh.isDisposed() && sh.getParent() == shell && sh.getData("seen") == null) s[0] = sh;
			return s[0] != null;
		}), 10000);
		uiRun(() -> s[0].setData("seen", true));
		return s[0];
	}

	/**
	 * Joins every label's text on its own line, so callers check with contains.
	 */
	static String textOf(Shell s) {
		return ui(() -> {
			StringBuilder b = new StringBuilder();
			for (Label l : all(s, Label.class)) b.append(l.getText()).append('\n');
			return b.toString();
		});
	}

	/**
	 * Takes the first button whose text matches exactly, clicks it, and waits up to 5 seconds for
	 * the dialog to be disposed.
	 */
	static void press(Shell s, String text) {
		Button b = ui(() -> {
			for (Button x : all(s, Button.class)) if (text.equals(x.getText())) return x;
			return null;
		});
		assertNotNull("button " + text, b);
		clickAndWait(b);
		waitFor(() -> ui(s::isDisposed), 5000);
	}

	static Object conn() {
		return Main.getInstance().getConnections();
	}

	static Object view() {
		// Null when no form is open, which retrieve and discard rely on.
		return ui(() -> f(ViewManager.getInstance(), "settingsView"));
	}

	static String status() {
		return ui(() -> ((Label) f(Main.getInstance().getStatusbar(), "status")).getText().trim());
	}

	static boolean splashShown() {
		// The splash is shown when it is the top control of botViewGroup's StackLayout.
		return ui(() -> ((org.eclipse.swt.custom.StackLayout) ((Group) f(ViewManager.getInstance(), "botViewGroup")).getLayout()).topControl
				== f(ViewManager.getInstance(), "splashComposite"));
	}

	static void choosePort(int i) {
		uiRun(() -> {
			Combo c = f(conn(), "portsCombo");
			// select alone sends no event, so Selection is fired by hand to let the program react
			// to the choice.
			c.select(i);
			c.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Picks the port and presses Retrieve; waits for the form. */
	static Object retrieve(int i) {
		// Any open form is discarded first so that view() only becomes non-null for the new one.
		discard();
		choosePort(i);
		click(f(conn(), "retrieveButton"));
		// Done is reached only when the form exists and the status shows the done message, within
		// 10 seconds.
		waitFor(() -> view() != null && status().equals(M("done")), 10000);
		return view();
	}

	static void discard() {
		if (view() != null) clickAndWait(f(view(), "buttonsDiscardButton"));
	}

	static String sh(String... cmd) throws Exception {
		// Output is read to its end before waitFor, so a full pipe cannot block the process.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	static int windows() {
		try {
			// One line per visible window; only changes in this count are used, to see a file
			// dialog open and close.
			return sh("xdotool", "search", "--onlyvisible", "--name", ".*").split("\n").length;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Chooses File > Open or File > Save and enters the path in GTK's file dialog. The path is
	 * pasted whole, because GTK completes folder names inline while keys are typed one by one.
	 */
	static void fileDialog(String item, Path path) throws Exception {
		// The clipboard is set on the display thread, which SWT requires.
		uiRun(() -> new org.eclipse.swt.dnd.Clipboard(display).setContents(new Object[] { path.toString() },
				new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() }));
		int before = windows();
		// click queues the item, because GTK's file dialog is modal and would block a synchronous
		// call.
		click(menu(L("menu.file"), L(item)));
		waitFor(() -> windows() > before, 10000);
		// A fixed pause before keys are sent to the dialog.
		Thread.sleep(700);
		// Open: Ctrl+L opens the location field; Save: Ctrl+A selects the prefilled name.
		sh("xdotool", "key", item.endsWith("open") ? "ctrl+l" : "ctrl+a");
		sh("xdotool", "key", "ctrl+v");
		Thread.sleep(500);
		sh("xdotool", "key", "Return");
		// The window count returning to its earlier value shows the dialog has closed.
		waitFor(() -> windows() == before, 10000);
		// Lets the program finish handling the chosen file before the job reads the form.
		uiRun(() -> {});
	}

	static byte[] serialized() {
		// Cloned on the display thread so later edits cannot change the bytes being compared.
		return ui(() -> Main.getInstance().getConnections().getReceiver().serializeDocument().clone());
	}

	static void key(String textField, char c) {
		uiRun(() -> {
			// Only the character is set, with no key code; a zero character acts as a bare
			// modifier press.
			Event e = new Event();
			e.character = c;
			((Text) f(view(), textField)).notifyListeners(SWT.KeyDown, e);
		});
	}

	static String text(String widget) {
		return ui(() -> {
			Object w = f(view(), widget);
			return w instanceof Text ? ((Text) w).getText() : w instanceof Combo ? ((Combo) w).getText() : ((Label) w).getText();
		});
	}

	static boolean enabled(String widget) {
		return ui(() -> ((Control) f(view(), widget)).getEnabled());
	}

	static Path lock(int port) throws Exception {
		// RXTX's lock file for the port, held by another live process: the port is busy.
		Path lock = Paths.get("/var/lock", "LCK.." + Paths.get(ports[port]).getFileName());
		// The pid of that port's own socat, right-aligned in ten characters, e.g. pid 4321 gives
		// six spaces, 4321 and a newline.
		Files.write(lock, String.format("%10d%n", socats.get(port).pid()).getBytes());
		return lock;
	}

	static Properties settingsFile() throws Exception {
		Properties p = new Properties();
		// Reads the file as the program last wrote it, not the Settings object.
		try (java.io.InputStream in = Files.newInputStream(run.resolve("settings.properties"))) {
			p.load(in);
		}
		return p;
	}

	static void fillPaths(Shell form, String prefix) {
		uiRun(() -> {
			List<Text> texts = all(form, Text.class);
			// The first three text fields, which j12 expects to be stored as path.winsamm,
			// path.traflog and path.wincom.
			for (int i = 0; i < 3; i++) texts.get(i).setText(prefix + i);
		});
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void j01_start() throws Exception {
		assertTrue(ui(shell::isVisible));
		assertEquals("Axe 2 - " + Main.VERSION, ui(shell::getText));
		List<String> bar = ui(() -> {
			List<String> l = new ArrayList<>();
			for (MenuItem it : shell.getMenuBar().getItems()) l.add(it.getText());
			return l;
		});
		assertEquals(Arrays.asList(L("menu.file"), L("menu.traffic"), L("menu.options"), L("menu.help")), bar);
		String[] items = ui(() -> ((Combo) f(conn(), "portsCombo")).getItems());
		// One combo entry per registry port, in the order written by startProgram.
		assertEquals(6, items.length);
		assertEquals(ports[SATLR] + " (" + L("device.port.physical") + ")", items[SATLR]);
		assertEquals(ports[DEC2] + " (" + L("device.port.usb") + ")", items[DEC2]);
		// A label showing a time as HH:MM:SS is the clock j15 watches.
		assertTrue(ui(() -> all(shell, Label.class).stream().anyMatch(l -> l.getText().matches("\\d\\d:\\d\\d:\\d\\d"))));
		assertEquals(M("selectDevice"), status());
		assertTrue(splashShown());
		// Lines printed by this JVM must reach debug.txt and errors.txt, so stdout and stderr go
		// to those files.
		System.out.println("j01 out");
		System.err.println("j01 err");
		assertTrue(new String(Files.readAllBytes(run.resolve("debug.txt"))).contains("j01 out"));
		assertTrue(new String(Files.readAllBytes(run.resolve("errors.txt"))).contains("j01 err"));
	}

	@Test
	public void j02_retrieve() throws Exception {
		String[] names = { "SA-TLR+ / Decrypta 1", "Exprecium 1", "Exprecium 2", "Decrypta 2" };
		Class<?>[] views = { SatlrView.class, SatlrView.class, Exprecium2View.class, Exprecium2View.class };
		// The first four indices are the ports with a receiving ReceiverStandIn; each gets its own
		// view class and receiver name.
		for (int i = 0; i < 4; i++) {
			Object v = retrieve(i);
			assertEquals(views[i], v.getClass());
			assertEquals(names[i], ui(() -> ((Label) f(view(), "infoRecvrValueLabel")).getText()));
			MenuItem presets = menu(L("menu.file"), L("menu.file.presets"));
			// Presets submenu entries must match the rows of the receiver's presets data, in count
			// and first name.
			String[][] expected = (String[][]) Main.getInstance().getConnections().getReceiver().getData("presets");
			assertTrue(ui(presets::isEnabled));
			assertEquals(expected.length, (int) ui(() -> presets.getMenu().getItemCount()));
			assertEquals(expected[0][0], ui(() -> presets.getMenu().getItem(0).getText()));
		}
		discard();
	}

	@Test
	public void j03_edit() throws Exception {
		retrieve(EXP2);
		byte[] before = serialized();
		int[] moves = { 0 };
		// Each traversal is counted and cancelled, so focus stays in the box and moves can be
		// counted.
		uiRun(() -> ((Text) f(view(), "recvridRecvNum1Text")).addListener(SWT.Traverse, e -> {
			moves[0]++;
			e.doit = false;
		}));
		key("recvridRecvNum1Text", '\0'); // Shift, to type an upper-case digit
		key("recvridRecvNum1Text", 'g');
		// No move after the zero character or after 'g'.
		assertEquals("only a digit moves on to the next box", 0, moves[0]);
		key("recvridRecvNum1Text", 'b');
		assertEquals(1, moves[0]);
		uiRun(() -> {
			Combo c = f(view(), "miscRingNumCombo");
			c.select(c.indexOf("5"));
			c.notifyListeners(SWT.Selection, new Event());
		});
		assertFalse(enabled("outfmtSendDateCheck") || enabled("outfmtCodes4x1Button"));
		// MCDI is clicked first so that clicking SG is a change of choice.
		click(f(view(), "outfmtMcdiRadio"));
		clickAndWait(f(view(), "outfmtSgRadio"));
		assertTrue(enabled("outfmtSendDateCheck") && enabled("outfmtSendYearCheck") && enabled("outfmtCodes4x1Button"));
		clickAndWait(f(view(), "outfmtSendDateCheck"));
		assertFalse(enabled("outfmtSendYearCheck"));
		// Moving the first entry of hsList down swaps it with the second.
		uiRun(() -> ((org.eclipse.swt.widgets.List) f(f(view(), "hsTable"), "hsList")).select(0));
		clickAndWait(f(f(view(), "hsTable"), "hsDownButton"));
		clickAndWait(f(view(), "outfmtCodes4x1Button"));
		Object table = f(view(), "outfmtCodes4x1Table");
		uiRun(() -> {
			Event e = new Event();
			e.character = '9';
			((Text) f(table, "editorText")).notifyListeners(SWT.KeyDown, e);
		});
		byte[] after = serialized();
		// Every byte but the edited ones must stay as retrieved.
		byte[] expected = before.clone();
		expected[4] = 'B';
		expected[11] = 5;
		// Sets bit 0 and clears 0x24, e.g. 0x24 becomes 0x01 and 0x80 becomes 0x81.
		expected[0] = (byte) ((before[0] | 1) & ~0x24);
		expected[15] = '9';
		// The two bytes swap places, matching the list move.
		expected[47] = before[48];
		expected[48] = before[47];
		assertArrayEquals(expected, after);
		discard();
		// Discarding the form also clears the code table's shell field.
		assertNull("the code table closes with its form", ui(() -> f(table, "shell")));
	}

	@Test
	public void j04_submit() throws Exception {
		retrieve(SATLR);
		key("recvridLine1Num1Text", 'C');
		byte[] form = serialized();
		clickAndWait(f(view(), "buttonsSubmitButton"));
		// Submit is done when the ReceiverStandIn holds exactly the bytes the form had, within 10
		// seconds.
		waitFor(() -> Arrays.equals(form, standIns[SATLR].getRecord()), 10000);
		waitFor(() -> view() == null && ui(() -> ((Button) f(conn(), "retrieveButton")).getEnabled()), 5000);
		// Retrieving again reads back what was submitted, so the typed C must appear.
		retrieve(SATLR);
		assertEquals("C", text("recvridLine1Num1Text"));
		discard();
	}

	@Test
	public void j05_discard() throws Exception {
		retrieve(EXP1);
		clickAndWait(menu(L("menu.file"), L("menu.file.discard")));
		assertNull(view());
		assertEquals(M("discarded"), status());
		assertTrue(splashShown());
		assertTrue(ui(() -> ((Button) f(conn(), "retrieveButton")).getEnabled() && ((Combo) f(conn(), "portsCombo")).getSelectionIndex() == -1));
		// Discard also clears the chosen connection index.
		assertEquals(-1, Main.getInstance().getConnections().getData("currentConnectionIndex"));
		MenuItem presets = menu(L("menu.file"), L("menu.file.presets"));
		assertFalse(ui(presets::isEnabled));
		assertEquals(0, (int) ui(() -> presets.getMenu().getItemCount()));
		// With no form, Submit, Discard, Open and Save are all disabled.
		for (String item : new String[] { "menu.file.submit", "menu.file.discard", "menu.file.open", "menu.file.save" })
			assertFalse(ui(menu(L("menu.file"), L(item))::isEnabled));
	}

	@Test
	public void j06_open() throws Exception {
		retrieve(SATLR);
		// Same length as SATLR_RECORD so it loads into the SA-TLR form.
		byte[] file = { (byte) 0x84, 0, 0, 2, '4', '5', '6', 1, 4, ' ', 1 };
		Path in = temp("axe2open").resolve("in.tlr");
		Files.write(in, file);
		fileDialog("menu.file.open", in);
		assertEquals("4", text("recvridRecvNum1Text"));
		assertEquals("2300 Hz", text("hsCombo"));
		// The form must hold the file's bytes unchanged.
		assertArrayEquals(file, serialized());
		discard();
	}

	@Test
	public void j07_save() throws Exception {
		retrieve(DEC2);
		Path out = temp("axe2save").resolve("out.expdec2");
		fileDialog("menu.file.save", out);
		// The saved file must hold exactly the form's current bytes.
		assertArrayEquals(serialized(), Files.readAllBytes(out));
		discard();
	}

	@Test
	public void j08_preset() throws Exception {
		retrieve(SATLR);
		clickAndWait(menu(L("menu.file"), L("menu.file.presets"), "Factory Default"));
		assertEquals("1", text("recvridRecvNum1Text"));
		assertArrayEquals(preset("factory_default.tlr"), serialized());
		Path file = run.resolve("presets/factory_default.tlr"), away = run.resolve("presets/away");
		// Moving the preset away makes choosing it fail; finally moves it back for later jobs.
		Files.move(file, away, StandardCopyOption.REPLACE_EXISTING);
		try {
			click(menu(L("menu.file"), L("menu.file.presets"), "Factory Default"));
			Shell d = dialog();
			assertTrue(textOf(d).contains(M("error.cantFindPreset")));
			press(d, "OK");
		} finally {
			Files.move(away, file);
		}
		discard();
	}

	@Test
	public void j09_reset() throws Exception {
		retrieve(SATLR);
		Path debug = run.resolve("debug.txt");
		// dev1 is the SATLR port's far end, index 0 plus one.
		String resetLine = ptys.resolve("dev1") + ": reset";
		clickAndWait(f(view(), "controlResetButton"));
		waitFor(() -> {
			try {
				return new String(Files.readAllBytes(debug)).contains(resetLine);
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		// While the lock names a live process the reset must report a busy port.
		Path lock = lock(SATLR);
		try {
			click(f(view(), "controlResetButton"));
			Shell d = dialog();
			assertTrue(textOf(d).contains(M("error.portBusy")));
			press(d, L("dialog.ok"));
		} finally {
			Files.delete(lock);
		}
		discard();
	}

	@Test
	public void j10_exitConfirmation() throws Exception {
		// Exit asks for confirmation; No keeps the program running.
		click(menu(L("menu.file"), L("menu.file.exit")));
		Shell d = dialog();
		assertTrue(textOf(d).contains(M("confirmExit")));
		press(d, L("dialog.no"));
		// Closing the window asks the same question; the second dialog call finds this new shell.
		display.asyncExec(shell::close);
		press(dialog(), L("dialog.no"));
		assertTrue(ui(() -> !shell.isDisposed() && shell.isVisible()));
	}

	@Test
	public void j11_runExternalApp() throws Exception {
		Path dir = temp("axe2app"), script = dir.resolve("winsamm.sh"), mark = dir.resolve("ran");
		Files.write(script, ("#!/bin/sh\necho ran > " + mark + "\n").getBytes());
		script.toFile().setExecutable(true);
		// Points the winsamm entry at the script, so the mark file shows it ran.
		uiRun(() -> com.zenraren.axe2.configuration.Settings.getInstance().setProperty("path.winsamm", script.toString()));
		clickAndWait(menu(L("menu.traffic"), L("menu.traffic.connect"), L("menu.traffic.connect.winsamm")));
		waitFor(() -> Files.exists(mark), 5000);
		// With no Traflog path set in this run the settings form is expected to open.
		click(menu(L("menu.traffic"), L("menu.traffic.connect"), L("menu.traffic.connect.traflog")));
		Shell form = dialog();
		assertEquals(L("wintitle.settings"), ui(form::getText));
		press(form, L("dialog.cancel"));
	}

	@Test
	public void j12_trafficSettings() throws Exception {
		click(menu(L("menu.traffic"), L("menu.traffic.settings")));
		Shell form = dialog();
		// j12 overwrites the winsamm path set in j11.
		fillPaths(form, "/opt/kept");
		press(form, L("dialog.ok"));
		click(menu(L("menu.traffic"), L("menu.traffic.settings")));
		Shell again = dialog();
		assertEquals("/opt/kept1", ui(() -> all(again, Text.class).get(1).getText()));
		fillPaths(again, "/opt/dropped");
		// Cancel must leave the values saved by OK unchanged.
		press(again, L("dialog.cancel"));
		Properties p = settingsFile();
		assertEquals(Arrays.asList("/opt/kept0", "/opt/kept1", "/opt/kept2"),
				Arrays.asList(p.getProperty("path.winsamm"), p.getProperty("path.traflog"), p.getProperty("path.wincom")));
	}

	@Test
	public void j13_language() throws Exception {
		retrieve(SATLR);
		// Switching language relabels the menu bar, the device group and the open form, and writes
		// the choice to registry.txt.
		clickAndWait(menu(L("menu.options"), L("menu.options.language"), L("menu.options.language.spanish")));
		assertEquals("Archivo", ui(() -> shell.getMenuBar().getItem(0).getText()));
		assertEquals("Dispositivo", ui(() -> ((Group) f(ViewManager.getInstance(), "topViewGroup")).getText()));
		assertEquals("Receptor", ui(() -> ((Group) f(view(), "infoGroup")).getText()));
		assertTrue(new String(Files.readAllBytes(run.resolve("registry.txt"))).contains("Language=Spanish\n"));
		// SWT also tells the radio item that the choice cleared; the language stays
		MenuItem english = menu(L("menu.options"), L("menu.options.language"), L("menu.options.language.english"));
		assertFalse(ui(english::getSelection));
		// A Selection sent to the unselected English item must not switch back.
		uiRun(() -> english.notifyListeners(SWT.Selection, new Event()));
		assertEquals("Archivo", ui(() -> shell.getMenuBar().getItem(0).getText()));
		// A real click selects English and restores the English labels.
		clickAndWait(menu(L("menu.options"), L("menu.options.language"), L("menu.options.language.english")));
		assertEquals("File", ui(() -> shell.getMenuBar().getItem(0).getText()));
		assertTrue(new String(Files.readAllBytes(run.resolve("registry.txt"))).contains("Language=English\n"));
		discard();
	}

	@Test
	public void j14_about() throws Exception {
		click(menu(L("menu.help"), L("menu.help.about")));
		Shell about = dialog();
		assertTrue(textOf(about).contains(L("about.version") + " " + Main.VERSION));
		press(about, L("dialog.close"));
	}

	@Test
	public void j15_clock() throws Exception {
		Label time = ui(() -> all(shell, Label.class).stream().filter(l -> l.getText().matches("\\d\\d:\\d\\d:\\d\\d")).findFirst().get());
		String first = ui(time::getText);
		waitFor(() -> !ui(time::getText).equals(first), 3000);
		// Seconds between now and the clock, e.g. 23:59:59 against 00:00:00 gives 86399.
		long off = Math.abs(java.time.LocalTime.now().toSecondOfDay() - java.time.LocalTime.parse(ui(time::getText)).toSecondOfDay());
		// Taking the smaller way round the day turns the 86399 case into 1 second.
		assertTrue(Math.min(off, 86400 - off) <= 2);
	}

	@Test
	public void j16_windowBounds() throws Exception {
		assertEquals(new org.eclipse.swt.graphics.Rectangle(40, 30, 700, 600), ui(shell::getBounds));
		// Finds the main window by its title, which starts with Axe 2.
		String id = sh("xdotool", "search", "--onlyvisible", "--name", "^Axe 2 - ").trim();
		sh("xdotool", "windowmove", "--sync", id, "120", "90");
		sh("xdotool", "windowsize", "--sync", id, "820", "650");
		// Without a window manager SWT adds its own trim, which differs between GTK themes, to the size
		// it reports, so the size written is compared with what the shell reports.
		waitFor(() -> {
			try {
				Properties p = settingsFile();
				org.eclipse.swt.graphics.Rectangle b = ui(shell::getBounds);
				// Position must match exactly; size only has to differ from the start values and
				// equal what settings.properties holds.
				return b.x == 120 && b.y == 90 && b.width != 700 && b.height != 600 && (b.x + "," + b.y + "," + b.width + "," + b.height).equals(p.getProperty("window.x")
						+ "," + p.getProperty("window.y") + "," + p.getProperty("window.w") + "," + p.getProperty("window.h"));
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	@Test
	public void r01_retrieveFailures() throws Exception {
		// SILENT gives no answer, SHORT's eight bytes give an invalid configuration, and a locked
		// SATLR port is busy.
		int[] port = { SILENT, SHORT, SATLR };
		String[] message = { "error.noAnswer", "error.invalidConfig", "error.portBusy" };
		for (int i = 0; i < 3; i++) {
			discard();
			Path lock = port[i] == SATLR ? lock(SATLR) : null;
			try {
				choosePort(port[i]);
				click(f(conn(), "retrieveButton"));
				Shell d = dialog();
				assertTrue(message[i], textOf(d).contains(M(message[i])));
				press(d, L("dialog.ok"));
			} finally {
				if (lock != null) Files.delete(lock);
			}
			// After each failure the status shows error, no form opens, and the port choice is
			// cleared.
			waitFor(() -> status().equals(M("error")), 5000);
			assertNull(view());
			assertTrue(ui(() -> ((Button) f(conn(), "retrieveButton")).getEnabled() && ((Combo) f(conn(), "portsCombo")).getSelectionIndex() == -1));
		}
	}

	@Test
	public void r02_submitToBusyPort() throws Exception {
		retrieve(SATLR);
		key("recvridRecvNum1Text", 'E');
		// The record before the attempt, which a failed submit must not change.
		byte[] kept = standIns[SATLR].getRecord();
		Path lock = lock(SATLR);
		try {
			clickAndWait(menu(L("menu.file"), L("menu.file.submit")));
			Shell d = dialog();
			assertTrue(textOf(d).contains(M("error.portBusy")));
			press(d, L("dialog.ok"));
		} finally {
			Files.delete(lock);
		}
		// The edit survives the failed submit, and Submit stays available.
		assertEquals("E", text("recvridRecvNum1Text"));
		assertTrue(ui(() -> ((Button) f(view(), "buttonsSubmitButton")).isVisible()
				&& menu(L("menu.file"), L("menu.file.submit")).isEnabled()));
		assertArrayEquals(kept, standIns[SATLR].getRecord());
		discard();
	}

	/**
	 * The z prefix sorts after every other job under NAME_ASCENDING, so exit runs last.
	 */
	@Test
	public void z_exitAfterYes() throws Exception {
		int[] exit = { -99 };
		// Allows everything except exit, whose status is recorded and turned into an exception so
		// the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			MenuItem item = menu(L("menu.file"), L("menu.file.exit"));
			// Queued because the confirmation is modal; the exception from exit ends the handler
			// there.
			display.asyncExec(() -> {
				try {
					item.notifyListeners(SWT.Selection, new Event());
				} catch (SecurityException e) {
					// the program asked to exit
				}
			});
			press(dialog(), L("dialog.yes"));
			waitFor(() -> exit[0] != -99, 5000);
		} finally {
			// Restores the default so the exit hook does not outlive this job.
			System.setSecurityManager(null);
		}
		// Answering Yes exits with status 0.
		assertEquals(0, exit[0]);
	}
}
