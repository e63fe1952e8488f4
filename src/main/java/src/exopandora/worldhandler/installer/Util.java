/*
 * Holds the fixed version strings, window title and changelog text used by the installer's window
 * and actions.
 */
package src.exopandora.worldhandler.installer;

public class Util 
{
	public static final String VERSION_MOD = "4.6";
	public static final String VERSION_MC = "1.11.2";
	/**
	 * Evaluates to 1.11.2-4.6, which also names the bundled jar that gets extracted.
	 */
	public static final String VERSION = VERSION_MC + "-" + VERSION_MOD;
	public static final String TITLE = "World Handler Installer " + Util.VERSION;
	public static final String CHANGELOG = "- Added Commands to Sign Editor\n- Added previously missing translations\n- Signs for Color Commands now disappear\n- Fixed inverted shortcut translation\n- Fixed \"/worldhander version\" not showing the latest available version\n- Fixed shortened translations\n- Fixed wrong translation in World Info";
}
