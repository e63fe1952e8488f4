/*
 * Builds and shows the installer's single window and holds the game folder that the install acts
 * on. main picks a default folder for the operating system and stores it in the static directory
 * field. It then sets the system look and feel and creates the window on the Swing event thread.
 * Each button hands its work to ActionHandler: the folder chooser updates directory through
 * setDirectory, and Install reads directory when clicked, so the latest choice is used. Closing
 * the frame or pressing Exit ends the process.
 */
package src.exopandora.worldhandler.installer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class Window
{
	/**
	 * Shared through getDirectory and setDirectory. main sets it before the window exists, so
	 * initialize can read it for the text field.
	 */
	private static File directory;
	private JFrame frame;
	/**
	 * Shows the current folder; text typed into it is not read back, so only the chooser changes
	 * the install target.
	 */
	private JTextField textfield_path;
	
	public static void main(String[] args)
	{
		// Falls back to the current directory if user.home is unset.
		String userHomeDir = System.getProperty("user.home", ".");
		String osType = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
		String mcDir = ".minecraft";
		
		// Windows uses APPDATA\.minecraft, and only when APPDATA is set. macOS uses
		// Library/Application Support/minecraft under the home folder. Any other system, and
		// Windows without APPDATA, uses .minecraft in the home folder.
		if(osType.contains("win") && System.getenv("APPDATA") != null)
		{
			Window.directory = new File(System.getenv("APPDATA"), mcDir);
		}
		else if(osType.contains("mac"))
		{
			Window.directory = new File(new File(new File(userHomeDir, "Library"), "Application Support"), "minecraft");
		}
		else
		{
			Window.directory = new File(userHomeDir, mcDir);
		}
		
		try
		{
			// Set before any component is built so every widget picks it up; if it fails, the
			// default look is kept and startup goes on.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		
		// Swing components are created on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(() ->
		{
			System.out.println(Util.TITLE);
			System.out.println("Minecraft directory: \"" + Window.directory + "\"");
			
			new Window();
		});
	}

	public Window()
	{
		this.initialize();
	}

	private void initialize()
	{
		this.frame = new JFrame();
		this.frame.setResizable(false);
		this.frame.setTitle(Util.TITLE);
		// Closing the window ends the JVM, just as the Exit button does.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		List<Image> icons = new ArrayList<Image>();
		
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon16.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon32.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon64.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon128.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon256.png")).getImage());
		
		this.frame.setIconImages(icons);
		
		GridBagLayout gbl_frame = new GridBagLayout();
		// The logo column has weight 0 and the panel column weight 1, so any extra width goes to
		// the panel. The trailing Double.MIN_VALUE entries give the unused last slot a near-zero
		// weight.
		gbl_frame.columnWidths = new int[3];
		gbl_frame.rowHeights = new int[2];
		gbl_frame.columnWeights = new double[] {0.0D, 1.0D, Double.MIN_VALUE};
		gbl_frame.rowWeights = new double[] {1.0D, Double.MIN_VALUE};
		this.frame.getContentPane().setLayout(gbl_frame);
		
		JLabel label_logo = new JLabel();
		label_logo.setIcon(new ImageIcon(Window.class.getResource("/assets/img/logo.png")));
		
		GridBagConstraints gbc_label_logo = new GridBagConstraints();
		gbc_label_logo.insets = new Insets(15, 10, 15, 10);
		gbc_label_logo.gridx = 0;
		gbc_label_logo.gridy = 0;
		this.frame.getContentPane().add(label_logo, gbc_label_logo);
		
		JPanel panel_window = new JPanel();
		GridBagConstraints gbc_panel_window = new GridBagConstraints();
		gbc_panel_window.insets = new Insets(15, 10, 15, 10);
		gbc_panel_window.fill = GridBagConstraints.BOTH;
		gbc_panel_window.gridx = 1;
		gbc_panel_window.gridy = 0;
		this.frame.getContentPane().add(panel_window, gbc_panel_window);
		GridBagLayout gbl_panel_window = new GridBagLayout();
		gbl_panel_window.columnWidths = new int[2];
		// Rows 0 to 5 hold the title, the path field and the four buttons in that order; every
		// weight is 0, so each row keeps its natural height.
		gbl_panel_window.rowHeights = new int[7];
		gbl_panel_window.columnWeights = new double[] {1.0D, Double.MIN_VALUE};
		gbl_panel_window.rowWeights = new double[] {0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, Double.MIN_VALUE};
		panel_window.setLayout(gbl_panel_window);
		
		JLabel label_title = new JLabel("Welcome to " + Util.TITLE);
		GridBagConstraints gbc_label_title = new GridBagConstraints();
		gbc_label_title.insets = new Insets(5, 5, 5, 5);
		gbc_label_title.gridx = 0;
		gbc_label_title.gridy = 0;
		panel_window.add(label_title, gbc_label_title);
		
		this.textfield_path = new JTextField(Window.directory.getAbsolutePath());
		// A caret at 0 shows the start of a long path rather than its end.
		this.textfield_path.setCaretPosition(0);
		
		GridBagConstraints gbc_textfield_path = new GridBagConstraints();
		gbc_textfield_path.insets = new Insets(5, 5, 5, 5);
		gbc_textfield_path.fill = GridBagConstraints.HORIZONTAL;
		gbc_textfield_path.gridx = 0;
		gbc_textfield_path.gridy = 1;
		panel_window.add(this.textfield_path, gbc_textfield_path);
		this.textfield_path.setColumns(10);
		
		JButton button_directory = new JButton("Change Installation Folder");
		// Passes the current directory so the chooser opens there; the field reference lets
		// changeFolder show the new path.
		button_directory.addActionListener(event -> ActionHandler.changeFolder(this.textfield_path, Window.directory));
		
		GridBagConstraints gbc_button_directory = new GridBagConstraints();
		gbc_button_directory.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_directory.insets = new Insets(5, 5, 5, 5);
		gbc_button_directory.gridx = 0;
		gbc_button_directory.gridy = 2;
		panel_window.add(button_directory, gbc_button_directory);
		
		JButton button_changelog = new JButton("View Changelog");
		button_changelog.addActionListener(event -> ActionHandler.showChangelog());
		
		GridBagConstraints gbc_button_changelog = new GridBagConstraints();
		gbc_button_changelog.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_changelog.insets = new Insets(5, 5, 5, 5);
		gbc_button_changelog.gridx = 0;
		gbc_button_changelog.gridy = 3;
		panel_window.add(button_changelog, gbc_button_changelog);
		
		JButton button_install = new JButton("Install");
		// Reads the static directory at click time, not when the window was built, so a folder
		// picked earlier is the one installed into.
		button_install.addActionListener(event -> ActionHandler.install(Window.directory));
		
		GridBagConstraints gbc_button_install = new GridBagConstraints();
		gbc_button_install.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_install.insets = new Insets(5, 5, 5, 5);
		gbc_button_install.gridx = 0;
		gbc_button_install.gridy = 4;
		panel_window.add(button_install, gbc_button_install);
		
		JButton button_exit = new JButton("Exit");
		button_exit.addActionListener(event -> ActionHandler.exit());
		
		GridBagConstraints gbc_button_exit = new GridBagConstraints();
		gbc_button_exit.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_exit.insets = new Insets(5, 5, 5, 5);
		gbc_button_exit.gridx = 0;
		gbc_button_exit.gridy = 5;
		panel_window.add(button_exit, gbc_button_exit);
		
		// pack sizes the non-resizable frame to its contents; a null relative component then
		// centres it on the screen.
		this.frame.pack();
		this.frame.setLocationRelativeTo(null);
		// Tab order follows this array: the path field first, then the buttons from top to bottom.
		this.frame.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {this.textfield_path, button_directory, button_changelog, button_install, button_exit}));
		this.frame.setVisible(true);
		// Called after setVisible because focus can only be requested once the frame is showing;
		// this gives Install the initial focus.
		button_install.requestFocusInWindow();
	}
	
	public static File getDirectory()
	{
		return Window.directory;
	}
	
	/**
	 * Called by ActionHandler.changeFolder; it does not update the text field itself.
	 */
	public static void setDirectory(File file)
	{
		Window.directory = file;
	}
}
