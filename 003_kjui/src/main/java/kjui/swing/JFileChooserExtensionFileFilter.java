/*
 * A file chooser filter that matches file names by extension, ignoring case, and lists the
 * accepted extensions in its description.
 */
package kjui.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This is an FileFilter for files of with specific extensions. The description
 * indicates which files this filter accepts.
 * 
 */
public class JFileChooserExtensionFileFilter extends FileFilter {

	private String description;
	private String[] extensions;

	public JFileChooserExtensionFileFilter(String description,
			String[] extensions) {
		this.description = description;
		this.extensions = extensions;
		// Lowercases the caller's array in place and appends the list to the description. For
		// example, "Images" with {"PNG","Jpg"} becomes "Images(*.png, *.jpg)".
		parseExtensions();
	}

	public boolean accept(File file) {
		// Directories always pass, so the user can still browse into them.
		if (file.isDirectory())
			return true;

		if (extensions != null) {
			String fileName = file.getName().toLowerCase();
			for (int i = 0; i < extensions.length; i++)
				if (fileName.endsWith("." + extensions[i]))
					return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

	protected void parseExtensions() {
		description += '(';
		for (int i = 0; i < extensions.length; i++) {
			extensions[i] = extensions[i].toLowerCase();
			if (i > 0)
				description += ", ";
			description += "*." + extensions[i];
		}
		description += ')';
	}
}
