/*
 * Runs the installer's install step against a temporary game folder and checks its dialogs, its
 * exit code and the resulting mods folder. Each test lays out version folders and old mod files,
 * then install launches Runner in a child JVM with the test classpath and the folder as its only
 * argument. Runner's printed dialog messages and the child's exit code come back through a log
 * file: 0 when install ended the process itself, 1 when it returned to the window.
 */
package src.exopandora.worldhandler.installer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Install ends the process, so each case runs it in a child JVM through {@link Runner}.
 */
public class InstallTest
{
	@TempDir
	File folder;
	
	@Test
	public void installWithoutForgeWarnsAndReturns() throws Exception
	{
		// Only a 1.10.2 Forge profile exists, so install finds no matching Forge and must warn,
		// return and leave the mods folder uncreated.
		new File(this.folder, "versions/1.10.2-forge1.10.2-12.18.3").mkdirs();
		String output = this.install(1);
		
		assertTrue(output.contains("Dialog: Please install Mineceaft Forge and try again"), output);
		assertTrue(output.contains("Returned to the window"), output);
		assertFalse(new File(this.folder, "mods").exists());
	}
	
	@Test
	public void firstInstallWritesBundledJarAndExits() throws Exception
	{
		new File(this.folder, "versions/1.11.2-forge1.11.2-13.20.0").mkdirs();
		String output = this.install(0);
		
		assertTrue(output.contains("Dialog: World Handler 1.11.2-4.6 has been installed successfully"), output);
		assertTrue(output.contains("Shutting down World Handler Installer 1.11.2-4.6"), output);
		byte[] bundled = Files.readAllBytes(Paths.get(InstallTest.class.getResource("/WorldHandler-1.11.2-4.6.jar").toURI()));
		assertArrayEquals(bundled, Files.readAllBytes(new File(this.folder, "mods/WorldHandler-1.11.2-4.6.jar").toPath()));
	}
	
	@Test
	public void updateRemovesEarlierCopiesAndKeepsOtherMods() throws Exception
	{
		// The expected listing below has both old copies removed despite their differing case and
		// the underscore in one name, while jei.jar stays.
		new File(this.folder, "versions/1.11.2-Forge1.11.2-13.20.0").mkdirs();
		File mods = new File(this.folder, "mods");
		mods.mkdir();
		
		for(String name : new String[] {"worldhandler-1.10.2-4.0.jar", "WORLD_HANDLER-1.11-4.5.jar", "jei.jar"})
		{
			new File(mods, name).createNewFile();
		}
		
		String output = this.install(0);
		assertTrue(output.contains("Dialog: Another version of the World Handler has already been installed."), output);
		assertEquals(new HashSet<String>(Arrays.asList("jei.jar", "WorldHandler-1.11.2-4.6.jar")), new HashSet<String>(Arrays.asList(mods.list())));
	}
	
	@Test
	public void updateStopsWhenAnEarlierCopyCannotBeRemoved() throws Exception
	{
		new File(this.folder, "versions/1.11.2-forge1.11.2-13.20.0").mkdirs();
		// A folder that is not empty cannot be deleted
		new File(this.folder, "mods/WorldHandler-1.10.2-4.0/assets").mkdirs();
		
		String output = this.install(1);
		assertTrue(output.contains("Dialog: Cannot remove \"WorldHandler-1.10.2-4.0\"."), output);
		assertFalse(new File(this.folder, "mods/WorldHandler-1.11.2-4.6.jar").exists());
	}
	
	private String install(int exitCode) throws Exception
	{
		File log = new File(this.folder, "install.log");
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Stderr is merged into the log so stack traces from the child show up in assertion
		// messages, and writing to a file rather than a pipe means the child never blocks on a
		// full output buffer.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Runner.class.getName(), this.folder.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		// A dialog that is never pressed would otherwise stall the build; after 60 seconds the
		// test fails before reading the exit code.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "install did not end");
		String output = new String(Files.readAllBytes(log.toPath()));
		log.delete();
		// The whole log is the failure message, so a wrong exit code shows which dialogs appeared.
		assertEquals(exitCode, process.exitValue(), output);
		return output;
	}
	
	/**
	 * Calls install on the event thread, as the Install button does, while a daemon thread prints
	 * each dialog's message and presses its OK. Exits with 1 when install returns to the window.
	 */
	public static class Runner
	{
		public static void main(String[] args) throws Exception
		{
			// Polls every 100 ms; invokeAndWait still gets through while a modal dialog blocks the
			// event thread, because the dialog pumps events itself, so each dialog is pressed.
			Thread presser = new Thread(() ->
			{
				try
				{
					while(true)
					{
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(Runner::pressOk);
					}
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}
			});
			// As a daemon it cannot keep the child JVM alive once nothing else runs.
			presser.setDaemon(true);
			presser.start();
			
			SwingUtilities.invokeLater(() ->
			{
				ActionHandler.install(new File(args[0]));
				System.out.println("Returned to the window");
				// Reached only when install returns, so exit code 1 tells this case apart from
				// install's own exit.
				System.exit(1);
			});
		}
		
		private static void pressOk()
		{
			for(java.awt.Window window : java.awt.Window.getWindows())
			{
				// Windows that are not showing are skipped so a dialog already pressed and closed
				// is not reported again.
				JOptionPane pane = window.isShowing() ? WindowTest.find(window, JOptionPane.class, candidate -> true) : null;
				
				if(pane != null)
				{
					System.out.println("Dialog: " + pane.getMessage());
					WindowTest.find(pane, JButton.class, button -> "OK".equals(button.getText())).doClick();
				}
			}
		}
	}
}
