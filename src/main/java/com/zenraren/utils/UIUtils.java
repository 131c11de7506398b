package com.zenraren.utils;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class UIUtils {

	/**
	 * Moves the shell so that it sits in the middle of the primary monitor, keeping its size.
	 */
	public static void centerShell(Shell shell) {
		Rectangle screen = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle bounds = shell.getBounds();
		shell.setLocation(screen.x + (screen.width - bounds.width) / 2, screen.y
				+ (screen.height - bounds.height) / 2);
	}
}
