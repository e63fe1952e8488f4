/*
 * Drives the installer window inside the test JVM through its Swing components, finding buttons
 * and fields by type and text rather than by reference. click queues a button press on the event
 * thread, waitFor polls the open windows until a matching one shows, and find walks a container's
 * tree depth first. Modal dialogs are opened through click so the test thread stays free to wait
 * for them, and closeWindows disposes every window after each test so the next waitFor cannot
 * return an earlier frame.
 */
package src.exopandora.worldhandler.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WindowTest
{
	@TempDir
	File folder;
	
	@AfterEach
	public void closeWindows() throws Exception
	{
		// Runs on the event thread, where Swing components must be disposed, and waits so the
		// windows are closed before the next test starts.
		SwingUtilities.invokeAndWait(() ->
		{
			for(java.awt.Window window : java.awt.Window.getWindows())
			{
				window.dispose();
			}
		});
	}
	
	@Test
	public void startShowsMinecraftFolder() throws Exception
	{
		String home = System.getProperty("user.home");
		// With the temporary folder as home the expected field text is that folder's ".minecraft";
		// the real value is put back right after main returns so later tests see it.
		System.setProperty("user.home", this.folder.getPath());
		Window.main(new String[0]);
		System.setProperty("user.home", home);
		
		JFrame frame = WindowTest.waitFor(JFrame.class, window -> true);
		assertEquals("World Handler Installer 1.11.2-4.6", frame.getTitle());
		assertEquals(new File(this.folder, ".minecraft").getAbsolutePath(), WindowTest.find(frame, JTextField.class, field -> true).getText());
	}
	
	@Test
	public void viewChangelogShowsChangelog() throws Exception
	{
		WindowTest.click(this.open(), "View Changelog");
		JDialog dialog = WindowTest.waitFor(JDialog.class, window -> window.getTitle().equals("World Handler Installer 1.11.2-4.6 Changelog"));
		assertEquals(Util.CHANGELOG, WindowTest.find(dialog, JTextArea.class, area -> true).getText());
		
		WindowTest.click(dialog, "OK");
		// An empty task queued behind the OK click runs only after the click, so the dialog has
		// closed by the time isShowing is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void changeFolderTakesOpenAndKeepsFolderOnCancel() throws Exception
	{
		JFrame frame = this.open();
		JTextField path = WindowTest.find(frame, JTextField.class, field -> true);
		File chosen = new File(this.folder, "chosen");
		chosen.mkdir();
		
		JFileChooser chooser = WindowTest.chooser(frame);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});
		// The same flush after approveSelection, so the frame's text field has been updated before
		// it is read.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(chosen, Window.getDirectory());
		assertEquals(chosen.getPath(), path.getText());
		
		// A folder clicked in the list, then Cancel
		JFileChooser cancelled = WindowTest.chooser(frame);
		// Selecting the temporary folder before Cancel checks that a selection made but never
		// approved is discarded.
		SwingUtilities.invokeAndWait(() -> cancelled.setSelectedFile(this.folder));
		WindowTest.click(cancelled, "Cancel");
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(chosen, Window.getDirectory());
		assertEquals(chosen.getPath(), path.getText());
	}
	
	private JFrame open() throws Exception
	{
		// Set before the window is built so its text field starts at the temporary folder.
		Window.setDirectory(this.folder);
		SwingUtilities.invokeAndWait(() -> new Window());
		return WindowTest.waitFor(JFrame.class, window -> true);
	}
	
	private static JFileChooser chooser(JFrame frame) throws Exception
	{
		WindowTest.click(frame, "Change Installation Folder");
		// The chooser dialog is recognised by the JFileChooser inside it, since its title is not
		// checked.
		JDialog dialog = WindowTest.waitFor(JDialog.class, window -> WindowTest.find(window, JFileChooser.class, chooser -> true) != null);
		return WindowTest.find(dialog, JFileChooser.class, chooser -> true);
	}
	
	/** Clicks the button later on the event thread, as a modal dialog that it opens blocks there. */
	static void click(Container container, String text)
	{
		AbstractButton button = WindowTest.find(container, AbstractButton.class, candidate -> text.equals(candidate.getText()));
		SwingUtilities.invokeLater(button::doClick);
	}
	
	static <T extends java.awt.Window> T waitFor(Class<T> type, Predicate<T> match) throws InterruptedException
	{
		// 100 tries 100 ms apart give a window about ten seconds to show before the test fails.
		for(int tries = 0; tries < 100; tries++)
		{
			for(java.awt.Window window : java.awt.Window.getWindows())
			{
				// isShowing skips windows disposed after earlier tests, which getWindows can still
				// list.
				if(type.isInstance(window) && window.isShowing() && match.test(type.cast(window)))
				{
					return type.cast(window);
				}
			}
			
			Thread.sleep(100);
		}
		
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}
	
	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> match)
	{
		// Each child is tested before its own children, so the first match in layout order wins,
		// e.g. the frame's first JTextField; the container passed in is never tested itself, and
		// null means nothing matched anywhere.
		for(Component component : container.getComponents())
		{
			if(type.isInstance(component) && match.test(type.cast(component)))
			{
				return type.cast(component);
			}
			
			T found = component instanceof Container ? WindowTest.find((Container) component, type, match) : null;
			
			if(found != null)
			{
				return found;
			}
		}
		
		return null;
	}
}
