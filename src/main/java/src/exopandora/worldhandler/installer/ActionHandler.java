/*
 * Carries out the installer's button actions: picking the game folder, showing the changelog,
 * quitting and installing. Install looks in the chosen folder's versions directory for a Forge
 * build that matches the target game version. It then deletes any earlier copies found in the mods
 * folder. Last, extract copies the bundled jar out of the classpath through export and ends the
 * process. The folder the user picks is kept in Window's static directory field, which is passed
 * to install as its argument.
 */
package src.exopandora.worldhandler.installer;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class ActionHandler
{
	/**
	 * fileIn only sets where the chooser opens. The result goes to Window's shared directory and
	 * to textfieldPath, and both change only when a different folder is picked; the folder is
	 * logged even when it is unchanged.
	 */
	public static void changeFolder(JTextField textfieldPath, File fileIn)
	{
		System.out.println("Changing directory...");
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setCurrentDirectory(fileIn);
		// A folder clicked before Cancel stays selected, so only a choice made with Open is taken
		File file = fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
		
		// Dialog was cancelled
		if(file == null)
		{
			return;
		}
		
		if(!file.equals(Window.getDirectory()))
		{
			Window.setDirectory(file);
			textfieldPath.setText(file.getPath());
		}
		
		System.out.println("Minecraft directory: \"" + file.getPath() + "\"");
	}
	
	public static void showChangelog()
	{
		JTextArea changelogTextArea = new JTextArea(Util.CHANGELOG);
		JScrollPane scrollpane = new JScrollPane(changelogTextArea);
		
		changelogTextArea.setWrapStyleWord(true);
		changelogTextArea.setEditable(false);
		// A fixed preferred size of 454 by 245 pixels keeps the dialog compact, so longer text
		// scrolls instead of enlarging it.
		scrollpane.setPreferredSize(new Dimension(454, 245));
		
		JOptionPane.showMessageDialog(null, scrollpane, Util.TITLE + " Changelog", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void exit()
	{
		System.out.println("Shutting down " + Util.TITLE);
		// Status 0 ends the whole JVM, Swing window included, so no code after a call to exit
		// runs.
		System.exit(0);
	}
	
	public static void install(File file)
	{
		System.out.println("Installation...");
		System.out.println("Searching for Minecraft Forge...");
		// The target is the mods subfolder of the chosen game folder, for example .minecraft/mods.
		final File modDir = new File(file.getPath() + File.separator + "mods");
		
		// Forge counts as installed when a single entry under versions has both the game version
		// and Forge in its name, ignoring case; a name holding 1.11.2 and forge passes.
		if(!getIsFileInFolder(file.getPath() + File.separator + "versions" + File.separator, new String[] {Util.VERSION_MC, "Forge"}))
		{
			System.err.println("Minecraft Forge not found");
			JOptionPane.showMessageDialog(null, "Please install Mineceaft Forge and try again" + "\nVisit http://www.minecraftforge.net", Util.TITLE, JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			System.out.println("Minecraft Forge installed");
			System.out.println("Searching for previous version(s)...");
			
			if(getIsFileInFolder(modDir.getPath(), new String[] {"World", "Handler"}))
			{
				System.err.println("Previous version(s) installed.");
				JOptionPane.showMessageDialog(null, "Another version of the World Handler has already been installed." + "\nThe Installer will update the World Handler to the current version", Util.TITLE, JOptionPane.WARNING_MESSAGE);
				System.out.println("Removing previous version(s)...");
				
				// listFiles is not null here, because the check above only succeeds when this
				// folder could be listed. Every entry that passes the same World and Handler test
				// is deleted, not only the first.
				for(File f : modDir.listFiles())
				{
					if(StringUtils.containsIgnoreCase(f.getName(), "World") && StringUtils.containsIgnoreCase(f.getName(), "Handler"))
					{
						// A copy that cannot be removed stops the update, so two versions are never left side by side
						if(!f.delete())
						{
							System.err.println("Cannot remove File \"" + f.getName() + "\"");
							JOptionPane.showMessageDialog(null, "Cannot remove \"" + f.getName() + "\"." + "\nPlease remove it and try again", Util.TITLE, JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						System.out.println("Removed File \"" + f.getName() + "\"");
					}
				}
				
				// Both branches end in extract, which always exits the process, so install returns to
				// the window only when Forge is missing or an earlier copy cannot be removed.
				ActionHandler.extract(modDir);
			}
			else
			{
				System.out.println("Previous version(s) not found");
				ActionHandler.extract(modDir);
			}
		}
	}
	
	private static void extract(File fileIn)
	{
		try
		{
			System.out.println("Extracting...");
			// The resource name is built from the version, giving /WorldHandler-1.11.2-4.6.jar,
			// and is read from the installer's own classpath.
			ActionHandler.export("/WorldHandler-" + Util.VERSION + ".jar", fileIn.getPath());
			System.out.println("Installation successful");
			JOptionPane.showMessageDialog(null, "World Handler " + Util.VERSION + " has been installed successfully", Util.TITLE, JOptionPane.INFORMATION_MESSAGE);
			ActionHandler.exit();
		}
		catch(Exception e)
		{
			// A failed export has already shown one error dialog inside export; a second one
			// follows here before the process ends.
			System.err.println("Error extracting file");
			showErrorMessage(e);
			ActionHandler.exit();
		}
	}
	
	/**
	 * Copies a classpath resource into outputPath under the resource's own name, and rethrows any
	 * failure after showing it in a dialog.
	 */
	private static void export(String inputPath, String outputPath) throws Exception
	{
		InputStream stream = null;
		OutputStream resStreamOut = null;
		
		try
		{
			stream = ActionHandler.class.getResourceAsStream(inputPath);
			
			if(stream == null)
			{
				throw new Exception("Cannot get resource \"" + inputPath + "\" from Jar file");
			}
			
			int readBytes;
			byte[] buffer = new byte[4096];
			
			// mkdir creates only the last folder level, so a missing mods folder is made here as
			// long as its parent exists; if it cannot be made, opening the output stream below
			// fails instead.
			new File(outputPath).mkdir();
			resStreamOut = new FileOutputStream(outputPath + File.separator + inputPath);
			
			// Copies in chunks of up to 4096 bytes; read returns -1 at the end of the stream,
			// which ends the loop.
			while((readBytes = stream.read(buffer)) > 0)
			{
				resStreamOut.write(buffer, 0, readBytes);
			}
		}
		catch(Exception exception)
		{
			showErrorMessage(exception);
			throw exception;
		}
		finally
		{
			// Both streams are closed whether or not the copy succeeded; each stays null if its
			// opening step was never reached.
			if(stream != null)
			{
				stream.close();
			}
			
			if(resStreamOut != null)
			{
				resStreamOut.close();
			}
		}
	}
	
	// True if a single file in the folder contains every given name part (case-insensitive)
	private static boolean getIsFileInFolder(String folder, String[] nameParts)
	{
		File[] files = new File(folder).listFiles();
		
		// A folder that doesn't exist or can't be read lists as null and counts as no match.
		if(files == null)
		{
			return false;
		}
		
		for(File file : files)
		{
			// Counts how many parts occur in this name, and returns as soon as the last needed
			// part is found. With World and Handler, WorldHandler.jar reaches 2 and returns true,
			// while World.jar stops at 1. An empty parts array never returns true.
			int contains = 0;
			
			for(String s : nameParts)
			{
				if(StringUtils.containsIgnoreCase(file.getName(), s))
				{
					contains += 1;
				}
				
				if(contains == nameParts.length)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private static void showErrorMessage(Exception exception)
	{
		// The stack frames are shown as Arrays.toString renders them: one line inside square
		// brackets, separated by commas.
		JOptionPane.showMessageDialog(null, "Error:\n" + Arrays.toString(exception.getStackTrace()), Util.TITLE, JOptionPane.ERROR_MESSAGE);
	}
}
