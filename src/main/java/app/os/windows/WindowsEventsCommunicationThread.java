package app.os.windows;

import app.core.api.PageManager;
import app.core.logging.Logger;
import app.utils.StateStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Follows which program has the focus on Windows, for the pages that open automatically when a
 * program comes to the front (page activation "by file name"). A PowerShell helper asks Windows for
 * the foreground window's process twice a second and prints the program path whenever it changes;
 * each printed path goes to PageManager.tryAutoChangePage once a device shows a page.
 */
public class WindowsEventsCommunicationThread extends Thread {

	private static final String FOREGROUND_SCRIPT = String.join("\n",
		"[Console]::OutputEncoding = [System.Text.Encoding]::UTF8",
		"Add-Type @'",
		"using System;",
		"using System.Runtime.InteropServices;",
		"public static class TPForegroundWindow {",
		"  [DllImport(\"user32.dll\")] public static extern IntPtr GetForegroundWindow();",
		"  [DllImport(\"user32.dll\")] public static extern uint GetWindowThreadProcessId(IntPtr hWnd, out uint processId);",
		"}",
		"'@",
		"$last = ''",
		"while ($true) {",
		"  $procId = [uint32]0",
		"  [void][TPForegroundWindow]::GetWindowThreadProcessId([TPForegroundWindow]::GetForegroundWindow(), [ref]$procId)",
		"  $name = ''",
		"  try { $p = Get-Process -Id $procId -ErrorAction Stop; $name = $p.Path; if (-not $name) { $name = $p.ProcessName + '.exe' } } catch { }",
		"  if ($name -and $name -ne $last) { $last = $name; [Console]::Out.WriteLine($name); [Console]::Out.Flush() }",
		"  Start-Sleep -Milliseconds 500",
		"}");

	private Process helper;

	public WindowsEventsCommunicationThread() {
		setName("WindowsEventsCommunicationThread");
		setDaemon(true);
	}

	@Override
	public void run() {
		String encoded = Base64.getEncoder().encodeToString(FOREGROUND_SCRIPT.getBytes(StandardCharsets.UTF_16LE));
		try {
			helper = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass", "-EncodedCommand", encoded)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			Logger.get().logError("Services", "Could not start the Windows events helper: " + e.getMessage());
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> helper.destroy()));

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(helper.getInputStream(), StandardCharsets.UTF_8))) {
			String program;
			while ((program = reader.readLine()) != null) {
				program = program.trim();
				// Before a device shows a page there is nothing to switch.
				if (!program.isEmpty() && StateStore.getInstance().getString(StateStore.CURRENT_ACTIVE_PAGE) != null) {
					PageManager.getInstance().tryAutoChangePage(program);
				}
			}
		} catch (IOException e) {
			Logger.get().logError("Services", "Lost the Windows events helper: " + e.getMessage());
		}
	}
}
